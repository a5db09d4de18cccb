/*
 * Stand-in for the WeChat share SDK (not served by any registry here): no network; requests are kept
 * where a caller or a test can read them.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;
    public String transaction;
}
