/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXMediaMessage): a message to share,
 * holding one media object (image or web page) with its title, description and thumbnail.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** Marks the objects a message can carry. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
