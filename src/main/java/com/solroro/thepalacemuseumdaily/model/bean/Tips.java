/*
 * Serializable tip with text, title and an x/y position kept as strings, carried in MainData's
 * tips list.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

import java.io.Serializable;

public class Tips implements Serializable {

    private static final long serialVersionUID = 506038751351335235L;
    public String tip_content;
    public String tip_title;
    public String tip_x;
    public String tip_y;

}
