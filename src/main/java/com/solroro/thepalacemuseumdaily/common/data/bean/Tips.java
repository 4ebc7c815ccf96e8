/*
 * Serializable tip entry with a title, content text and x/y position, all stored as strings.
 */
package com.solroro.thepalacemuseumdaily.common.data.bean;

import java.io.Serializable;

public class Tips implements Serializable {
    /**
     * Changing it breaks deserialization of stored MainData that contains tips.
     */
    private static final long serialVersionUID = 506038751351335235L;


    public String tip_title;
    public String tip_x;
    public String tip_y;
    public String tip_content;
}
