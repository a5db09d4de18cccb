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
        pager.setCurrentItem(2);
        host.idle();
        View start = splash.findViewById(R.id.btn_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        Activity next = host.follow();
        assertTrue(next instanceof LoginActivity);
        System.out.println(AppHost.texts(next.getWindow().getDecorView()));
    }
}
