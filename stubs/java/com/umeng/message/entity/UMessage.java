/*
 * Stand-in for the Umeng push SDK (com.umeng.message.entity.UMessage): a push message, kept as the
 * JSON it arrived in.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    private final JSONObject mRaw;

    public UMessage(JSONObject raw) {
        mRaw = raw;
    }

    public JSONObject getRaw() {
        return mRaw;
    }
}
