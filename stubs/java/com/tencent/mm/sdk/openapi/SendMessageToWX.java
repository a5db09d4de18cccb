/*
 * Stand-in for the WeChat share SDK (not served by any registry here): no network; requests are kept
 * where a caller or a test can read them.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;
    }
}
