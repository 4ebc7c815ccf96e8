/*
 * Read-only search tag with an id, a name and two colors, all stored as strings. It has getters
 * but no setters or constructor arguments.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

public class SearchTag {

    /**
     * tag_id : 431
     * tag_name : 三希堂法帖
     * color1 : 0xff11
     * color2 : 0xff12
     */

    private String tag_id;
    private String tag_name;
    private String color1;
    private String color2;

    public String getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    /**
     * Colors are returned as raw text and are not parsed here.
     */
    public String getColor1() {
        return color1;
    }

    public String getColor2() {
        return color2;
    }
}
