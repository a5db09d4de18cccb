/*
 * Collects a phone number and password, checks both locally, and hands a parameter map to the
 * hosting LoginActivity, which performs the login. Device id, MAC address and SIM serial are read
 * once when the fragment attaches and are sent with every attempt. The keyboard action listener
 * and the click listener both lead into submitLogin, while the forget-password and register links
 * ask the host to open other pages. When the service is ready, the last stored account fills in
 * the phone field.
 */
package com.fennelin.locker.fragment.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennelin.locker.LoginActivity;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.SettingsStore;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.util.HostInfo;
import com.fennelin.locker.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PageFragmentLogin extends BaseChildFragment {

    /**
     * Both input fields share this listener. A hardware Enter key arrives as IME_NULL with a key
     * event, so it is mapped to the field's own configured IME action; Enter in a field set up for
     * NEXT then behaves like NEXT. Returning true in every case marks the action as consumed, so
     * the default keyboard handling never runs.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_NULL && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                actionId = v.getImeOptions();
            }

            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    // On NEXT, the phone field passes focus to the password field only after the
                    // number is valid. The password field only shows an error and keeps focus; GO
                    // is the action that submits.
                    if(v == phoneInput) {
                        if(!Utils.isValidMobile(phoneInput.getText().toString())) {
                            phoneInput.setError(getString(R.string.invalid_phone_num));
                        }else {
                            passwordInput.requestFocus();
                        }
                    }else if(v == passwordInput) {
                        if(!Utils.isValidPassword(passwordInput.getText().toString())) {
                            passwordInput.setError(getString(R.string.invalid_password));
                        }
                    }
                    break;
                case EditorInfo.IME_ACTION_GO:
                    submitLogin();
                    break;
            }

            return true;
        }
    };
    /**
     * Navigation to the forget-password or register page is skipped while host is null, so a tap
     * at that point does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.btn_login) {
                submitLogin();
            }else if(id == R.id.tv_forget_pwd) {
                if(host != null) {
                    host.openPage(PageType.MENU_FORGET_PASSWORD, null);
                }
            }else if(id == R.id.tv_register) {
                if(host != null) {
                    host.openPage(PageType.MENU_REGISTER, null);
                }
            }
        }
    };

    private String phoneNum;
    private String password;
    private String machineNo;
    private String macAddress;
    private String simNo;

    private EditText phoneInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView forgetPwdView;
    private TextView registerView;

    /**
     * The device identifiers are captured before any view exists, so they are already set when
     * submitLogin builds the request.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        machineNo = HostInfo.getDeviceId(activity);
        macAddress = HostInfo.getMacAddress(activity);
        simNo = HostInfo.getSimSerialNumber(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_page_login, null);
        bindViews(contentView);
        return contentView;
    }

    private void bindViews(View v) {
        loginButton = (Button)v.findViewById(R.id.btn_login);
        forgetPwdView = (TextView)v.findViewById(R.id.tv_forget_pwd);
        phoneInput = (EditText)v.findViewById(R.id.login_phone_num);
        passwordInput = (EditText)v.findViewById(R.id.login_password);
        registerView = (TextView) v.findViewById(R.id.tv_register);

        forgetPwdView.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        registerView.setOnClickListener(clickListener);
        phoneInput.setOnEditorActionListener(editorActionListener);
        passwordInput.setOnEditorActionListener(editorActionListener);
    }

    @Override
    public void onServiceReady() {
        // A null account leaves the field as it is; focus goes to the phone field either way.
        String account = SettingsStore.getInstance(getActivity()).getUserAccount();
        if(account != null) {
            phoneInput.setText(account);
        }
        phoneInput.requestFocus();
    }

    /**
     * The phone number is validated before the password, and the first failure stops the submit.
     * That field gets the error and the focus, so only one error shows at a time. The cast means
     * this fragment must sit inside LoginActivity, or a ClassCastException is thrown.
     */
    private void submitLogin() {
        LoginActivity activity = (LoginActivity) getActivity();
        phoneNum = phoneInput.getText().toString();
        password = passwordInput.getText().toString();
        if(!Utils.isValidMobile(phoneNum)) {
            phoneInput.setError(getString(R.string.invalid_phone_num));
            phoneInput.requestFocus();
            return;
        }
        if(!Utils.isValidPassword(password)) {
            passwordInput.setError(getString(R.string.invalid_password));
            passwordInput.requestFocus();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", phoneNum);
        params.put("password", password);
        // Null identifiers become empty strings, so all five keys are always present in the map
        // sent to login.
        params.put("machineNo", machineNo == null ? "" : machineNo);
        params.put("mac", macAddress == null ? "" : macAddress);
        params.put("sim", simNo == null ? "" : simNo);
        activity.login(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is reported to StatManager on each resume and on each matching pause.
        StatManager.getInstance().resumeFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.getInstance().pauseFragment(this);
    }
}
