/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelbase.BaseReq): the base of every
 * request sent through IWXAPI.sendReq.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    /** Caller's id for the request; WeChat echoes it in its answer. */
    public String transaction;
}
