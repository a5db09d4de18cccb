/*
 * Shows three switches for the locker, notifications and smart mode, started from values in
 * SettingsStore. Changes are forwarded to lockerService. The switches stay disabled until
 * onServiceReady, because the shared listener calls the service. A home-key settings row is shown
 * only where isHomeKeySupported returns true.
 */
package com.fennelin.locker.fragment.page;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fennelin.locker.AvoidHomeSettingActivity;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.SettingsStore;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.base.BaseChildFragment;

public class PageFragmentSystemSetting extends BaseChildFragment {

    private CheckBox lockerSwitch;
    private View homeKeyItem;
    private CheckBox notifySwitch;
    private CheckBox smartSwitch;
    /**
     * Obtained in onCreate, which runs before onCreateView, so bindViews can read from it.
     */
    private SettingsStore settings;

    /**
     * One listener serves all three switches and tells them apart by identity. Any button that is
     * neither lockerSwitch nor notifySwitch is treated as smartSwitch. A checked switch sends 1
     * and an unchecked one sends 0.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == lockerSwitch) {
                if (isChecked) {
                    lockerService.setLockScreenEnabled(1);
                    trackEvent(StatManager.EventType.SWITCH_LOCKER, "打开");
                } else {
                    lockerService.setLockScreenEnabled(0);
                    trackEvent(StatManager.EventType.SWITCH_LOCKER, "关闭");
                }
            } else if (buttonView == notifySwitch) {
                if (isChecked) {
                    lockerService.setNotificationEnabled(1);
                    trackEvent(StatManager.EventType.SWITCH_NOTIFICATION, "打开");
                } else {
                    lockerService.setNotificationEnabled(0);
                    trackEvent(StatManager.EventType.SWITCH_NOTIFICATION, "关闭");
                }
            } else {
                if (isChecked) {
                    lockerService.setSmartModeEnabled(1);
                    trackEvent(StatManager.EventType.SWITCH_SMART_MODE, "打开");
                } else {
                    lockerService.setSmartModeEnabled(0);
                    trackEvent(StatManager.EventType.SWITCH_SMART_MODE, "关闭");
                }
            }
        }
    };

    public static PageFragmentSystemSetting newInstance(Bundle data) {
        PageFragmentSystemSetting fragment = new PageFragmentSystemSetting();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SettingsStore.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_page_system_setting, null);
        bindViews(contentView);
        return contentView;
    }

    private void bindViews(View v) {
        lockerSwitch = (CheckBox) v.findViewById(R.id.cb_system_setting_locker);
        notifySwitch = (CheckBox) v.findViewById(R.id.cb_system_setting_notification);
        smartSwitch = (CheckBox) v.findViewById(R.id.cb_system_setting_smart);
        homeKeyItem = v.findViewById(R.id.item_system_setting_home_key);

        if (isHomeKeySupported()) {
            homeKeyItem.setVisibility(View.VISIBLE);
            homeKeyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), AvoidHomeSettingActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            homeKeyItem.setVisibility(View.GONE);
        }

        // A stored value of 1 means on, and any other value shows the switch off.
        int locker = settings.getLockerSetting();
        int notify = settings.getNotifySetting();
        int smart = settings.getSmartModeSetting();
        lockerSwitch.setChecked(locker == 1);
        notifySwitch.setChecked(notify == 1);
        smartSwitch.setChecked(smart == 1);
        lockerSwitch.setEnabled(false);
        notifySwitch.setEnabled(false);
        smartSwitch.setEnabled(false);

        // Listeners are attached after setChecked, so loading the saved state does not fire them
        // and call the service before it is ready.
        lockerSwitch.setOnCheckedChangeListener(checkListener);
        notifySwitch.setOnCheckedChangeListener(checkListener);
        smartSwitch.setOnCheckedChangeListener(checkListener);
    }

    /**
     * Returns false for any device whose lowercased brand contains a fixed substring. Otherwise
     * the SDK must be above HONEYCOMB_MR2 (13) and below KITKAT (19), with 14, 15 and 18 excluded,
     * which leaves only API 16 and 17. For example, SDK 17 returns true and SDK 18 returns false.
     */
    private boolean isHomeKeySupported() {
        boolean result = false;
        String brand = Build.BRAND;
        if (!brand.toLowerCase().contains("xiaomi")) {
            int sdk = Build.VERSION.SDK_INT;
            result = Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && sdk != Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && sdk != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && sdk != Build.VERSION_CODES.JELLY_BEAN_MR2
                    && sdk < Build.VERSION_CODES.KITKAT;
        }
        return result;
    }

    @Override
    public void onServiceReady() {
        // Enables the switches only once the service exists, since every change is sent to it.
        if (lockerService != null) {
            lockerSwitch.setEnabled(true);
            notifySwitch.setEnabled(true);
            smartSwitch.setEnabled(true);
        }
    }
}
