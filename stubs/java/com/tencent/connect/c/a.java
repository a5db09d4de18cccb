/*
 * Stand-in for the QQ share SDK (not served by any registry here): no network; shares are kept where
 * a caller or a test can read them and answered as completed.
 */
package com.tencent.connect.c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Share to QQ. */
public class a {
    /** Every share made, oldest first. */
    public static final List<Bundle> sharedParams = new ArrayList<Bundle>();

    private final String token;

    public a(Context context, String token) {
        this.token = token;
    }

    public void a(Activity activity, Bundle params, com.tencent.tauth.b listener) {
        if (token == null || params.getString("targetUrl") == null) {
            com.tencent.tauth.c error = new com.tencent.tauth.c();
            error.a = -6;
            error.b = "missing token or targetUrl";
            listener.a(error);
            return;
        }
        sharedParams.add(params);
        listener.a((Object) ("{\"ret\":0,\"title\":\"" + params.getString("title") + "\"}"));
    }
}
