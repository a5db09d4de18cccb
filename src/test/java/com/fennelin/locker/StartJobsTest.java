/*
 * Robolectric tests of start-up. A first launch of SplashActivity shows a three-page guide whose
 * start button leads to LoginActivity, and a later launch after a login ends on HomeActivity. Each
 * test builds its own AppHost and uses host.follow to step to the activity started by the last
 * action.
 */
package com.fennelin.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fennelin.locker.view.ExtViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void firstStartShowsGuideThenLogin() throws Exception {
        AppHost host = new AppHost();
        SplashActivity splash = host.launch(SplashActivity.class);
        ExtViewPager pager = (ExtViewPager) splash.findViewById(R.id.vp_guide_page_container);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page, index 2 of the 3, where the start button is expected to be
        // visible.
        pager.setCurrentItem(2);
        host.idle();
        long t = android.os.SystemClock.uptimeMillis();
        // A down at x 200 and a move to x 195 is a 5-pixel drag; it must not leave the guide, so
        // host.follow yields null.
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 100, 0));
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 195, 100, 0));
        assertEquals("a slight move stays on the guide", null, host.follow());
        View start = splash.findViewById(R.id.btn_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        Activity next = host.follow();
        assertTrue(next instanceof LoginActivity);
    }

    @Test
    public void laterStartLogsInAutomaticallyIntoHome() throws Exception {
        AppHost host = new AppHost();
        // The guide is passed once, as on a first start, before the user registers and logs in.
        SplashActivity guide = host.launch(SplashActivity.class);
        ((ExtViewPager) guide.findViewById(R.id.vp_guide_page_container)).setCurrentItem(2);
        host.idle();
        guide.findViewById(R.id.btn_start).performClick();
        host.follow();
        host.registerUser("13822220001", "secret1", null);
        host.login("13822220001", "secret1");

        host.service = null; // the app's process starts again
        // The splash content must be visible at first; splash then finishes without any input, the
        // next activity is HomeActivity and the new service reports login state 2.
        final SplashActivity splash = host.launch(SplashActivity.class);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_activity_content).getVisibility());
        host.waitFor("splash to end", splash::isFinishing);
        Object next = host.follow();
        assertTrue(String.valueOf(next), next instanceof HomeActivity);
        assertEquals(2, host.service.getLoginState());
    }
}
