/*
 * Carries one value: the content server URL as a string.
 */
package com.solroro.thepalacemuseumdaily.common.data.bean;

public class Config  {

    public String content_server_url;

}
