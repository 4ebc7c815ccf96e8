/*
 * Tagged event message made of a string tag and one or two untyped payloads. Three tag strings are
 * predefined, and receivers must cast the payloads themselves.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

public class ToEvent {

    public static String BLUREVENT = "blurevent";
    public static String EXTNSIONEVENT = "extensionevent";
    public static String FINISH_IMAGEACTION_PAGE = "FINISH_IMAGEACTION_PAGE";

    public String tag;
    public Object object;
    public Object object1;

    /**
     * Leaves object1 null.
     */
    public ToEvent(String tag, Object object) {
        this.tag = tag;
        this.object = object;
    }

    public ToEvent(String tag, Object object, Object object1){
        this.tag = tag;
        this.object = object;
        this.object1 = object1;
    }
}
