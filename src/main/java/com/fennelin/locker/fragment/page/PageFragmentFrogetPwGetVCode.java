/*
 * First step of password reset: the user enters a phone number, requests a verification code, then
 * submits phone and code for checking. requestVCode starts a 60-second countdown on the get-code
 * button as soon as the request is queued. The countdown is driven by a Handler re-posting
 * countdownTask every second, and a result of 4 from that request cancels it early. checkVCode
 * posts phone and code, and on result 0 opens the reset page with both in a bundle. The click
 * handlers write phoneNum and vCode just before each request, and the network callbacks read those
 * fields later.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.os.Handler;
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
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.data.ResponseResult;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PageFragmentFrogetPwGetVCode extends BaseChildFragment {
    private EditText phoneEditText;
    private EditText vCodeEditText;
    private Button nextButton;
    private Button getVCodeButton;

    /**
     * The number read from the field on the last click; used as the request param and passed on to
     * the reset page.
     */
    private String phoneNum;
    private String vCode;

    /**
     * Seconds left before the button re-enables. It lives on the fragment, not the view, so it
     * survives view recreation.
     */
    private int countdownSeconds;
    /**
     * The no-arg Handler binds to the Looper of the thread that constructs the fragment, and
     * countdownTask runs there and updates the button.
     */
    private Handler handler = new Handler();

    public static PageFragmentFrogetPwGetVCode newInstance(Bundle data) {
        PageFragmentFrogetPwGetVCode homePageFragment = new PageFragmentFrogetPwGetVCode();
        homePageFragment.setArguments(data);
        return homePageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_page_froget_pw_get_v_code, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        phoneEditText = (EditText) rootView.findViewById(R.id.et_forgetpw_phone_num);
        vCodeEditText = (EditText) rootView.findViewById(R.id.et_forgetpw_v_code);
        nextButton = (Button) rootView.findViewById(R.id.btn_forgetpw_go);
        getVCodeButton = (Button) rootView.findViewById(R.id.btn_forgetpw_v_code);
        getVCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNum = phoneEditText.getText().toString();
                if (!Utils.isValidMobile(phoneNum)) {
                    phoneEditText.setError(getString(R.string.invalid_phone_num));
                    phoneEditText.requestFocus();
                } else {
                    requestVCode();
                }
            }
        });
        // Restores the disabled look when the view is rebuilt mid-countdown. The still-running
        // countdownTask reads the getVCodeButton field, so it updates the new button.
        if (countdownSeconds > 0) {
            getVCodeButton.setEnabled(false);
            getVCodeButton.setBackgroundResource(R.drawable.custom_corner_bg_un_enable);
        }
        // The phone is validated first, so an invalid number is reported before any problem with
        // the code is checked.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNum = phoneEditText.getText().toString();
                if (!Utils.isValidMobile(phoneNum)) {
                    phoneEditText.setError(getString(R.string.invalid_phone_num));
                    phoneEditText.requestFocus();
                } else {
                    vCode = vCodeEditText.getText().toString();
                    if (!Utils.isValidValidateCode(vCode)) {
                        vCodeEditText.setError(getString(R.string.error_v_code));
                        vCodeEditText.requestFocus();
                    } else {
                        checkVCode();
                    }
                }
            }
        });
    }

    @Override
    public void onServiceReady() {
    }

    /**
     * 校验用户输入的验证码
     */
    private void checkVCode() {
        // Silently does nothing until the service is bound.
        if (lockerService != null) {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phoneNum);
            params.put("vcode", vCode);
            ObjectRequest<ResponseResult> objectRequest = new ObjectRequest<ResponseResult>(
                    Request.Method.POST, "https://app-server.example/checkPVCode.do",
                    ResponseResult.class, new Response.Listener<ResponseResult>() {

                @Override
                public void onResponse(ResponseResult resp) {
                    hideLoading();

                    if (isViewCreated()) {
                        // getResult returns a boxed Integer, so it is null-checked before unboxing
                        // into an int.
                        if (resp != null && resp.getResult() != null) {
                            int rs = resp.getResult();
                            // 0 moves on to the reset page. 1 shows a service-error toast. 2 flags
                            // the phone field. 3 and 4 flag the code field with different
                            // messages. Any other code only hides the loading indicator.
                            if (0 == rs) {
                                Bundle data = new Bundle();
                                data.putString("phoneNum", phoneNum);
                                data.putString("vCode", vCode);
                                // The keys "phoneNum" and "vCode" must match the ones
                                // PageFragmentFrogetPwRest reads from its arguments.
                                openPage(PageType.PAGE_FORGET_PW_REST, data);
                            } else if (1 == rs) {
                                showToast(R.string.service_error_try_again_later);
                            } else if (2 == rs) {
                                phoneEditText.setError(getString(R.string.account_not_exist));
                                phoneEditText.requestFocus();
                            } else if (3 == rs) {
                                vCodeEditText.setError(getString(R.string.invalid_v_code));
                                vCodeEditText.requestFocus();
                            } else if (4 == rs) {
                                vCodeEditText.setError(getString(R.string.exceed_v_code));
                                vCodeEditText.requestFocus();
                            }
                        } else {
                            showToast(R.string.service_error_try_again_later);
                        }
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley error, not just a timeout, produces the timeout toast.
                    hideLoading();
                    if (isViewCreated()) {
                        showToast(R.string.service_timeout_try_agin_later);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            if (lockerService.sendRequest(objectRequest)) {
                showLoading(R.string.submitting, true);
            }

        }
    }

    private void requestVCode() {
        if (lockerService != null) {
            // This endpoint takes the phone under "loginName", while checkVCode sends it as
            // "phone". The map is captured by getParams as an effectively final local.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("loginName", phoneNum);
            final String url = "https://app-server.example/getPasswordVcode.do";
            ObjectRequest<ResponseResult> objectRequest = new ObjectRequest<ResponseResult>(
                    Request.Method.POST,
                    url,
                    ResponseResult.class,
                    new Response.Listener<ResponseResult>() {
                        @Override
                        public void onResponse(ResponseResult resp) {
                            // Only result 4 is acted on: it shows account_not_exist, stops the
                            // countdown and restores the button. Every other result, success
                            // included, leaves the countdown running. Code 4 means a different
                            // thing here than in checkVCode.
                            if (resp != null && resp.getResult() != null && resp.getResult() == 4
                                    && isViewCreated()) {
                                showToast(R.string.account_not_exist);
                                handler.removeCallbacks(countdownTask);
                                countdownSeconds = 0;
                                getVCodeButton.setEnabled(true);
                                getVCodeButton.setBackgroundResource(R.drawable.selector_locker_button_do);
                                getVCodeButton.setText(R.string.get_verification_code);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged, so after a failed request the button stays disabled
                    // until the countdown ends.
                    Logger.verboseWithThrowable("PageFragmentFrogetPwGetVCode", error, "FETCH_RESET_PW_V_CODE ");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            // Applies Volley's default timeout and retry settings to this request.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy());
            // The countdown starts only if the request was queued; a rejected send leaves the
            // button usable.
            if (lockerService.sendRequest(objectRequest)) {
                startCountdown();
            }
        }
    }

    private void startCountdown() {
        // Trace: the first tick at 1s shows 60 and drops the count to 59. The tick at 60s shows 1
        // and drops it to 0. The tick at 61s re-enables the button, so it stays disabled for about
        // 61 seconds.
        countdownSeconds = 60;
        getVCodeButton.setEnabled(false);
        getVCodeButton.setBackgroundResource(R.drawable.custom_corner_bg_un_enable);
        // Removing any pending tick first stops a second start from running two chains that would
        // both decrement the counter.
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
    }

    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            if (countdownSeconds > 0) {
                if (getVCodeButton != null) {
                    // The label is the number concatenated with the seconds suffix string, for
                    // example 60 followed by that suffix.
                    getVCodeButton.setText(countdownSeconds + getString(R.string.second));
                }
                countdownSeconds--;
                handler.postDelayed(this, 1000);
            } else {
                if (getVCodeButton != null) {
                    getVCodeButton.setText(R.string.get_verification_code);
                    getVCodeButton.setEnabled(true);
                    getVCodeButton.setBackgroundResource(R.drawable.selector_locker_button_do);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task re-posts itself every second and holds the fragment, so it must be removed.
        // This is done in onDestroy rather than onDestroyView, so a countdown continues across
        // view recreation.
        handler.removeCallbacks(countdownTask);
    }
}
