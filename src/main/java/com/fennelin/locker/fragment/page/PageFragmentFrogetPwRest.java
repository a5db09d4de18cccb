/*
 * Final step of password reset: shows the phone number received from the code page and asks for
 * the new password twice. A submit click checks the password format and that both entries match,
 * then resetPassword posts phone, new password and code. Each known result code records a labelled
 * FORGET_PW stat event. Success opens the login page through host. The response listeners show
 * toasts without checking isViewCreated.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.data.ResponseResult;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PageFragmentFrogetPwRest extends BaseChildFragment {
    private Button submitButton;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private TextView phoneTextView;

    /**
     * Set on each valid submit click and read by resetPassword when building params.
     */
    private String newPassword;

    /**
     * Both phoneNum and vCode come from the fragment arguments and stay null when there are none.
     */
    private String phoneNum;

    private String vCode;

    public static PageFragmentFrogetPwRest newInstance(Bundle data) {
        PageFragmentFrogetPwRest pageFragmentFrogetPwRest = new PageFragmentFrogetPwRest();
        pageFragmentFrogetPwRest.setArguments(data);
        return pageFragmentFrogetPwRest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_page_froget_pw_reset, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        phoneTextView = (TextView) rootView.findViewById(R.id.tv_forgetpw_info_phone_num);
        passwordEditText = (EditText) rootView.findViewById(R.id.et_forgetpw_pw);
        confirmPasswordEditText = (EditText) rootView.findViewById(R.id.et_forgetpw_c_pw);
        // The keys must match those written by PageFragmentFrogetPwGetVCode. Without arguments the
        // phone label is left unchanged and null values are sent.
        if (getArguments() != null) {
            phoneNum = getArguments().getString("phoneNum");
            phoneTextView.setText(phoneNum);
            vCode = getArguments().getString("vCode");
        }
        submitButton = (Button) rootView.findViewById(R.id.btn_forgetpw_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPassword = passwordEditText.getText().toString();
                // Format is checked before the match, so the confirmation is compared only against
                // a valid password; equals compares the exact text, including case and spaces.
                if (!Utils.isValidPassword(newPassword)) {
                    passwordEditText.setError(getString(R.string.invalid_password));
                    passwordEditText.requestFocus();
                } else {
                    String confirmPw = confirmPasswordEditText.getText().toString();
                    if (!newPassword.equals(confirmPw)) {
                        confirmPasswordEditText.setError(getString(R.string.confim_password_error));
                        confirmPasswordEditText.requestFocus();
                    } else {
                        resetPassword();
                    }

                }
            }
        });
    }

    @Override
    public void onServiceReady() {

    }

    private void resetPassword() {
        // No request and no message when the service is not bound.
        if (lockerService != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("phone", phoneNum);
            params.put("newPassword", newPassword);
            params.put("vcode", vCode);
            final String url = "https://app-server.example/forgetToChangePassword.do";
            ObjectRequest<ResponseResult> objectRequest = new ObjectRequest<ResponseResult>(
                    Request.Method.POST,
                    url,
                    ResponseResult.class, new Response.Listener<ResponseResult>() {

                @Override
                public void onResponse(ResponseResult resp) {
                    // Hidden before the result is inspected, so every response path dismisses the
                    // indicator.
                    hideLoading();

                    // A null body or null result code ends here with nothing shown to the user.
                    if (resp != null && resp.getResult() != null) {
                        int result = resp.getResult();
                        // Codes outside 0 to 4 match no case, so no stat event is recorded and no
                        // toast is shown.
                        switch (result) {
                            case 0:// 重置成功
                                StatManager.getInstance().recordEventWithLabel(getActivity(), StatManager.EventType.FORGET_PW,
                                        "成功");
                                // If host is null the success event is still recorded, but the
                                // page stays open.
                                if (host != null) {
                                    host.openPage(PageType.MENU_LOGIN, null);
                                }
                                break;
                            case 1://服务器错误
                                StatManager.getInstance().recordEventWithLabel(getActivity(), StatManager.EventType.FORGET_PW,
                                        "服务器错误");
                                showToast(R.string.service_error_try_again_later);
                                break;
                            case 2://帐户不存在
                                StatManager.getInstance().recordEventWithLabel(getActivity(), StatManager.EventType.FORGET_PW,
                                        "帐号不存在");
                                showToast(R.string.account_not_exist);
                                break;
                            case 3://验证码无效
                                StatManager.getInstance().recordEventWithLabel(getActivity(), StatManager.EventType.FORGET_PW,
                                        "验证码无效");
                                showToast(R.string.invalid_v_code);
                                break;
                            case 4://验证码过期
                                StatManager.getInstance().recordEventWithLabel(getActivity(), StatManager.EventType.FORGET_PW,
                                        "验证码过期");
                                showToast(R.string.exceed_v_code);
                                break;
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley error shows the timeout toast and records its own FORGET_PW
                    // label, separate from the result codes.
                    hideLoading();
                    showToast(R.string.service_timeout_try_agin_later);
                    StatManager.getInstance().recordEventWithLabel(getActivity(), StatManager.EventType.FORGET_PW,
                            "请求服务器失败");
                    Logger.verboseWithThrowable("PageFragmentFrogetPwRest", error, "RESET_PASSWORD_ERROR ");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            // Loading is shown only when the request was actually queued, so it is never left
            // without a listener to hide it.
            if (lockerService.sendRequest(objectRequest)) {
                showLoading(R.string.submitting, true);
            }

        }
    }
}
