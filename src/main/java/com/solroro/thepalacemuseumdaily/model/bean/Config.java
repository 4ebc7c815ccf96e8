/*
 * Holds one public field giving a content server URL.
 */
package com.solroro.thepalacemuseumdaily.model.bean;

public class Config {
    public String content_server_url;
}
