/*
 * Runs a sign-up screen. The phone, verification code, password and confirmation are checked on
 * the device, then posted with device identifiers to the register endpoint. On success, the same
 * phone and password are handed to the host activity's login. A separate button posts the phone
 * number to the code endpoint and starts a 60-second countdown, driven by a Handler, that keeps
 * that button disabled. Keyboard actions move focus from field to field, and the Go action
 * submits. Both requests are sent through the inherited lockerService, and each response updates
 * the shared field and button state.
 */
package com.fennelin.locker.fragment.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.fennelin.locker.LoginActivity;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.ad2.StatManager.EventType;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.data.ResponseRegister;
import com.fennelin.locker.data.ResponseResult;
import com.fennelin.locker.util.HostInfo;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration page: phone number, verification code, password and invite code.
 */
public class PageFragmentRegister extends BaseChildFragment {

    private EditText phoneEdit, verifyCodeEdit, passwordEdit, confirmPasswordEdit, inviteCodeEdit;
    /**
     * phone, password and the three device values are written by submitRegister and read again by
     * loginAfterRegister, so the login uses exactly what was registered. machineNo, mac and sim
     * are first filled in onAttach.
     */
    private String phone, verifyCode, password, inviteCode, machineNo, mac, sim;
    private Button registerButton;
    private Button getCodeButton;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment; countdown ticks run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * One listener is shared by all five fields and tells them apart by comparing the view
     * reference. It always returns true, so the keyboard action is consumed even when nothing
     * happens.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Action 0 with a key event means a hardware or soft Enter press arrived without an
            // IME action. The field's own imeOptions are used instead, so Enter behaves like that
            // field's configured Next or Go.
            if (actionId == 0 && event != null) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    actionId = v.getImeOptions();
                }
            }
            switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
                submitRegister();
                break;
            case EditorInfo.IME_ACTION_NEXT:
                // Each Next step validates only the current field and moves focus forward only
                // when it passes. For example, an invalid phone shows the error and focus stays on
                // the phone field.
                if (v == phoneEdit) {
                    String phoneNum = phoneEdit.getText().toString();
                    if (!Utils.isValidMobile(phoneNum)) {
                        phoneEdit.setError(getString(R.string.invalid_phone_num));
                    } else {
                        verifyCodeEdit.requestFocus();
                    }
                } else if (v == verifyCodeEdit) {
                    String verifyCode = verifyCodeEdit.getText().toString();
                    if (!Utils.isValidValidateCode(verifyCode)) {
                        verifyCodeEdit.setError(getString(R.string.error_v_code));
                    } else {
                        passwordEdit.requestFocus();
                    }
                } else if (v == passwordEdit) {
                    String password = passwordEdit.getText().toString();
                    if (!Utils.isValidPassword(password)) {
                        passwordEdit.setError(getString(R.string.invalid_password));
                    } else {
                        confirmPasswordEdit.requestFocus();
                    }
                } else if (v == confirmPasswordEdit) {
                    String password = confirmPasswordEdit.getText().toString();
                    // The confirmation is compared with the live text of the password field, not
                    // with the stored password member, which may still be stale at this point.
                    if (!password.equals(passwordEdit.getText().toString())) {
                        confirmPasswordEdit.setError(getString(R.string.confim_password_error));
                    } else {
                        inviteCodeEdit.requestFocus();
                    }
                }
                break;
            default:
                break;
            }
            return true;
        }
    };

    /**
     * Shared between countdownTask, startCountdown and initViews. Because it lives on the fragment
     * rather than the view, a recreated view can still tell that a countdown is running.
     */
    private int countdownSeconds;
    /**
     * Each tick shows the remaining seconds, decrements, then re-posts itself one second later.
     * Starting from 60, the button shows 60 after the first second and 1 after the sixtieth. The
     * tick after that finds 0 and restores the button, about 61 seconds after the start.
     */
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            if (countdownSeconds > 0) {
                // getCodeButton may be null if the view was never created. It is reassigned when
                // the view is rebuilt, so a tick updates whichever button is current.
                if (getCodeButton != null) {
                    getCodeButton.setText(countdownSeconds + getString(R.string.second));
                }
                countdownSeconds--;
                handler.postDelayed(this, 1000);
            }
            // 倒计时为零显示获取验证码
            else {
                if (getCodeButton != null) {
                    getCodeButton.setText(R.string.get_verification_code);
                    getCodeButton.setEnabled(true);
                    getCodeButton.setBackgroundResource(R.drawable.selector_locker_button_do);
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Device identifiers are read as soon as an Activity is available. submitRegister reads
        // them again if any is still null.
        machineNo = HostInfo.getDeviceId(activity);
        mac = HostInfo.getMacAddress(activity);
        sim = HostInfo.getSimSerialNumber(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated with a null parent, so layout params from a container are not
        // applied to the root view.
        View contentView = inflater.inflate(
                R.layout.fragment_page_register, null);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
		String registerDescStr = this.getResources().getString(
				R.string.register_desc);
		TextView registerDescTextView = (TextView) contentView
				.findViewById(R.id.registerDesc);
		// The description string is parsed as HTML, so markup in that resource is shown as styled
		// text.
		registerDescTextView.setText(Html.fromHtml(registerDescStr));
		
        phoneEdit = (EditText) contentView.findViewById(R.id.register_phone_num);
        verifyCodeEdit = (EditText) contentView.findViewById(R.id.register_phone_validate_code);
        passwordEdit = (EditText) contentView.findViewById(R.id.register_password);
        confirmPasswordEdit = (EditText) contentView.findViewById(R.id.register_confirm_password);
        inviteCodeEdit = (EditText) contentView.findViewById(R.id.register_invite_code);
        getCodeButton = (Button) contentView.findViewById(R.id.btn_regisger_getVerificationCode);

        phoneEdit.setOnEditorActionListener(editorActionListener);
        verifyCodeEdit.setOnEditorActionListener(editorActionListener);
        passwordEdit.setOnEditorActionListener(editorActionListener);
        confirmPasswordEdit.setOnEditorActionListener(editorActionListener);
        inviteCodeEdit.setOnEditorActionListener(editorActionListener);

        // An invite code already stored for the app is filled in and the field is locked, so the
        // user cannot change it. An empty or missing code leaves the field editable.
        String vCode = Utils.getInviteCode(getActivity().getApplicationContext());
        if (!TextUtils.isEmpty(vCode)) {
            inviteCodeEdit.setText(vCode);
            inviteCodeEdit.setEnabled(false);
        } else {
            inviteCodeEdit.setEnabled(true);
        }

        registerButton = (Button) contentView.findViewById(R.id.register_go);
        
        // If a countdown from an earlier view is still running, the new button starts disabled.
        // Otherwise it would be clickable until the next tick, which only changes its text.
        if(countdownSeconds > 0) {
        	getCodeButton.setEnabled(false);
        	getCodeButton.setBackgroundResource(R.drawable.custom_corner_bg_un_enable);
        }
        
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone member is set here because requestVerifyCode's getParams reads it
                // later, when the request is sent.
                phone = phoneEdit.getText().toString();
                if (!Utils.isValidMobile(phone)) {
                    phoneEdit.setError(getString(R.string.invalid_phone_num));
                    phoneEdit.requestFocus();
                } else {
                    requestVerifyCode();
                }
            }
        });
        
    }

    @Override
    public void onServiceReady() {
        // Called once the service is available, so the user starts on the first field.
        phoneEdit.requestFocus();
    }

    @Override
    public void unsetService() {
        super.unsetService();
    }

    /**
     * Validation runs in field order and stops at the first failure, putting the error and focus
     * on that field. The request is built only when all four checks pass. The invite code is not
     * validated on the device; the server's result code 4 reports a bad one.
     */
    private void submitRegister() {
        final Map<String, String> params = new HashMap<String, String>();
        phone = phoneEdit.getText().toString();
        verifyCode = verifyCodeEdit.getText().toString();
        password = passwordEdit.getText().toString();
        inviteCode = inviteCodeEdit.getText().toString();
        String confirmPw = confirmPasswordEdit.getText().toString();
        if (!Utils.isValidMobile(phone)) {
            phoneEdit.setError(getString(R.string.invalid_phone_num));
            phoneEdit.requestFocus();
        } else if (!Utils.isValidValidateCode(verifyCode)) {
            verifyCodeEdit.setError(getString(R.string.error_v_code));
            verifyCodeEdit.requestFocus();
        } else if (!Utils.isValidPassword(password)) {
            passwordEdit.setError(getString(R.string.invalid_password));
            passwordEdit.requestFocus();
        } else if (!password.equals(confirmPw)) {
            confirmPasswordEdit.setError(getString(R.string.confim_password_error));
            confirmPasswordEdit.requestFocus();
        } else {
            // The identifiers may still be null if onAttach could not read them. Each one is
            // retried here and, if still null, sent as an empty string.
            if (machineNo == null) {
                machineNo = HostInfo.getDeviceId(getActivity());
            }
            if (mac == null) {
                mac = HostInfo.getMacAddress(getActivity());
            }
            if (sim == null) {
                sim = HostInfo.getSimSerialNumber(getActivity());
            }

            params.put("loginName", phone);
            params.put("vcode", verifyCode);
            params.put("password", password);
            params.put("inviteCode", inviteCode == null ? "" : inviteCode);
            params.put("machineNo", machineNo == null ? "" : machineNo);
            params.put("mac", mac == null ? "" : mac);
            params.put("sim", sim == null ? "" : sim);
            params.put("channel", Utils.getBaiduChannel(getActivity()));
            // params is final because the anonymous request returns it from getParams. It is fully
            // filled before the request is created.
            ObjectRequest<ResponseRegister> registerRequest = new ObjectRequest<ResponseRegister>(
                    Request.Method.POST, "https://app-server.example/userRegister.do", ResponseRegister.class,
                    new Response.Listener<ResponseRegister>() {

                        @Override
                        public void onResponse(ResponseRegister response) {
                            // The loading indicator is hidden for every outcome. A success then
                            // continues to login and skips the toast.
                            hideLoading();
                            // Defaults to the generic error, so a null response, a null result,
                            // code 1 or any code not listed all end in the generic toast. Codes 2
                            // to 6 each pick a specific message and record their own labelled
                            // REGISTER event.
                            int error = R.string.register_error;
                            if (response != null && response.getResult() != null) {
                                int result = response.getResult().intValue();
                                switch (result) {
                                case 0:
                                    StatManager.getInstance().recordEventWithLabel(getActivity(), EventType.REGISTER, "成功");
                                    loginAfterRegister();
                                    return;
                                case 1:
                                    error = R.string.register_error;
                                    StatManager.getInstance().recordEventWithLabel(getActivity(), EventType.REGISTER, "服务器错误");
                                    break;
                                case 2:
                                    error = R.string.register_account_exist;
                                    StatManager.getInstance().recordEventWithLabel(getActivity(), EventType.REGISTER, "手机号已注册");
                                    break;
                                case 3:
                                    StatManager.getInstance().recordEventWithLabel(getActivity(), EventType.REGISTER, "该设备已绑定其他手机");
                                    error = R.string.register_device_id_exist;
                                    break;
                                case 4:
                                    StatManager.getInstance().recordEventWithLabel(getActivity(), EventType.REGISTER, "邀请码无效");
                                    error = R.string.register_invalid_invite_code;
                                    // The field errors are shown only if the view still exists,
                                    // because the response can arrive after the view is torn down.
                                    // The toast below is still shown either way.
                                    if (isViewCreated()) {
                                        inviteCodeEdit.setError(getString(error));
                                        inviteCodeEdit.requestFocus();
                                    }
                                    break;
                                case 5:
                                    StatManager.getInstance().recordEventWithLabel(getActivity(), EventType.REGISTER, "验证码无效");
                                    error = R.string.invalid_v_code;
                                    if (isViewCreated()) {
                                        verifyCodeEdit.setError(getString(error));
                                        verifyCodeEdit.requestFocus();
                                    }
                                    break;
                                case 6:
                                    StatManager.getInstance().recordEventWithLabel(getActivity(), EventType.REGISTER, "验证码过期");
                                    error = R.string.exceed_v_code;
                                    if (isViewCreated()) {
                                        verifyCodeEdit.setError(getString(error));
                                        verifyCodeEdit.requestFocus();
                                    }
                                    break;
                                }
                            }
                            showToast(error);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            StatManager.getInstance().recordEventWithLabel(getActivity(), EventType.REGISTER, "请求服务器失败");
                            hideLoading();
                            showToast(R.string.register_error);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }

            };
            // The loading dialog is shown only if the service accepted the request. Otherwise the
            // response handlers, which hide it, never run.
            if (lockerService.sendRequest(registerRequest)) {
                showLoading(R.string.submitting, true);
            }
        }
    }

    /**
     * Reuses the credentials and device values captured by submitRegister. The host must be a
     * LoginActivity, or the cast throws ClassCastException.
     */
    private void loginAfterRegister() {
        LoginActivity activity = (LoginActivity) getActivity();
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginName", phone);
        params.put("password", password);
        params.put("machineNo", machineNo == null ? "" : machineNo);
        params.put("mac", mac == null ? "" : mac);
        params.put("sim", sim == null ? "" : sim);
        activity.login(params);
    }

    private void requestVerifyCode() {
        // Returns silently when there is no service or no view, so no countdown starts.
        if (lockerService == null || !isViewCreated()) {
            return;
        }

        ObjectRequest<ResponseResult> request = new ObjectRequest<ResponseResult>(Request.Method.POST,
                "https://app-server.example/getVCode.do", ResponseResult.class,
                new Response.Listener<ResponseResult>() {

                    @Override
                    public void onResponse(ResponseResult response) {
                        if (response != null && response.getResult() != null) {
                            int result = response.getResult();
                            // Only result 4 changes the screen: it shows the account-exists
                            // message, stops the countdown at once and restores the button.
                            // Results 0 and 1, any other result and a null response leave the
                            // countdown running.
                            switch (result) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 4:
                                if (isViewCreated()) {
                                    showToast(R.string.fetch_v_code_error_account_exist);
                                    handler.removeCallbacks(countdownTask);
                                    countdownSeconds = 0;
                                    getCodeButton.setEnabled(true);
                                    getCodeButton.setBackgroundResource(R.drawable.selector_locker_button_do);
                                    getCodeButton.setText(R.string.get_verification_code);
                                }
                                break;
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is only logged. The countdown already started keeps
                        // the button disabled until it runs out.
                        Logger.verboseWithThrowable("FragmentRegister", error,  "FETCH_REGISTER_V_CODE ");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<String, String>();
                param.put("loginName", phone);
                return param;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy());
        // The countdown starts only if the service accepted the request. This stops repeated taps
        // during the wait.
        if (lockerService.sendRequest(request)) {
            startCountdown();
        }

    }

    /**
     * Any pending tick is removed before the new one is posted, so two chains never decrement the
     * counter together. The first tick comes one second later, so the button text stays unchanged
     * for that first second while the button is already disabled.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        getCodeButton.setEnabled(false);
        getCodeButton.setBackgroundResource(R.drawable.custom_corner_bg_un_enable);
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting tick chain, which would otherwise keep running after the
        // fragment is gone.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with pauseFragment in onPause, so page time is tracked only while this fragment
        // is in the resumed state.
        StatManager.getInstance().resumeFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.getInstance().pauseFragment(this);
    }

}
