/*
 * Robolectric tests that drive the settings page, the update check, logout and the launcher
 * choice, each through its own AppHost. Most tests register and log in a user first, then open a
 * screen with HomeActivity.onOptionsItemSelected and a RoboMenuItem. They then let queued work run
 * through host.idle or host.waitFor before reading views, because fragments and dialogs appear
 * only after that work runs. Results are read from the SettingsStore singleton, from shadows of
 * the application and system services, and from activity or dialog state.
 */
package com.fennelin.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fennelin.locker.ad2.SettingsStore;
import com.fennelin.locker.fragment.page.DialogFragmentCheckUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private AppHost host;

    /**
     * Each test gets a new AppHost, so the host.app, host.service and host.server used below come
     * from this setup and not from an earlier test.
     */
    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @Test
    public void lockAndNotificationSwitchesAreSavedAndHonoured() throws Exception {
        host.registerUser("13855550001", "secret1", null);
        final HomeActivity home = host.login("13855550001", "secret1");
        // Opens the system settings page the same way a menu tap does; host.idle then runs the
        // queued fragment work so both checkboxes can be found.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_system_setting));
        host.idle();
        CheckBox locker = (CheckBox) home.findViewById(R.id.cb_system_setting_locker);
        CheckBox notify = (CheckBox) home.findViewById(R.id.cb_system_setting_notification);
        // The lock screen switch starts enabled, so the first click below turns it off.
        assertTrue(locker.isChecked());

        // After one click each, the store reads 0 for the lock screen switch and 1 for the
        // notification switch.
        locker.performClick();
        notify.performClick();
        assertEquals(0, SettingsStore.getInstance(home).getLockerSetting());
        // With the lock off, no receiver may remain for ACTION_SCREEN_OFF, so the broadcast sent
        // next must start no activity.
        assertTrue("the system lock screen is back", shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertEquals(1, SettingsStore.getInstance(home).getNotifySetting());
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.idle();
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // Counts notifications before and after instead of asserting a fixed number, because
        // earlier steps may already have posted some.
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        int shown = shadowOf(manager).size();
        // One reward notification must add exactly one entry with the notification switch in its
        // current state.
        host.service.showRewardNotification(5);
        assertEquals(shown + 1, shadowOf(manager).size());

        // A second click turns the lock back on, which must restore the screen-off handling so the
        // next broadcast starts LockerActivity.
        locker.performClick();
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.idle();
        assertEquals(LockerActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkUpdateOffersTheNewerVersionForDownload() throws Exception {
        host.registerUser("13855550002", "secret1", null);
        final HomeActivity home = host.login("13855550002", "secret1");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_check_update));
        // Polls until the fragment tagged "check_update" exists and its fl_check_update panel is
        // visible; the dialog is read only after that.
        host.waitFor("update offered", () -> home.getSupportFragmentManager().findFragmentByTag("check_update") != null
                && ((DialogFragmentCheckUpdate) home.getSupportFragmentManager().findFragmentByTag("check_update"))
                        .getDialog().findViewById(R.id.fl_check_update).isShown());
        DialogFragmentCheckUpdate dialog = (DialogFragmentCheckUpdate) home.getSupportFragmentManager().findFragmentByTag("check_update");
        // The download button must save the apk at the path DownloadManager derives from its URL;
        // the file appearing there is the only sign of completion that the test waits for.
        dialog.getDialog().findViewById(R.id.btn_check_update_do).performClick();
        final String apk = host.service.getDownloadManager().getDownloadPath("http://ads.example/apk/locker-1.1.apk");
        host.waitFor("download", () -> new File(apk).exists());
        // The file must lie under getExternalFilesDir(null), and host.server.cleartext must print
        // as an empty list.
        assertTrue("kept in the app's own folder", apk.startsWith(host.app.getExternalFilesDir(null).getPath()));
        assertEquals("sent over https", "[]", host.server.cleartext.toString());

        // A job for a URL the server cannot serve: after it fails, findJob for that URL must
        // eventually return null instead of keeping the job.
        com.fennelin.locker.data.Ad missing = new com.fennelin.locker.data.Ad();
        missing.setDurl("https://api.example/apk/missing.apk");
        host.service.getDownloadManager().startDownload(missing);
        host.waitFor("a failed download let go", () -> host.service.getDownloadManager().findJob(missing.getDurl()) == null);
    }

    @Test
    public void logoutGoesBackToLogin() throws Exception {
        host.registerUser("13855550003", "secret1", null);
        final HomeActivity home = host.login("13855550003", "secret1");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_personal_info));
        host.idle();
        // The logout item only opens a confirmation dialog; the btn_logout inside that dialog
        // carries out the logout.
        home.findViewById(R.id.personal_item_logout).performClick();
        host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout).performClick();
        // Afterwards home is finishing, LoginActivity comes next, the service reports login state
        // -1 and the stored token is null.
        assertTrue(home.isFinishing());
        assertTrue(host.follow() instanceof LoginActivity);
        assertEquals(-1, host.service.getLoginState());
        assertNull(SettingsStore.getInstance(home).getLoginToken());
    }

    @Test
    public void avoidHomeKeySettingChoosesTheLauncherThatMockLauncherOpens() throws Exception {
        // Registers a launcher with the shadow package manager so that the HOME intent built below
        // resolves to it.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        launcher.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        launcher.activityInfo.applicationInfo.packageName = "com.example.launcher";
        launcher.nonLocalizedLabel = "示例桌面";
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(homeIntent, launcher);

        AvoidHomeSettingActivity setting = host.launch(AvoidHomeSettingActivity.class);
        assertTrue(setting.findViewById(R.id.btn_avlid_home_key_2).isShown());
        // The second option starts a step flow whose first fragment is tagged "step1".
        setting.findViewById(R.id.btn_avlid_home_key_2).performClick();
        host.idle();
        assertTrue(setting.getSupportFragmentManager().findFragmentByTag("step1") != null);

        PackageManager pm = host.app.getPackageManager();
        ComponentName mock = new ComponentName(host.app, MockLauncher.class);
        // MockLauncher must not be enabled yet; pressing the positive button of the latest
        // AlertDialog must enable that component.
        assertFalse(pm.getComponentEnabledSetting(mock) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(mock));

        MockLauncher mockLauncher = host.launch(MockLauncher.class);
        // Launching MockLauncher opens a chooser dialog; item 0 is the launcher added above, its
        // package is saved in SettingsStore, and onResume then starts that launcher's Home
        // activity.
        ListView choices = PersonalJobsTest.findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        shadowOf(choices).performItemClick(0);
        assertEquals("com.example.launcher", SettingsStore.getInstance(host.app).getLauncherPackage());
        mockLauncher.onResume();
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.example.launcher.Home", opened.getComponent().getClassName());
    }
}
