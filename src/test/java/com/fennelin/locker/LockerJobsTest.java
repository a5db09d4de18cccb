/*
 * Exercises the lock screen and the background jobs around it. lockScreen registers and logs in a
 * user, waits for the service to hold three ads, then sends a screen-off broadcast and follows the
 * LockerActivity it starts. Tests then swipe between ads, drag the handle right to unlock for a
 * reward or left to act on the current ad (browse, download and install, dial), check the nightly
 * stats upload, and check that boot and user-present broadcasts start LockerService.
 */
package com.fennelin.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fennelin.locker.view.VerticalViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockerJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    private LockerActivity lockScreen(String phone) throws Exception {
        host.registerUser(phone, "secret1", null);
        host.login(phone, "secret1");
        // Screen-off must come only after all three ads are in the service, or the lock screen
        // would open with fewer pages.
        host.waitFor("ads", () -> host.service.getAdCount() == 3);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.idle();
        return (LockerActivity) host.follow();
    }

    /**
     * Presses at (10, 10) and moves in two steps to 10 + 1.1 × dx before lifting, 10 ms apart;
     * with dx 480 the moves land at 490 and 538, overshooting the distance by a tenth.
     */
    static void drag(View handle, float dx) {
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10 + dx * 1.1f, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10 + dx * 1.1f, 10, 0));
    }

    @Test
    public void screenOffShowsTheAdsAndARightSwipeUnlocksWithAReward() throws Exception {
        LockerActivity locker = lockScreen("13888880001");
        VerticalViewPager pager = (VerticalViewPager) locker.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        int first = pager.getCurrentItem();
        long t = SystemClock.uptimeMillis();
        // Swipes up from 90% of the pager's height to y 10 over 600 ms, halfway first, so the
        // vertical pager turns one page.
        float bottom = pager.getHeight() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, bottom, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, bottom / 2, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 100, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 10, 0));
        host.idle();
        assertEquals("swiped up to the next ad", first + 1, pager.getCurrentItem());

        // The reward arrives after the lock screen closes, so the amount is taken before the drag
        // and compared later.
        int money = host.service.getLoginUser().getAmount();
        // A right drag of the full screen width unlocks, finishing the lock screen at once.
        drag(locker.findViewById(R.id.locker_activity_handle), locker.getResources().getDisplayMetrics().widthPixels);
        assertTrue(locker.isFinishing());
        host.waitFor("reward", () -> host.service.getLoginUser().getAmount() > money);
    }

    @Test
    public void leftSwipeBrowsesTheAdWhoseDownloadAndInstallAreRewarded() throws Exception {
        LockerActivity locker = lockScreen("13888880002");
        ((VerticalViewPager) locker.findViewById(R.id.pager)).setCurrentItem(1, false);
        drag(locker.findViewById(R.id.locker_activity_handle), -locker.getResources().getDisplayMetrics().widthPixels);
        assertTrue(locker.isFinishing());
        BrowseActivity browse = (BrowseActivity) host.follow();
        assertEquals("http://ads.example/lock/details.html", browse.getIntent().getStringExtra("url"));

        // The bridge the page's scripts see under the name eslc is taken from the WebView and
        // called directly as a page script would.
        LockerInterface bridge = (LockerInterface) shadowOf((android.webkit.WebView) browse.findViewById(R.id.webView))
                .getJavascriptInterface("eslc");
        assertTrue(bridge.getAdHandled().contains("UNDOWNLOAD"));
        assertFalse(((android.webkit.WebView) browse.findViewById(R.id.webView)).getSettings().getAllowFileAccess());
        bridge.download("ad1");
        // The download may finish and hand over to install tracking before polling sees
        // DOWNLOADED, so either state ends the wait.
        host.waitFor("downloaded", () -> bridge.getAdHandled().contains("\"status\":\"DOWNLOADED\"")
                || com.fennelin.locker.tracker.AppInstallTracker.getInstance().isTracking("com.example.weather"));
        host.waitFor("install started", () -> com.fennelin.locker.tracker.AppInstallTracker.getInstance().isTracking("com.example.weather"));

        int money = host.service.getLoginUser().getAmount();
        host.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.weather")));
        host.waitFor("install reported", () -> host.server.adLogs.contains("/log/a ad1"));
        assertFalse(com.fennelin.locker.tracker.AppInstallTracker.getInstance().isTracking("com.example.weather"));
        host.idle();
        // Runs a minute of delayed main-looper work at once; the install reward must add exactly
        // 10.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        host.waitFor("install reward", () -> host.service.getLoginUser().getAmount() == money + 10);
    }

    @Test
    public void leftSwipeOnACallAdReportsTheClickAndOpensTheDialer() throws Exception {
        LockerActivity locker = lockScreen("13888880003");
        VerticalViewPager pager = (VerticalViewPager) locker.findViewById(R.id.pager);
        // Page 3 holds the call ad; the drag starts the dialer, read straight from the started
        // intents without launching it.
        pager.setCurrentItem(3, false);
        drag(locker.findViewById(R.id.locker_activity_handle), -locker.getResources().getDisplayMetrics().widthPixels);
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        host.waitFor("click reported", () -> host.server.adLogs.contains("/log/c ad3"));

        // Another screen-off opens a new lock screen, which must start at page 1 after the last ad
        // was shown.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.idle();
        LockerActivity next = (LockerActivity) host.follow();
        assertEquals("the last ad is followed by the first", 1, ((VerticalViewPager) next.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void nightlyAlarmUploadsTheStatsAndBootAndUserPresentStartTheService() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Shifts the default zone so local time is 23 o'clock: offset 23 minus the UTC hour, e.g.
        // UTC 5 gives +18 h; restored in finally.
        int utcHour = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((23 - utcHour) * 3600 * 1000, "23h"));
        try {
            host.registerUser("13888880004", "secret1", null);
            host.login("13888880004", "secret1");
            host.waitFor("new user stat", () -> host.server.stats.toString().contains("/newuserstat"));

            // Drains services started earlier so the next one read is the receiver's.
            while (shadowOf(host.app).getNextStartedService() != null) {
                // services the app started before
            }
            // The receiver only asks for the service with start_action 256; the command is then
            // handed to the running service by hand, with start id 2.
            new com.fennelin.locker.recevier.SubmitTaskReceiver().onReceive(host.app, new Intent());
            Intent start = shadowOf(host.app).getNextStartedService();
            assertEquals(256, start.getIntExtra("start_action", 0));
            host.service.onStartCommand(start, 0, 2);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
            host.waitFor("stats uploaded", () -> host.server.stats.toString().contains("/lockscreenstat"));
            // The resubmit is recorded under a SettingsStore key holding today's day of the year.
            host.waitFor("today's resubmit recorded", () -> com.fennelin.locker.ad2.SettingsStore.getInstance(host.app)
                    .getInt("s_l_s_t_d_n") == com.fennelin.locker.util.DateUtils.getDayOfYear());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }

        // Both the boot and the user-present receivers must start LockerService.
        new com.fennelin.locker.recevier.BootServiceReceiver().onReceive(host.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(com.fennelin.locker.service.LockerService.class.getName(),
                shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        new com.fennelin.locker.recevier.UserPersentReceiver().onReceive(host.app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(com.fennelin.locker.service.LockerService.class.getName(),
                shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }
}
