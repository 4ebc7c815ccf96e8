/*
 * Holds 200, the single code value that marks success.
 */
package com.solroro.thepalacemuseumdaily.common.constant;

public class ResponseCode {
    public static final int CODE_SUCCESS = 200;
}
