/*
 * Stand-in for the Umeng push SDK (com.umeng.message.UmengMessageHandler): what the push service
 * hands each received message to, through PushAgent's registered handler. There is no push service
 * here: a test or a run hands a message to the registered handler as the service would.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /** A custom message, which shows nothing by itself: the default ignores it. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
