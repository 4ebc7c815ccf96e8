/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXImageObject): an image shared from
 * a local file.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;
}
