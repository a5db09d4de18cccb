/*
 * Runs whole account flows through the app under Robolectric: login, registration with an SMS code
 * and password reset. AppHost supplies the app and a fake server that records SMS codes and any
 * cleartext requests. It also provides helpers that type into fields, wait for conditions and log
 * in to reach HomeActivity. Each flow ends by asserting that the server saw no cleartext request.
 */
package com.fennelin.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // A new host for each test.
        host = new AppHost();
    }

    @Test
    public void loginRefusesWrongPasswordAndOpensHomeWithTheRightOne() throws Exception {
        host.registerUser("13811110001", "secret1", null);
        LoginActivity login = host.openLogin();
        AppHost.type(login, R.id.login_phone_num, "13811110001");
        AppHost.type(login, R.id.login_password, "wrong11");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password must be refused with a toast before the right one is tried.
        host.waitFor("refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        HomeActivity home = host.login("13811110001", "secret1");
        assertNotNull(home);
        assertEquals("13811110001", host.service.getLoginUser().getAccount());
        assertEquals("sent over https", "[]", host.server.cleartext.toString());
    }

    @Test
    public void registerNeedsTheCodeFromTheSms() throws Exception {
        Intent intent = new Intent(host.app, LoginActivity.class);
        // Opens LoginActivity on its register page.
        intent.putExtra("initPage", 2);
        final LoginActivity login = host.launch(LoginActivity.class, intent);
        AppHost.type(login, R.id.register_phone_num, "13811110002");
        login.findViewById(R.id.btn_regisger_getVerificationCode).performClick();
        host.waitFor("sms", () -> host.server.lastCode("13811110002") != null);
        AppHost.type(login, R.id.register_password, "secret2");
        AppHost.type(login, R.id.register_confirm_password, "secret2");

        login.findViewById(R.id.register_go).performClick();
        host.idle();
        // Submitting with no code fails with a field error after only an idle wait.
        EditText code = (EditText) login.findViewById(R.id.register_phone_validate_code);
        assertEquals("验证码错误", String.valueOf(code.getError()));

        String right = host.server.lastCode("13811110002");
        // Picks a code that cannot equal the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        AppHost.type(login, R.id.register_phone_validate_code, right.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.register_go).performClick();
        // A wrong code is refused with a different field error than an empty one.
        host.waitFor("wrong code refused", () -> "验证码无效".equals(String.valueOf(code.getError())));

        AppHost.type(login, R.id.register_phone_validate_code, right);
        login.findViewById(R.id.register_go).performClick();
        host.waitFor("home", login::isFinishing);
        // After a successful registration the activity finishes and the next activity started is
        // HomeActivity.
        assertTrue(host.follow() instanceof HomeActivity);
        assertEquals("sent over https", "[]", host.server.cleartext.toString());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        host.registerUser("13811110003", "oldpass", null);
        LoginActivity login = host.openLogin();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        host.idle();
        AppHost.type(login, R.id.et_forgetpw_phone_num, "13811110003");
        login.findViewById(R.id.btn_forgetpw_v_code).performClick();
        host.waitFor("sms", () -> host.server.lastCode("13811110003") != null);
        AppHost.type(login, R.id.et_forgetpw_v_code, host.server.lastCode("13811110003"));
        login.findViewById(R.id.btn_forgetpw_go).performClick();
        // The reset form appears only after the SMS code is accepted.
        host.waitFor("reset page", () -> login.findViewById(R.id.et_forgetpw_pw) != null);
        AppHost.type(login, R.id.et_forgetpw_pw, "newpass");
        AppHost.type(login, R.id.et_forgetpw_c_pw, "newpass");
        login.findViewById(R.id.btn_forgetpw_submit).performClick();
        host.waitFor("back to login", () -> login.findViewById(R.id.btn_login) != null
                && login.findViewById(R.id.btn_login).isShown());

        // The new password must work for a normal login.
        assertNotNull(host.login("13811110003", "newpass"));
        assertEquals("sent over https", "[]", host.server.cleartext.toString());
    }
}
