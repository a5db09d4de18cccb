/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.c.a;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.net.c;

import java.util.ArrayList;
import java.util.List;

/** Status api: posts are kept and answered as sent. */
public class a {
    /** Every status posted, oldest first. */
    public static final List<String> posted = new ArrayList<String>();

    private final a_2 token;

    public a(a_2 token) {
        this.token = token;
    }

    public void a(String status, String lat, String lon, c listener) {
        if (token == null || !token.a()) {
            listener.a(new com.sina.weibo.sdk.b.c("invalid token"));
            return;
        }
        posted.add(status);
        listener.a("{\"text\":\"" + status + "\"}");
    }
}
