/*
 * Wraps one string: the content name for the following day.
 */
package com.solroro.thepalacemuseumdaily.common.data.bean;

public class Tomorrow {

    public String tomorrow_content_name;

}
