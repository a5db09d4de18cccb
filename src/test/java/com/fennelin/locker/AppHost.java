package com.fennelin.locker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennelin.locker.service.LockerService;
import com.fennelin.stub.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/**
 * Does the host's part that Android would: starts the backend stand-in, creates LockerService when
 * the app starts it and hands its binder to bindService, launches activities the app starts and
 * runs the main looper while replies arrive.
 */
public class AppHost {
    public final BackendServer server;
    public final Application app;
    public LockerService service;

    public AppHost() throws Exception {
        // The tests register distinct phone numbers, so accounts left by earlier tests on this
        // backend do not collide with theirs.
        server = BackendServer.startShared();
        app = RuntimeEnvironment.getApplication();
        // each test is a fresh install: the app's singletons from the last test's process go
        for (Class<?> cls : new Class<?>[] {com.fennelin.locker.ad2.SettingsStore.class, com.fennelin.locker.ad2.DbHelper.class,
                com.fennelin.locker.ad2.StatManager.class, com.fennelin.locker.ad2.AdManager.class,
                com.fennelin.locker.ad2.TaskRequestSender.class, com.fennelin.locker.download.DownloadManager.class,
                com.fennelin.locker.tracker.AppInstallTracker.class, com.fennelin.locker.share.QQShareHelper.class}) {
            // Each listed class must declare a static field named exactly "instance", or
            // construction fails with NoSuchFieldException.
            java.lang.reflect.Field field = cls.getDeclaredField("instance");
            field.setAccessible(true);
            // A null target only works for static fields. Clearing them makes the next getInstance
            // call build fresh state.
            field.set(null, null);
        }
    }

    /** Creates the service the app started, as Android would, once. */
    public LockerService startService() {
        // Later calls return the same service, so the logged-in user and loaded ads carry across
        // every activity of a test.
        if (service == null) {
            ServiceController<LockerService> controller = Robolectric.buildService(LockerService.class).create();
            service = controller.get();
            // The binder has to be registered before any activity binds. That is why launch calls
            // startService before building the activity.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LockerService.class),
                    service.onBind(null));
        }
        return service;
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(app, activityClass));
    }

    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        startService();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        // setup runs create, start and resume. idle then delivers what those steps posted to the
        // main looper.
        idle();
        return controller.get();
    }

    /** Launches the next activity the app started, or returns null when it started none. */
    @SuppressWarnings("unchecked")
    public Activity follow() throws Exception {
        // Each started intent is consumed here, so an activity is followed at most once. An intent
        // with no component, such as an implicit one, gives null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        // The class named in the intent must be an Activity subclass, since the cast is unchecked.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** Registers a user on the backend as another phone would, reading the code off the SMS. */
    public void registerUser(String phone, String password, String inviteCode) throws Exception {
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("loginName", phone);
        // The code request must come first, because lastCode only has a code after it. The same
        // map then carries loginName into the register call.
        server.route("app-server.example", "/getVCode.do", params, "");
        params.put("vcode", server.lastCode(phone));
        params.put("password", password);
        // A null invite code is sent as an empty parameter.
        params.put("inviteCode", inviteCode == null ? "" : inviteCode);
        server.route("app-server.example", "/userRegister.do", params, "");
    }

    /** Opens the login screen on its login page. */
    public LoginActivity openLogin() {
        Intent intent = new Intent(app, LoginActivity.class);
        intent.putExtra("initPage", 1);
        return launch(LoginActivity.class, intent);
    }

    /** Logs in through the login screen and returns the HomeActivity that opens. */
    public HomeActivity login(String phone, String password) throws Exception {
        final LoginActivity login = openLogin();
        type(login, R.id.login_phone_num, phone);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // A finishing login screen means it has handed off. follow then launches what it started
        // and throws ClassCastException if that is not HomeActivity.
        waitFor("login", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return (HomeActivity) follow();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Twenty seconds of wall time, because replies come from real threads and not only from
        // the looper.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advancing the looper clock by 100 ms fires delayed posts even though almost no real
            // time passes. The 20 ms sleep below lets background threads deliver.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The visible texts of a view tree, one per line, as the screen shows them. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // An INVISIBLE or GONE view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                sb.append(text).append('\n');
            }
            CharSequence hint = ((TextView) view).getHint();
            // The hint counts only when the field is empty, and it is bracketed. An empty field
            // hinted "Phone" gives "[Phone]".
            if (text.length() == 0 && hint != null && hint.length() > 0) {
                sb.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
