package com.fennelin.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    @Test
    public void usualQuestionsAboutUsAndFeedback() throws Exception {
        final AppHost host = new AppHost();
        host.registerUser("13877770001", "secret1", null);
        final HomeActivity home = host.login("13877770001", "secret1");

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_usual_questions));
        host.idle();
        assertTrue(((TextView) home.findViewById(R.id.tv_usual_questions)).getText().toString().contains("怎样获得奖励"));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_about_us));
        host.idle();
        assertEquals("1.0", ((TextView) home.findViewById(R.id.appVersionId)).getText().toString());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_feedback));
        host.idle();
        // Three spaces must count as empty; the toast is read without waiting, so the refusal
        // happens on the click itself.
        AppHost.type(home, R.id.feedbackContentId, "   ");
        home.findViewById(R.id.sendBtnId).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        AppHost.type(home, R.id.feedbackContentId, "解锁奖励能再多一点吗");
        home.findViewById(R.id.sendBtnId).performClick();
        host.waitFor("feedback sent", () -> "反馈已发送，谢谢".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.server.feedback.get(host.server.feedback.size() - 1).endsWith("解锁奖励能再多一点吗"));
        assertTrue(home.findViewById(R.id.currentMoneyTV).isShown());
        assertEquals("sent over https", "[]", host.server.cleartext.toString());
    }
}
