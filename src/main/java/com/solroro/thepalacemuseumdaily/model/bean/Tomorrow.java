/*
 * Bean with one public name field, created empty and filled in afterwards.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

/**
 * 明天要播放的资源名
 */
public class Tomorrow {

    public String tomorrow_content_name;

    public Tomorrow() {
    }
}
