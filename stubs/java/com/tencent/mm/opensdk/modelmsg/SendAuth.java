/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelmsg.SendAuth): the sign-in request
 * and WeChat's answer to it.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /** One-time code the app's server exchanges for the user's sign-in. */
        public String code;
        public String state;
    }
}
