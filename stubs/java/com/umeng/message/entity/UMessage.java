/*
 * Stand-in for the Umeng push SDK (com.umeng.message.entity.UMessage): a push message, kept as the
 * JSON it arrived in; a custom message's content is its body's "custom" text (null when absent).
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    private final JSONObject mRaw;

    public final String custom;

    public UMessage(JSONObject raw) {
        mRaw = raw;
        JSONObject body = raw.optJSONObject("body");
        custom = body == null ? null : body.optString("custom", null);
    }

    public JSONObject getRaw() {
        return mRaw;
    }
}
