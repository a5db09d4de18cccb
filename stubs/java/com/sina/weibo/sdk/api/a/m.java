/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): no network; authorization is
 * granted at once and shares are kept where a caller or a test can read them.
 */
package com.sina.weibo.sdk.api.a;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class m {
    /** Every share request sent, oldest first. */
    public static final List<i> sentRequests = new ArrayList<i>();

    public static g a(Context context, final String appKey, boolean downloadIfMissing) {
        return new g() {
            private boolean registered;

            @Override
            public boolean a() {
                registered = true;
                return true;
            }

            @Override
            public boolean a(i request) {
                if (!registered || request.b == null) {
                    return false;
                }
                sentRequests.add(request);
                return true;
            }

            @Override
            public boolean a(Intent intent, f.a handler) {
                d response = new d();
                handler.a(response);
                return true;
            }
        };
    }
}
