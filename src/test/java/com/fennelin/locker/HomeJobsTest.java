package com.fennelin.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.fragment.container.GroupFragmentHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Rebuilt before every test, so app singletons are cleared and each test runs as a fresh
     * install with its own phone number.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    /**
     * findViewById searches the whole activity window, so this also reads views inside whatever
     * fragment is currently shown.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homePageShowsMoneyAndFocusImagesAndOpensTasksAndIncome() throws Exception {
        host.registerUser("13833330001", "secret1", null);
        final HomeActivity home = host.login("13833330001", "secret1");
        // Asserted with no wait: login's follow already launched HomeActivity and idled the looper
        // once, which must be enough to fill the balance.
        assertEquals("1.00", text(home, R.id.currentMoneyTV));
        host.waitFor("focus images", () -> ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter() != null);
        ViewPager focus = (ViewPager) home.findViewById(R.id.viewPager);
        // Jumps to page 1 without animation; ViewPager keeps neighbouring pages as children too,
        // so only the child whose left edge equals scrollX is clicked, e.g. page width 480 gives
        // left 480 and scrollX 480 for page 1.
        focus.setCurrentItem(1, false);
        host.idle();
        for (int i = 0; i < focus.getChildCount(); i++) {
            if (focus.getChildAt(i).getLeft() == focus.getScrollX()) {
                focus.getChildAt(i).findViewById(R.id.focus_item).performClick();
            }
        }
        // follow launches the detail activity from the intent the click recorded, so its
        // detail_url extra can be checked.
        Activity detail = host.follow();
        assertTrue(detail instanceof FocusViewDetailActivity);
        assertEquals("http://ads.example/focus/1.html", detail.getIntent().getStringExtra("detail_url"));

        home.findViewById(R.id.undoneTasklist).performClick();
        // taskListView exists only once the task page is shown, so it is null-checked before its
        // count is read.
        host.waitFor("tasks", () -> home.findViewById(R.id.taskListView) != null
                && ((ListView) home.findViewById(R.id.taskListView)).getCount() == 4);
        // texts skips hidden views and prints one line per non-empty TextView: title, reward and
        // status of the first task row.
        assertEquals("每日左滑查看一次广告\n0.05元\n未完成\n", AppHost.texts(((ListView) home.findViewById(R.id.taskListView)).getChildAt(0)));
        // Back returns to the home page, where the income container can be clicked.
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        host.idle();

        home.findViewById(R.id.total_income_container).performClick();
        host.waitFor("income", () -> home.findViewById(R.id.availableBalance) != null
                && text(home, R.id.availableBalance).equals("1.00元"));
        assertEquals("1.00元", text(home, R.id.income_regist));
        assertEquals("sent over https", "[]", host.server.cleartext.toString());
    }

    @Test
    public void aRecreatedHomeKeepsItsTabsOnThePagesShown() throws Exception {
        host.registerUser("13833330004", "secret1", null);
        host.login("13833330004", "secret1");
        // A second HomeActivity, separate from the one login opened; recreate destroys and
        // rebuilds it so its fragments go through a state restore.
        org.robolectric.android.controller.ActivityController<HomeActivity> controller =
                org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup();
        controller.recreate();
        host.idle();
        // The home group fragment sits under the MENU_HOME fragment's child manager, so both tags
        // are looked up in turn.
        GroupFragmentHome group = (GroupFragmentHome) controller.get().getSupportFragmentManager()
                .findFragmentByTag("MENU_HOME").getChildFragmentManager().findFragmentByTag("GROUP_HOME");
        for (BaseChildFragment page : group.fragments) {
            // Every page of the restored group must be attached again, not only kept in the list.
            assertTrue(page + " is shown", page.isAdded());
        }
    }

    @Test
    public void shopListsProductsAndTheBuyHistory() throws Exception {
        host.registerUser("13800000000", "secret1", null);
        final HomeActivity home = host.login("13800000000", "secret1");
        home.findViewById(R.id.home_page_top_tab_shop).performClick();
        host.waitFor("products", () -> ((ListView) home.findViewById(R.id.productListView)).getCount() == 2);

        home.findViewById(R.id.buyhistory).performClick();
        host.waitFor("buy history", () -> home.findViewById(R.id.buy_history_lv) != null
                && ((ListView) home.findViewById(R.id.buy_history_lv)).getCount() == 1);
        assertTrue(AppHost.texts(home.findViewById(R.id.buy_history_lv)).contains("已发货"));
        assertEquals("sent over https", "[]", host.server.cleartext.toString());
    }

    @Test
    public void friendsListShowsTheInvitedUser() throws Exception {
        host.registerUser("13833330002", "secret1", null);
        // The inviter logs in first so that host.service, set by that login, holds its invitation
        // code for the second registration.
        host.login("13833330002", "secret1");
        String code = host.service.getLoginUser().getInvitationCode();
        host.registerUser("13833330003", "secret3", code);
        // Logging in again reloads the inviter's data, so the friends list includes the user just
        // registered with its code.
        final HomeActivity home = host.login("13833330002", "secret1");

        home.findViewById(R.id.home_page_top_tab_friends).performClick();
        host.waitFor("friends", () -> ((ListView) home.findViewById(R.id.friendListView)).getCount() == 1);
        assertTrue(AppHost.texts(home.findViewById(R.id.friendListView)).contains("13833330003"));
    }
}
