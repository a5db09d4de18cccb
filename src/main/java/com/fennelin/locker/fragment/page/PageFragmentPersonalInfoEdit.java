/*
 * Edits one profile item, chosen by the int editType argument: the display name, a check of the
 * current password that leads to the phone-number page, or a password change. onCreate reads the
 * mode, onStart shows and configures one to three input fields to match it, and onServiceReady
 * fetches the logged-in user and fills in the name. submitUpdate validates the visible fields,
 * adds them to the service's base user parameters and posts them through Volley.
 * handleUpdateResponse then reads the numeric result for the current mode and updates the cached
 * user, navigates, or shows errors. Nothing is sent until both the service and the user are
 * available.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.data.ResponseUpdateUserInfo;
import com.fennelin.locker.data.User;
import com.fennelin.locker.util.Utils;

import java.util.Map;

public class PageFragmentPersonalInfoEdit extends BaseChildFragment {

    /**
     * Passing data through setArguments keeps editType available when the framework recreates the
     * fragment.
     */
    public static PageFragmentPersonalInfoEdit newInstance(Bundle data) {
        PageFragmentPersonalInfoEdit fragment = new PageFragmentPersonalInfoEdit();
        fragment.setArguments(data);
        return fragment;
    }
    private User user;
    private EditText nameOrPasswordField;
    private EditText secondField;
    private EditText thirdField;
    private Button submitButton;
    private int editType = 0;//0  修改用户名，1， 请输入当前密码，2，修改密码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_page_change_user_name, null);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // getInt returns 0 when the key is missing, so a bundle without editType selects name
            // editing.
            editType = getArguments().getInt("editType");
        }
    }

    private void bindViews(View v) {
        nameOrPasswordField = (EditText)v.findViewById(R.id.et_editpage_1);
        secondField = (EditText) v.findViewById(R.id.et_editpage_2);
        thirdField = (EditText) v.findViewById(R.id.et_editpage_3);
        submitButton = (Button) v.findViewById(R.id.btn_editpage_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the service is bound are ignored, because submitUpdate reads its
                // base parameters from lockerService.
                if(lockerService != null) {
                    submitUpdate();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fields are set up again on every start, after bindViews has run in onCreateView. A
        // mode outside 0–2 leaves the layout's default visibility. Each password field is capped
        // at 16 characters by a LengthFilter, and the text-plus-password input type masks what is
        // typed.
        switch (editType) {
            case 0:
                nameOrPasswordField.setVisibility(View.VISIBLE);
                nameOrPasswordField.setHint(R.string.personal_title_name);
                nameOrPasswordField.setSingleLine();
                nameOrPasswordField.setInputType(InputType.TYPE_CLASS_TEXT);
                secondField.setVisibility(View.GONE);
                thirdField.setVisibility(View.GONE);
                break;
            // Mode 1 asks for the current password twice; submitUpdate requires the second field
            // to match the first.
            case 1:
                nameOrPasswordField.setVisibility(View.VISIBLE);
                nameOrPasswordField.setHint(R.string.hint_text_password);
                nameOrPasswordField.setSingleLine();
                nameOrPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});//限制长度
                nameOrPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                secondField.setVisibility(View.VISIBLE);
                secondField.setHint(R.string.hint_text_confim_password);
                secondField.setSingleLine();
                secondField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});//限制长度
                secondField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                thirdField.setVisibility(View.GONE);
                break;
            // Mode 2 uses all three fields, in the order old password, new password, confirmation.
            // submitUpdate checks them in that same order.
            case 2:
                nameOrPasswordField.setVisibility(View.VISIBLE);
                nameOrPasswordField.setHint(R.string.hint_text_old_password);
                nameOrPasswordField.setSingleLine();
                nameOrPasswordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});//限制长度
                nameOrPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                secondField.setVisibility(View.VISIBLE);
                secondField.setHint(R.string.hint_text_new_password);
                secondField.setSingleLine();
                secondField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});//限制长度
                secondField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                thirdField.setVisibility(View.VISIBLE);
                thirdField.setHint(R.string.hint_text_confim_password);
                thirdField.setSingleLine();
                thirdField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});//限制长度
                thirdField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
        }
    }

    @Override
    public void onServiceReady() {
        if(lockerService != null) {
            user = lockerService.getLoginUser();
            // The name is filled in only when the field is still empty, so text the user has
            // already typed survives a later service callback. For example, a field holding "abc"
            // is left alone, while an empty field gets the stored name if it is non-empty.
            if(editType == 0) {
                String name = nameOrPasswordField.getText().toString();
                if(TextUtils.isEmpty(name)) {
                    String userName = user.getName();
                    if(userName != null && userName.length() != 0) {
                        nameOrPasswordField.setText(userName);
                    }
                }
            }
        }
    }

    private void submitUpdate() {
        // user is set only in onServiceReady, so a submit before then sends nothing.
        if(user != null) {
            String url = null;
            String dataType = null;
            String dataValue = null;
            // Each mode adds its own keys on top of the base user parameters. The map is final
            // because the anonymous request's getParams returns this same instance when Volley
            // builds the POST body.
            final Map<String, String> params = lockerService.buildUserParams();
            switch (editType) {
                case 0://用户名
                    String name = nameOrPasswordField.getText().toString();
                    // The blank check trims the text, so "   " is rejected. The untrimmed text is
                    // what gets sent and later stored on the user.
                    if(TextUtils.isEmpty(name.trim())) {
                        nameOrPasswordField.setError(getString(R.string.user_name_null));
                        nameOrPasswordField.requestFocus();
                        return;
                    }else if(!Utils.isNickNameWithinLength(name, 12)) {
                        nameOrPasswordField.setError(getString(R.string.invalid_user_name));
                        nameOrPasswordField.requestFocus();
                        return;
                    }
                    url = "https://service.example/updateUserInfo.do";
                    dataType = "name";
                    dataValue = name;
                    params.put("dataType", dataType);
                    params.put("dataValue", dataValue);
                    break;
                case 1://手机号码
                    String password = nameOrPasswordField.getText().toString();
                    String confirmPw = secondField.getText().toString();
                    // The format check runs before the match check, so a badly formed password is
                    // reported on the first field even when the two entries differ.
                    if(!Utils.isValidPassword(password)) {
                        nameOrPasswordField.setError(getString(R.string.invalid_password));
                        nameOrPasswordField.requestFocus();
                        return;
                    }else if(!password.equals(confirmPw)) {
                        secondField.setError(getString(R.string.confim_password_error));
                        secondField.requestFocus();
                        return;
                    }else {
                        //向服务器请求验证，成功则进入下一个页面
                        params.put("password", password);
                    }
                    // Only the password is added for this mode, with no dataType or dataValue
                    // keys. A result of 0 moves on to the phone-number reset page.
                    url = "https://service.example/changeBindingStepOne.do";
                    break;
                case 2:
                    String oldPw = nameOrPasswordField.getText().toString();
                    String newPw = secondField.getText().toString();
                    String confirmPassword = thirdField.getText().toString();
                    if(!Utils.isValidPassword(oldPw)) {
                        nameOrPasswordField.setError(getString(R.string.invalid_password));
                        nameOrPasswordField.requestFocus();
                        return;
                    }else if(!Utils.isValidPassword(newPw)){
                        secondField.setError(getString(R.string.invalid_password));
                        secondField.requestFocus();
                        return;
                    }else if(!newPw.equals(confirmPassword)){
                        thirdField.setError(getString(R.string.confim_password_error));
                        thirdField.requestFocus();
                        return;
                    }
                    // The old password is sent under the same "password" key that mode 1 uses; the
                    // new one goes under "newPassword".
                    params.put("password", oldPw);
                    params.put("newPassword", newPw);
                    url = "https://service.example/changePassword.do";
                    break;
            }

            // url stays null only when editType is outside 0–2, and then no request is built.
            if(url != null) {
                ObjectRequest<ResponseUpdateUserInfo> request = new ObjectRequest<ResponseUpdateUserInfo>(Request.Method.POST, url, ResponseUpdateUserInfo.class, new Response.Listener<ResponseUpdateUserInfo>() {
                    @Override
                    public void onResponse(ResponseUpdateUserInfo response) {
                        // Loading is hidden before the view check, so the indicator is cleared
                        // even if the page is gone. A null response or result is dropped without
                        // any message.
                        hideLoading();
                        if(!isViewCreated())  return;
                        if(response == null || response.getResult() == null)  {
                            return;
                        }

                        handleUpdateResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        // Failures in mode 1 are not tracked, but every mode shows the same
                        // timeout toast.
                        switch (editType) {
                            case 0:
                                trackEvent(StatManager.EventType.MODIFY_USER_NAME, "请求服务器失败");
                                break;
                            case 2:
                                trackEvent(StatManager.EventType.MODIFY_PW, "请求服务器失败");
                                break;
                        }
                        showToast(R.string.service_timeout_try_agin_later);
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        return params;
                    }
                };
                request.setRetryPolicy(new DefaultRetryPolicy());
                // The loading indicator appears only when the service accepts the request. If the
                // send is rejected, the page stays usable and no callback needs to hide anything.
                if (lockerService.sendRequest(request)) {
                    showLoading(R.string.submitting, false);
                }
            }
        }
    }

    private void handleUpdateResponse(ResponseUpdateUserInfo response) {
        // Result codes are handled per mode. 0 takes the success path in every mode; mode 1 also
        // handles 3 and 6, and mode 2 handles 1 and 5. Any other value falls through to a generic
        // error toast.
        int result = response.getResult().intValue();
        switch (editType) {
            case 0:
                if(result == 0) {
                    trackEvent(StatManager.EventType.MODIFY_USER_NAME, "成功");
                    showToast(R.string.update_user_name_ok);
                    int gain = response.getGain();
                    // A non-zero gain is added to both amount and left, then the user's gain is
                    // reset to 0. For example, amount 100, left 40 and gain 5 become 105 and 45,
                    // and a reward notification for 5 is shown if the service is still present.
                    if(gain != 0) {
                        user.setAmount(user.getAmount() + response.getGain());
                        user.setLeft(user.getLeft() + response.getGain());
                        user.setGain(0);
                        if (lockerService != null) {
                            lockerService.showRewardNotification(response.getGain());
                        }
                    }
                    // The cached user takes the field's current text, which is the submitted name
                    // unless it was edited while the request was in flight.
                    user.setName(nameOrPasswordField.getText().toString());
                    navigateBack();
                }else {
                    showToast(R.string.service_error_try_again_later);
                    trackEvent(StatManager.EventType.MODIFY_USER_NAME, "服务器错误");
                }
                break;
            case 1:
                if(result == 0) {
                    // Success here only opens the next step; the cached user is not changed.
                    openPage(PageType.PAGE_PERSONAL_RESET_PHONE_NUM, null);
                }else if(3 == result) {
                    showToast(R.string.password_error);
                }else if(6 == result) {
                    trackEvent(StatManager.EventType.MODIFY_PHONE_NUM, "更新手机号太频繁");
                    int limit = response.getLimit();
                    // A limit of 0 shows a fixed message. Otherwise the number is put in front of
                    // the string resource, so a limit of 30 shows "30" followed by that text.
                    if(limit == 0) {
                        showToast(R.string.reset_phone_num_too_frequent);
                    }else {
                        showToast(limit + getString(R.string.only_once_durring_));
                    }
                }else {
                    showToast(R.string.service_error_try_again_later);
                }
                break;
            case 2:
                if(result == 0) {
                    trackEvent(StatManager.EventType.MODIFY_PW, "成功");
                    showToast(R.string.update_user_password_ok);
                    navigateBack();
                }else if(1 == result){
                    trackEvent(StatManager.EventType.MODIFY_PW, "服务器错误");
                    showToast(R.string.service_error_try_again_later);
                }else if(5 == result) {
                    // Result 5 puts an error on the old-password field and focuses it, instead of
                    // showing a toast.
                    nameOrPasswordField.setError(getString(R.string.login_password_error));
                    nameOrPasswordField.requestFocus();
                }else {
                    trackEvent(StatManager.EventType.MODIFY_PW, "服务器错误");
                    showToast(R.string.service_error_try_again_later);
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // hideKeyboard is given the first field, which is visible in every mode.
        hideKeyboard(nameOrPasswordField);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
