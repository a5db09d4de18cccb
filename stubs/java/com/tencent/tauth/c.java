/*
 * Stand-in for the QQ share SDK (not served by any registry here): no network; shares are kept where
 * a caller or a test can read them and answered as completed.
 */
package com.tencent.tauth;

/** Share error: code, message, detail. */
public class c {
    public int a;
    public String b;
    public String c;
}
