package com.fennelin.locker;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the app's host here, so this launches SplashActivity as Android launches
 * the launcher activity, runs the main looper, follows each activity the app starts and prints what
 * each screen shows. The backend stand-in starts with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.launch(SplashActivity.class);
        while (screen != null) {
            print(screen);
            // Each screen gets five seconds to start another one. If it starts none, screen
            // becomes null and the walk ends.
            long end = System.currentTimeMillis() + 5000;
            Activity next = null;
            while (next == null && System.currentTimeMillis() < end) {
                host.idle();
                Thread.sleep(50);
                // Each follow call consumes at most one started intent.
                next = host.follow();
            }
            screen = next;
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.print(AppHost.texts(activity.getWindow().getDecorView()));
    }
}
