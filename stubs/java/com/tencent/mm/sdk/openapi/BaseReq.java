/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.BaseReq): the base of every request
 * sent through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    /** Caller's id for the request; WeChat echoes it in its answer. */
    public String transaction;

    /** The request's name in WeChat's answer, or null when WeChat would refuse the request. */
    abstract String command();
}
