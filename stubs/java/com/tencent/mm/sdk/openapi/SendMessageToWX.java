/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.SendMessageToWX): the request that
 * shares a message to a chat or to the Moments timeline.
 */
package com.tencent.mm.sdk.openapi;

import android.text.TextUtils;

import java.io.File;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        /** WeChat takes a message whose media is there and whose thumbnail is at most 32 KB. */
        @Override
        String command() {
            if (message == null || (message.thumbData != null && message.thumbData.length > 32 * 1024)) {
                return null;
            }
            Object media = message.mediaObject;
            boolean complete = false;
            if (media instanceof WXImageObject) {
                String path = ((WXImageObject) media).imagePath;
                complete = path != null && new File(path).isFile();
            } else if (media instanceof WXWebpageObject) {
                complete = !TextUtils.isEmpty(((WXWebpageObject) media).webpageUrl);
            }
            return complete ? "SendMessageToWX" : null;
        }
    }
}
