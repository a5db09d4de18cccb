/*
 * Stand-in for the WeChat share SDK (not served by any registry here): no network; requests are kept
 * where a caller or a test can read them.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
