/*
 * Stand-in for Baidu's analytics StatService (not served by any registry here): events and page
 * resumes/pauses are recorded locally, nothing is sent.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    /** Each recorded call as "event:id:label", "resume:name" or "pause:name", oldest first. */
    public static final List<String> records = new ArrayList<String>();

    public static synchronized void onEvent(Context context, String eventId, String label) {
        records.add("event:" + eventId + ":" + label);
    }

    public static synchronized void onResume(Context context) {
        records.add("resume:" + context.getClass().getSimpleName());
    }

    public static synchronized void onResume(Fragment fragment) {
        records.add("resume:" + fragment.getClass().getSimpleName());
    }

    public static synchronized void onPause(Context context) {
        records.add("pause:" + context.getClass().getSimpleName());
    }

    public static synchronized void onPause(Fragment fragment) {
        records.add("pause:" + fragment.getClass().getSimpleName());
    }
}
