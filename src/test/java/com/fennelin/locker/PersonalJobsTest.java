/*
 * Edits the personal info page of a freshly registered user: name and birthday, password, a phone
 * rebind in three steps, and a promoting application with its income and detail. openPersonalInfo
 * registers and logs in, opens the page from the menu and keeps the HomeActivity in a field that
 * text and waitToast read. Changed credentials are proven by logging in with them again through
 * AppHost.
 */
package com.fennelin.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
    private AppHost host;
    /**
     * Replaced on each login, so text always reads the most recent HomeActivity.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    private HomeActivity openPersonalInfo(String phone, String password) throws Exception {
        host.registerUser(phone, password, null);
        home = host.login(phone, password);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_personal_info));
        host.waitFor("personal info", () -> home.findViewById(R.id.tv_personal_phone_num) != null);
        return home;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the latest toast equals the given text; an earlier toast stays latest until a
     * new one replaces it.
     */
    private void waitToast(String toast) throws Exception {
        host.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nameAndBirthdayAreShownAndEdited() throws Exception {
        openPersonalInfo("13844440001", "secret1");
        assertEquals("13844440001", text(R.id.tv_personal_phone_num));

        home.findViewById(R.id.personal_item_name).performClick();
        host.idle();
        AppHost.type(home, R.id.et_editpage_1, "小明");
        home.findViewById(R.id.btn_editpage_submit).performClick();
        waitToast("昵称修改成功");
        // After saving, the page returns to personal info, which must show the new name.
        host.waitFor("back on personal info", () -> "小明".equals(text(R.id.tv_personal_name)));

        home.findViewById(R.id.personal_item_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 1990, 0, 31 is shown as 1990-01-31.
        DatePicker datePicker = findFirst(picker.getWindow().getDecorView(), DatePicker.class);
        datePicker.updateDate(1990, 0, 31);
        // Clicks the first Button found in the picker's view tree; the birthday text updates at
        // once while the save toast comes later.
        findFirst(picker.getWindow().getDecorView(), Button.class).performClick();
        assertEquals("1990-01-31", text(R.id.tv_personal_birthday));
        waitToast("生日修改成功");
        assertEquals("sent over https", "[]", host.server.cleartext.toString());
    }

    @Test
    public void passwordIsChanged() throws Exception {
        openPersonalInfo("13844440002", "secret1");
        home.findViewById(R.id.personal_item_change_password).performClick();
        host.idle();
        // Old password, then new one and its confirmation.
        AppHost.type(home, R.id.et_editpage_1, "secret1");
        AppHost.type(home, R.id.et_editpage_2, "secret9");
        AppHost.type(home, R.id.et_editpage_3, "secret9");
        home.findViewById(R.id.btn_editpage_submit).performClick();
        waitToast("密码修改成功");
        // Logging in with the new password must open a HomeActivity.
        assertNotNull(host.login("13844440002", "secret9"));
    }

    @Test
    public void phoneIsReboundInThreeSteps() throws Exception {
        openPersonalInfo("13844440003", "secret1");
        home.findViewById(R.id.personal_item_phone_num).performClick();
        host.idle();
        AppHost.type(home, R.id.et_editpage_1, "secret1");
        // The current password is entered twice before the new phone page opens.
        AppHost.type(home, R.id.et_editpage_2, "secret1");
        home.findViewById(R.id.btn_editpage_submit).performClick();
        host.waitFor("new phone page", () -> home.findViewById(R.id.et_forgetpw_phone_num) != null);

        AppHost.type(home, R.id.et_forgetpw_phone_num, "13844449999");
        home.findViewById(R.id.btn_forgetpw_v_code).performClick();
        host.waitFor("sms", () -> host.server.lastCode("13844449999") != null);
        AppHost.type(home, R.id.et_forgetpw_v_code, host.server.lastCode("13844449999"));
        home.findViewById(R.id.btn_forgetpw_go).performClick();
        host.waitFor("personal info again", () -> home.findViewById(R.id.tv_personal_phone_num) != null
                && home.findViewById(R.id.tv_personal_phone_num).isShown());
        // The service's login user must carry the new number, and logging in with it must work.
        assertEquals("13844449999", host.service.getLoginUser().getAccount());
        assertNotNull(host.login("13844449999", "secret1"));
        assertEquals("sent over https", "[]", host.server.cleartext.toString());
    }

    @Test
    public void promotingIsAppliedForAndItsDetailShown() throws Exception {
        openPersonalInfo("13844440004", "secret1");
        home.findViewById(R.id.personal_item_promoting).performClick();
        // The intent is only peeked so it stays queued for follow, and is kept to deliver the
        // result later.
        Intent started = shadowOf(host.app).peekNextStartedActivityForResult().intent;
        Activity intro = host.follow();
        assertTrue(intro instanceof PromotingViewActivity);
        // A separate copy of the intro activity built from the same intent must survive being
        // recreated.
        org.robolectric.Robolectric.buildActivity(PromotingViewActivity.class, started).setup().recreate();
        intro.findViewById(R.id.btn_apply).performClick();
        assertTrue(intro.isFinishing());
        // The intro finishes on apply, so its result code 512 is delivered to home by hand; that
        // opens the application form.
        shadowOf(home).receiveResult(started, 512, null);
        host.idle();

        AppHost.type(home, R.id.ed_name, "张三");
        AppHost.type(home, R.id.ed_profession, "教师");
        AppHost.type(home, R.id.ed_promoting_channel, "朋友圈");
        home.findViewById(R.id.btn_submit).performClick();
        // The application is accepted once the login user's status becomes 2.
        host.waitFor("applied", () -> host.service.getLoginUser().getTgdsStatus() == 2);
        String code = host.service.getLoginUser().getInvitationCode();
        host.registerUser("13844440005", "secret5", code);
        // Two users registered with this code give the promotion income of 4.00元 checked below.
        host.registerUser("13844440006", "secret6", code);

        // Logging in again reloads the income data, replacing the home field.
        home = host.login("13844440004", "secret1");
        home.findViewById(R.id.total_income_container).performClick();
        host.waitFor("promotion income", () -> home.findViewById(R.id.income_promote) != null
                && text(R.id.income_promote).equals("4.00元"));
        home.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        host.idle();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_personal_info));
        host.waitFor("personal info", () -> home.findViewById(R.id.personal_item_promoting) != null);
        home.findViewById(R.id.personal_item_promoting).performClick();
        host.waitFor("promoting detail", () -> home.findViewById(R.id.tv_promoting_all_income) != null
                && text(R.id.tv_promoting_all_income).equals("0.00元"));
        assertEquals("2 位好友", text(R.id.tv_promoting_invite_count));
    }

    /**
     * Depth-first, the view itself first, then children in order; returns the first match or null
     * when none.
     */
    static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
