/*
 * Collects an application to the promoting program and submits it. Clicking submit checks name,
 * profession and channel in that order, and stops at the first bad field by setting its error and
 * focusing it. Only when all three pass does submitApply POST them with the service's user
 * parameters. On result 0 it sets the login user's promoting status to 2, which
 * PageFragmentPersonalInfoSetting shows as under review, and navigates back. Result 1 shows the
 * server's error text when one is given.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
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
import com.fennelin.locker.R;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.data.ResponseApplyPromoting;
import com.fennelin.locker.util.Utils;

import java.util.Map;

public class PageFragmentPromotingEdit extends BaseChildFragment {

    /**
     * Form inputs. Their text is read only when submit is clicked.
     */
    private EditText nameInput, professionInput, channelInput;
    private Button submitButton;

    public static PageFragmentPromotingEdit newInstance(Bundle args) {
        PageFragmentPromotingEdit page = new PageFragmentPromotingEdit();
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_page_promoting_edit, null);
        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        nameInput = (EditText)rootView.findViewById(R.id.ed_name);
        professionInput = (EditText)rootView.findViewById(R.id.ed_profession);
        channelInput = (EditText)rootView.findViewById(R.id.ed_promoting_channel);

        submitButton = (Button)rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without the service, the click does nothing and shows no error.
                if (lockerService != null) {
                    // check input
                    String name = nameInput.getText().toString();

                    // Trimming is used only to detect blank input, so the untrimmed text is
                    // validated and sent. The name is checked against a limit of 10 and the
                    // profession against 20. The channel gets only a length check of 160. For
                    // example, a valid name with an empty profession flags profession, and the
                    // channel is never checked.
                    if (TextUtils.isEmpty(name.trim())) {
                        nameInput.setError(getString(R.string.name_null));
                        nameInput.requestFocus();
                    } else if (!Utils.isValidNickName(name, 10)) {
                        nameInput.setError(getString(R.string.name_invalid));
                        nameInput.requestFocus();
                    } else {
                        String profession = professionInput.getText().toString();
                        if (TextUtils.isEmpty(profession.trim())) {
                            professionInput.setError(getString(R.string.profession_null));
                            professionInput.requestFocus();
                        } else if (!Utils.isValidNickName(profession, 20)) {
                            professionInput.setError(getString(R.string.profession_invalid));
                            professionInput.requestFocus();
                        } else {
                            String channel = channelInput.getText().toString();
                            if (TextUtils.isEmpty(channel.trim())) {
                                channelInput.setError(getString(R.string.promoting_channel_null));
                                channelInput.requestFocus();
                            } else if (!Utils.isNickNameWithinLength(channel, 160)) {
                                channelInput.setError(getString(R.string.promoting_channel_invalid));
                                channelInput.requestFocus();
                            } else {
                                submitApply(name, profession, channel);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The form needs no data up front, so nothing loads when the service is ready.
     */
    @Override
    public void onServiceReady() {
    }
    
    private void submitApply(String name, String profession, String channel) {
        // The three form fields are added to the service's user parameters under the keys the
        // server reads.
        final Map<String, String> params = lockerService.buildUserParams();
        params.put("name", name);
        params.put("occupation", profession);
        params.put("promotionChannel", channel);

        ObjectRequest<ResponseApplyPromoting> request = new ObjectRequest<ResponseApplyPromoting>(Request.Method.POST,
                "https://api.example/promotionAdorApply.do", ResponseApplyPromoting.class, new Response.Listener<ResponseApplyPromoting>() {
            @Override
            public void onResponse(ResponseApplyPromoting response) {
                hideLoading();

                // A missing response or result returns after hiding the loading dialog, with no
                // message.
                if (response == null || response.getResult() == null) {
                    return;
                } else {
                    int result = response.getResult();
                    

                    if (result == 0) {
                        // 申请成功
                        if (lockerService != null && lockerService.getLoginUser() != null) {
                            // The status is written even if the view is gone. Navigation back
                            // happens only while the view exists.
                            lockerService.getLoginUser().setTgdsStatus(2);
                            if (isViewCreated()) {
                                navigateBack();
                            }
                        } 

                    } else if (result == 1){
                        // 申请失败
                        if (isViewCreated()) {
                            // A non-empty error from the server is shown as is. Otherwise the
                            // generic service error toast is shown.
                            if (!TextUtils.isEmpty(response.getError())) {
                                showToast(response.getError());
                            } else {
                                showToast(R.string.service_error_try_again_later);
                            }
                        }

                    } else {
                        // Any result code other than 0 or 1 gets the generic service error toast.
                        showToast(R.string.service_error_try_again_later);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the form stays filled, so the user can submit again.
                hideLoading();
                showToast(R.string.service_timeout_try_agin_later);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // Loading appears only when the service accepted the request.
        if (lockerService.sendRequest(request)) {
            showLoading(R.string.submitting, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
