/*
 * Lets a logged-in user bind a new phone number in two server calls: one asks for a verification
 * code for the typed number, and the other submits the number with that code. After a code request
 * is queued, the send-code button stays locked while countdownTask, posted on handler, ticks once
 * a second. onDestroyView saves the typed number and any running countdown to SettingsStore;
 * bindViews and onServiceReady read them back when the page is rebuilt. Each server result code is
 * turned into a toast and, for submissions, a tracking event. On success the login user's account
 * is updated and the personal info page opens.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.SettingsStore;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.data.ResponseUpdateUserInfo;
import com.fennelin.locker.data.User;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.Utils;

import java.util.Map;

public class PageFragmentResetPhoneNumStep2 extends BaseChildFragment {

    /**
     * A Handler built with no arguments uses the Looper of the thread that creates the fragment,
     * so countdownTask runs on that thread and can change the button.
     */
    private Handler handler = new Handler();
    private Button sendCodeButton;
    private Button submitButton;
    private String phoneNum;
    private String vCode;
    private EditText phoneNumInput;
    private EditText vCodeInput;
    /**
     * Seconds left before another code may be requested; zero or less means the button is free.
     * countdownTask, resetCountdown and onDestroyView all read or write it.
     */
    private int countdownSeconds;

    /**
     * Each run shows the remaining seconds, decrements them and posts itself again one second
     * later. Once the count reaches 0 it restores the button. Example: after startCountdown(0) the
     * count is 60; the first tick at 1 s shows 60, the tick at 60 s shows 1 and leaves 0, and the
     * tick at 61 s re-enables the button.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 0) {
                if (sendCodeButton != null) {
                    sendCodeButton.setText(countdownSeconds + getString(R.string.second));
                }
                countdownSeconds--;
                handler.postDelayed(this, 1000);
            } else {
                if (sendCodeButton != null) {
                    sendCodeButton.setText(R.string.get_verification_code);
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setBackgroundResource(R.drawable.selector_locker_button_do);
                }
            }
        }
    };

    public static PageFragmentResetPhoneNumStep2 newInstance(Bundle data) {
        PageFragmentResetPhoneNumStep2 homePageFragment = new PageFragmentResetPhoneNumStep2();
        homePageFragment.setArguments(data);
        return homePageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_page_reset_phone_num_step_2, null);
        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView) {
        phoneNumInput = (EditText) rootView.findViewById(R.id.et_forgetpw_phone_num);
        vCodeInput = (EditText) rootView.findViewById(R.id.et_forgetpw_v_code);
        submitButton = (Button) rootView.findViewById(R.id.btn_forgetpw_go);
        sendCodeButton = (Button) rootView.findViewById(R.id.btn_forgetpw_v_code);

        // Restores a countdown saved by onDestroyView. Example: 45 was saved, and the view is
        // rebuilt 10 s later, so count is 10 and countdownSeconds becomes 35. Nothing is restored
        // if 0 or 60 or more seconds have passed. A missing timestamp or unparsable text throws
        // and is swallowed, so countdownSeconds keeps its current value.
        String timeCount = SettingsStore.getInstance(getActivity())
                .getString("r_p_n_t_c");
        if (!TextUtils.isEmpty(timeCount)) {
            String time = SettingsStore.getInstance(getActivity())
                    .getString("r_p_n_t");
            try {
                long lastTime = Long.parseLong(time.trim());
                long count = (System.currentTimeMillis() - lastTime) / 1000;
                if (count > 0 && count < 60) {
                    int lcount = Integer.parseInt(timeCount.trim());
                    // The result can be negative. Example: 20 was saved and 30 s have passed,
                    // giving -10, and the check below then starts no countdown.
                    countdownSeconds = (int) (lcount - count);
                }
            } catch (Exception e) {
            }
        }
        // Continues the restored countdown from its remaining value instead of the default 60.
        if (countdownSeconds > 0) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.custom_corner_bg_un_enable);
            startCountdown(countdownSeconds);
        }

        sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number is kept in the phoneNum field because requestVerifyCode reads it from
                // there rather than from a parameter.
                phoneNum = phoneNumInput.getText().toString();
                if (!Utils.isValidMobile(phoneNum)) {
                    phoneNumInput.setError(getString(R.string.invalid_phone_num));
                    phoneNumInput.requestFocus();
                } else {
                    requestVerifyCode();
                }
            }
        });

        if (countdownSeconds > 0) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setBackgroundResource(R.drawable.custom_corner_bg_un_enable);
        }

        // Checks the number first and then the code, focusing the first field that fails. Both
        // values land in the fields that submitNewPhone sends.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneNum = phoneNumInput.getText().toString();
                if (!Utils.isValidMobile(phoneNum)) {
                    phoneNumInput.setError(getString(R.string.invalid_phone_num));
                    phoneNumInput.requestFocus();
                } else {
                    vCode = vCodeInput.getText().toString();
                    if (!Utils.isValidValidateCode(vCode)) {
                        vCodeInput.setError(getString(R.string.error_v_code));
                        vCodeInput.requestFocus();
                    } else {
                        submitNewPhone();
                    }
                }
            }
        });
    }

    /**
     * Fills the input with the number saved in onDestroyView, but only when a login user exists
     * and that number differs from the user's current account.
     */
    @Override
    public void onServiceReady() {
        String phoneNum = SettingsStore.getInstance(getActivity())
                .getString("r_p_n_pn");
        if (phoneNum != null) {
            User user = lockerService.getLoginUser();
            if (user != null) {
                if (!phoneNum.equals(user.getAccount())) {
                    phoneNumInput.setText(phoneNum);
                }
            }
        }
    }

    /**
     * Submits the new number and code. The service and number are copied into finals so the
     * response handler updates the account on the same service and with the number actually sent,
     * even if the input changes meanwhile. The loading indicator appears only if sendRequest
     * accepts the request, and both callbacks hide it.
     */
    private void submitNewPhone() {
        if (lockerService != null) {
            final LockerService currentService = lockerService;
            final String newPhone = phoneNum;
            final Map<String, String> params = lockerService.buildUserParams();
            params.put("newPhone", phoneNum);
            params.put("vcode", vCode);
            ObjectRequest<ResponseUpdateUserInfo> request = new ObjectRequest<ResponseUpdateUserInfo>(
                    Request.Method.POST,
                    "https://api.example/changeBindingStepThree.do",
                    ResponseUpdateUserInfo.class,
                    new Response.Listener<ResponseUpdateUserInfo>() {

                        @Override
                        public void onResponse(ResponseUpdateUserInfo response) {
                            hideLoading();
                            handleSubmitResponse(response, currentService, newPhone);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoading();
                            trackEvent(StatManager.EventType.MODIFY_PHONE_NUM, "请求服务器失败");
                            showToast(R.string.service_timeout_try_agin_later);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    return params;
                }
            };

            if (lockerService.sendRequest(request)) {
                showLoading(R.string.submitting, false);
            }
        }
    }

    /**
     * Asks the server to send a code to phoneNum. A successful enqueue starts the default
     * 60-second lock at once, before any reply arrives. handleVerifyResponse unlocks the button
     * only for results 4 and 6. A network error shows a toast but leaves the countdown running.
     */
    private void requestVerifyCode() {
        if (lockerService != null) {
            final Map<String, String> params = lockerService.buildUserParams();
            params.put("newPhone", phoneNum);
            ObjectRequest<ResponseUpdateUserInfo> request = new ObjectRequest<ResponseUpdateUserInfo>(
                    Request.Method.POST,
                    "https://api.example/changeBindingStepTwo.do",
                    ResponseUpdateUserInfo.class,
                    new Response.Listener<ResponseUpdateUserInfo>() {

                        @Override
                        public void onResponse(ResponseUpdateUserInfo response) {
                            handleVerifyResponse(response);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showToast(R.string.service_timeout_try_agin_later);
                            Logger.verboseWithThrowable("PageFragmentFrogetPwGetVCode", error,
                                    "FETCH_RESET_PW_V_CODE ");
                        }
                    }) {

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy());
            if (lockerService.sendRequest(request)) {
                // 60秒冷却时间
                startCountdown(0);
            }
        }
    }

    /**
     * A count of 0 selects the default of 60 seconds; any other value is used as given. Removing
     * pending callbacks before posting keeps a single tick chain alive. Without that, two chains
     * would each decrement the count, and it would fall two per second.
     */
    private void startCountdown(int count) {
        if (count != 0) {
            countdownSeconds = count;
        } else {
            countdownSeconds = 60;
        }
        sendCodeButton.setEnabled(false);
        sendCodeButton.setBackgroundResource(R.drawable.custom_corner_bg_un_enable);
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
    }

    /**
     * Only two results are acted on. Result 4 means the number is already registered, and result 6
     * means requests are too frequent. Both cancel the countdown so the user can change the number
     * or try again. For result 6, a limit of 0 shows a generic message; otherwise the limit is
     * prefixed to a string, so a limit of 3 shows "3" followed by that text.
     */
    private void handleVerifyResponse(ResponseUpdateUserInfo response) {
        if (response != null) {
            Integer result = response.getResult();
            if (result != null) {
                int nResult = result;
                if (nResult == 4) {// 手机号已注册
                    showToast(R.string.fetch_v_code_error_account_exist);
                    resetCountdown();
                } else if (6 == nResult) {// 频率过高
                    int limit = response.getLimit();
                    if (limit == 0) {
                        showToast(R.string.reset_phone_num_too_frequent);
                    } else {
                        showToast(limit + getString(R.string.only_once_durring_));
                    }
                    resetCountdown();
                }
            }
        }
    }

    /**
     * Result 0 stores the new number on the captured service's login user and opens the personal
     * info page. Results 3, 4, 5 and 6 each get their own toast and event label, and any other
     * code is reported as a server error. A null response or result shows nothing, and the caller
     * has already hidden the loading indicator.
     */
    private void handleSubmitResponse(ResponseUpdateUserInfo response,
                                      LockerService service, String phoneNum) {
        if (response != null) {
            Integer result = response.getResult();
            if (result != null) {
                int nResult = result;
                switch (nResult) {
                    case 0:
                        trackEvent(StatManager.EventType.MODIFY_PHONE_NUM, "成功");
                        if (service != null) {
                            User user = service.getLoginUser();
                            if (user != null) {
                                user.setAccount(phoneNum);
                            }
                        }
                        openPage(PageType.PAGE_PERSONAL_INFO_SETTING, null);
                        break;
                    case 4:
                        trackEvent(StatManager.EventType.MODIFY_PHONE_NUM, "验证码无效");
                        showToast(R.string.invalid_v_code);
                        break;
                    case 5:
                        trackEvent(StatManager.EventType.MODIFY_PHONE_NUM, "验证码过期");
                        showToast(R.string.exceed_v_code);
                        break;
                    case 3:
                        trackEvent(StatManager.EventType.MODIFY_PHONE_NUM, "手机号已注册");
                        showToast(R.string.phone_num_invalid);
                        break;
                    case 6: {
                        trackEvent(StatManager.EventType.MODIFY_PHONE_NUM, "更新手机号太频繁");
                        int limit = response.getLimit();
                        if (limit == 0) {
                            showToast(R.string.reset_phone_num_too_frequent);
                        } else {
                            showToast(limit + getString(R.string.only_once_durring_));
                        }
                    }
                    break;
                    default:
                        trackEvent(StatManager.EventType.MODIFY_PHONE_NUM, "服务器错误");
                        showToast(R.string.service_error_try_again_later);
                        break;
                }
            }
        }
    }

    /**
     * Skipped when the view is not created. Zeroing the count also keeps onDestroyView from saving
     * a finished countdown.
     */
    private void resetCountdown() {
        if (isViewCreated()) {
            handler.removeCallbacks(countdownTask);
            countdownSeconds = 0;
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.selector_locker_button_do);
            sendCodeButton.setText(R.string.get_verification_code);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so countdownTask does not run after the fragment is destroyed.
        handler.removeCallbacks(countdownTask);
    }

    /**
     * Always saves the typed number under "r_p_n_pn" for onServiceReady. The countdown is saved
     * with the current time only while it is positive; bindViews later subtracts the elapsed time.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideKeyboard(phoneNumInput);
        String phoneNum = phoneNumInput.getText().toString();
        if (phoneNum != null) {
            SettingsStore.getInstance(getActivity()).setString("r_p_n_pn",
                    phoneNum);
        }
        if (countdownSeconds > 0) {
            SettingsStore.getInstance(getActivity()).setString("r_p_n_t",
                    "" + System.currentTimeMillis());
            SettingsStore.getInstance(getActivity()).setString("r_p_n_t_c",
                    "" + countdownSeconds);
        }
    }
}
