/*
 * Stand-in for the WeChat share SDK (not served by any registry here): no network; requests are kept
 * where a caller or a test can read them.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
