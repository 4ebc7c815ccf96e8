/*
 * Holds a numeric status code and a message for a response.
 */
package com.solroro.thepalacemuseumdaily.common.api;

public class BaseResponse {
    public int code;
    public String msg;
}
