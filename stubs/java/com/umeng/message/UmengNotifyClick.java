/*
 * Stand-in for the Umeng push SDK (com.umeng.message.UmengNotifyClick): helper for the activity a
 * tapped push notification opens. The notification's Intent carries the message's JSON as the
 * String extra "body"; onCreate and onNewIntent read it and hand it to onMessage. An Intent without
 * a readable message is ignored.
 */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UmengNotifyClick {

    public void onCreate(Activity activity, Intent intent) {
        onNewIntent(intent);
    }

    public void onNewIntent(Intent intent) {
        String body = intent == null ? null : intent.getStringExtra("body");
        if (body == null) {
            return;
        }
        try {
            onMessage(new UMessage(new JSONObject(body)));
        } catch (JSONException e) {
            // Not a push message.
        }
    }

    public abstract void onMessage(UMessage msg);
}
