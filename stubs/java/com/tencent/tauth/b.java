/*
 * Stand-in for the QQ share SDK (not served by any registry here): no network; shares are kept where
 * a caller or a test can read them and answered as completed.
 */
package com.tencent.tauth;

/** Share result listener: cancel, error, complete. */
public interface b {
    void a();

    void a(c error);

    void a(Object response);
}
