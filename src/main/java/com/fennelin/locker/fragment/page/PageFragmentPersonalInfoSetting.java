/*
 * Shows the logged-in user's profile settings and lets the user change gender and birthday in
 * place, while the name, phone number and password rows open a shared edit page that is told which
 * field to edit. onServiceReady loads the login user into currentUser, and updateViews fills the
 * rows from it. A radio change or a picked date goes through sendUpdateRequest as a POST. On
 * success, onUpdateResult writes the new value into currentUser and redraws the row. On failure,
 * refreshGenderView or refreshBirthdayView redraws from the unchanged currentUser, which puts the
 * old value back on screen. The promoting row opens the detail page or an intro activity,
 * depending on the user's promoting status.
 */
package com.fennelin.locker.fragment.page;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.PromotingViewActivity;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.SettingsStore;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.data.ResponseUpdateUserInfo;
import com.fennelin.locker.data.User;
import com.fennelin.locker.util.DateUtils;
import com.fennelin.util.datepicker.DatePickerDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PageFragmentPersonalInfoSetting extends BaseChildFragment {

    /**
     * Row containers and their value labels. They are looked up once in initViews, and updateViews
     * and the refresh methods write to them.
     */
    private View topInfoItem, nameItem, birthdayItem, phoneNumItem, changePasswordItem, logoutItem;
    private TextView topInfoText, nameText, birthdayText, phoneNumText;

    private RadioButton maleButton, femaleButton;
    private RadioGroup genderGroup;

    /**
     * The login user from the service. It stays null until onServiceReady supplies one.
     * onServiceReady, onHiddenChanged, the promoting click and refreshPromotingStatus check it for
     * null before using it.
     */
    private User currentUser;

    private View inviteCodeItem;
    private TextView inviteCodeText;

    /**
     * True while the "new function" badge is drawn on the promoting row. The first tap on that row
     * clears it after marking the guide done, so the guide is marked done only once per flag set.
     */
    private boolean showPromotingNew;
    private TextView promotingText;
    private View promotingItem;

    /**
     * Creates the fragment with the given bundle attached as its arguments.
     */
    public static PageFragmentPersonalInfoSetting newInstance(Bundle bundle) {
        PageFragmentPersonalInfoSetting instance = new PageFragmentPersonalInfoSetting();
        instance.setArguments(bundle);
        return instance;
    }

    public PageFragmentPersonalInfoSetting() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without a parent, so any layout params on the layout's root
        // element are not applied.
        View rootView = inflater.inflate(R.layout.fragment_page_personal_info_setting, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        topInfoItem = rootView.findViewById(R.id.personal_item_top);
        nameItem = rootView.findViewById(R.id.personal_item_name);
        birthdayItem = rootView.findViewById(R.id.personal_item_birthday);
        phoneNumItem = rootView.findViewById(R.id.personal_item_phone_num);
        inviteCodeItem = rootView.findViewById(R.id.personal_item_invite_code);
        promotingItem = rootView.findViewById(R.id.personal_item_promoting);
        changePasswordItem = rootView.findViewById(R.id.personal_item_change_password);
        logoutItem = rootView.findViewById(R.id.personal_item_logout);

        genderGroup = (RadioGroup) rootView.findViewById(R.id.rg_personal_gender);
        maleButton = (RadioButton) rootView.findViewById(R.id.rb_personal_gender_male);
        femaleButton = (RadioButton) rootView.findViewById(R.id.rb_personal_gender_female);

        topInfoText = (TextView) rootView.findViewById(R.id.tv_personal_top_info);
        nameText = (TextView) rootView.findViewById(R.id.tv_personal_name);
        birthdayText = (TextView) rootView.findViewById(R.id.tv_personal_birthday);
        phoneNumText = (TextView) rootView.findViewById(R.id.tv_personal_phone_num);
        inviteCodeText = (TextView) rootView.findViewById(R.id.tv_personal_invite_code);
        promotingText = (TextView) rootView.findViewById(R.id.tv_personal_promoting);

        // Before the first guide is done, the promoting label gets a "new" icon on the left and an
        // arrow on the right. The 10-pixel left padding keeps the icon off the edge. Otherwise
        // padding is zero and the label keeps whatever drawables the layout declares.
        if (SettingsStore.getInstance(getActivity()).isFirstGuide()) {

            Drawable newDrawable = getResources().getDrawable(R.drawable.icon_new_function);
            Drawable arrowDrawable = getResources().getDrawable(R.drawable.personal_item_arrow_right);
            promotingText.setPadding(10, 0, 0, 0);
            promotingText.setCompoundDrawablesWithIntrinsicBounds(newDrawable, null, arrowDrawable, null);
            showPromotingNew = true;
        } else {
            promotingText.setPadding(0,0,0,0);
            showPromotingNew = false;
        }



        // Hidden until updateViews finds a positive gain for the user.
        topInfoItem.setVisibility(View.GONE);
        nameItem.setOnClickListener(itemClickListener);
        birthdayItem.setOnClickListener(itemClickListener);
        // Six rows share one listener, which switches on the view id. The invite code row gets no
        // click handling.
        phoneNumItem.setOnClickListener(itemClickListener); 
        changePasswordItem.setOnClickListener(itemClickListener);
        logoutItem.setOnClickListener(itemClickListener);

        promotingItem.setOnClickListener(itemClickListener);

        // This listener also fires when refreshGenderView checks a button from code. Comparing
        // with the stored sex stops that from sending a request. For example, with sex 2 stored,
        // the refresh checks female and the listener sees 2 == 2, so nothing is sent. A user tap
        // on male sees 2 != 1 and calls updateGender(1). Unchecking both buttons matches neither
        // branch.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_personal_gender_male) {
                    if (currentUser.getSex() == null || currentUser.getSex() != 1) {
                        updateGender(1);
                    }
                } else if (checkedId == R.id.rb_personal_gender_female) {
                    if (currentUser.getSex() == null || currentUser.getSex() != 2) {
                        updateGender(2);
                    }
                }
            }
        });
    }

    @Override
    public void onServiceReady() {
        currentUser = lockerService.getLoginUser();
        if (currentUser != null) {
            updateViews();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the page is shown again, it redraws from currentUser so that changes made to that
        // object while hidden become visible.
        if (!hidden && currentUser != null) {
            updateViews();
        }
    }

    private void updateViews() {
        // A positive gain is formatted into the top tip as a string and rendered as HTML. For
        // example, a gain of 20 substitutes "20" into personal_top_info.
        if (currentUser.getGain() > 0) {
            topInfoItem.setVisibility(View.VISIBLE);
            String tip = String.format(getString(R.string.personal_top_info), currentUser.getGain() + "");
            topInfoText.setText(Html.fromHtml(tip));
        } else {
            topInfoItem.setVisibility(View.GONE);
        }
        nameText.setText(currentUser.getName());
        phoneNumText.setText(currentUser.getAccount());

        // The invite code row appears only when the code is non-empty.
        if(!TextUtils.isEmpty(currentUser.getInvitationCode())) {
            inviteCodeItem.setVisibility(View.VISIBLE);
            inviteCodeText.setText(String.valueOf(currentUser.getInvitationCode()));
        } else {
            inviteCodeItem.setVisibility(View.GONE);
        }

        // promotingText
        refreshPromotingStatus();

        // Gender and birthday are drawn last, through the same methods that revert them after a
        // failed update.
        refreshGenderView();
        refreshBirthdayView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 256 is the request code used when the promoting intro activity is started. Only a result
        // code of 512 from it opens the promoting edit page; other results are ignored.
        if (requestCode == 256) {
            if (resultCode == 512) {
                openPage(PageType.PAGE_PERSONAL_PROMOTIONG_EDIT, null);
            }

        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stays null for rows that do not open the edit page.
            Bundle arguments = null;
            switch (v.getId()) {
                case R.id.personal_item_name:
                    arguments = new Bundle();
                    // editType 0 edits the name, 1 the phone number and 2 the password. Each case
                    // writes titleResId on the shared PAGE_PERSONAL_EDIT value before opening it,
                    // so the title is set per open rather than fixed.
                    arguments.putInt("editType", 0);
                    PageType.PAGE_PERSONAL_EDIT.titleResId = R.string.actionbar_title_change_user_name;
                    openPage(PageType.PAGE_PERSONAL_EDIT, arguments);
                    break;

                case R.id.personal_item_birthday:
                    showBirthdayPicker();
                    break;

                case R.id.personal_item_phone_num:
                    arguments = new Bundle();
                    arguments.putInt("editType", 1);
                    PageType.PAGE_PERSONAL_EDIT.titleResId = R.string.actionbar_title_reset_phone_num_1;
                    openPage(PageType.PAGE_PERSONAL_EDIT, arguments);
                    break;

                case R.id.personal_item_change_password:
                    arguments = new Bundle();
                    arguments.putInt("editType", 2);
                    PageType.PAGE_PERSONAL_EDIT.titleResId = R.string.actionbar_title_change_password;
                    openPage(PageType.PAGE_PERSONAL_EDIT, arguments);
                    break;

                case R.id.personal_item_promoting:

                    // Status 3 opens the promoting detail page. Any other status starts the intro
                    // activity with the status as an extra, and its result returns through
                    // onActivityResult with request code 256.
                    if (currentUser != null) {
                        if (currentUser.getTgdsStatus() == 3) {
                            // go to promoting detail
                            openPage(PageType.PAGE_PERSONAL_PROMOTIONG_DETAIL, null);
                        } else {
                            // show intro activity 

                            Intent intent = new Intent(getActivity(), PromotingViewActivity.class);
                            intent.putExtra("promoting_state", currentUser.getTgdsStatus());
                            getActivity().startActivityForResult(intent, 256);

                            if (showPromotingNew) {
                                // 标记
                                SettingsStore.getInstance(getActivity()).markFirstGuideDone();
                                showPromotingNew = false;
                            }
                        }
                    }
                    break;

                case R.id.personal_item_logout:
                    // Logout is offered only once the service is available.
                    if (lockerService != null) {
                        showLogoutDialog();
                    }
                    break;
            }
        }
    };

    private void showLogoutDialog() {
        DialogFragmentLogout logoutDialog = new DialogFragmentLogout();
        logoutDialog.show(getChildFragmentManager(), "logout");
    }

    private void showBirthdayPicker() {
        // These defaults are used when no birthdate is stored, meaning a value of 0. The month
        // follows Calendar's zero-based numbering, as does the stored-date branch below, so 6 here
        // is the same convention as Calendar.MONTH.
        Calendar instance = Calendar.getInstance();
        int year = 1995;
        int month = 6;
        int day = 5;

        if (currentUser != null && currentUser.getBirthdate() != 0) {
            instance.setTimeInMillis(currentUser.getBirthdate());
            year = instance.get(Calendar.YEAR);
            month = instance.get(Calendar.MONTH);
            day = instance.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(getActivity());
        DatePickerDialog dialog = builder.create(year, month, day, new DatePickerDialog.Builder.OnDateSetListener() {

            @Override
            public void onDateSet(String date) {
                // The label is updated before the request because onUpdateResult later reads the
                // date back from birthdayText. A failed request redraws the label from
                // currentUser.
                birthdayText.setText(date);
                // The picker's "yyyy-MM-dd" text is parsed to milliseconds before it is sent.
                updateBirthdate(DateUtils.parseDate(date, "yyyy-MM-dd"));
            }
        });
        dialog.show();
    }

    /**
     * Gender codes are 1 for male and 2 for female, matching the checks in the radio listener and
     * refreshGenderView.
     */
    private void updateGender(int gender) {
        sendUpdateRequest(0, gender);
    }

    private void updateBirthdate(long birthdate) {
        sendUpdateRequest(1, birthdate);
    }

    /**
     * Type 0 sends dataType "sex" and type 1 sends "birthdate". Any other type returns before
     * anything is built. The value is sent as text, so gender 1 becomes "1" and a birthdate
     * becomes its millisecond count. The final params map is what getParams returns as the form
     * body. Without the service, nothing is sent and nothing is redrawn.
     */
    private void sendUpdateRequest(final int type, Object value) {
        if (lockerService != null) {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("userId", lockerService.getLoginUserId());
            params.put("tokenId", lockerService.getTokenId());

            if (type == 0) {
                params.put("dataType", "sex");
            } else if (type == 1) {
                params.put("dataType", "birthdate");
            } else {
                return;
            }

            params.put("dataValue", String.valueOf(value));

            ObjectRequest<ResponseUpdateUserInfo> request = new ObjectRequest<ResponseUpdateUserInfo>(
                    com.android.volley.Request.Method.POST,
                    "https://api.example/updateUserInfo.do",
                    ResponseUpdateUserInfo.class, new Response.Listener<ResponseUpdateUserInfo>() {

                @Override
                public void onResponse(ResponseUpdateUserInfo response) {
                    hideLoading();

                    // A missing response or result ends here without redrawing, so the row keeps
                    // the user's selection.
                    if (response == null || response.getResult() == null) {
                        return;
                    }

                    Log.e("Test", topInfoItem.toString());
                    // A non-zero gain is credited to both amount and left, and gain is reset to 0
                    // so updateViews will not show the tip again. For example, amount 100, left 40
                    // and gain 20 become 120, 60 and 0.
                    if (response.getGain() != 0) { //金币获得
                        currentUser.setAmount(currentUser.getAmount() + response.getGain());
                        currentUser.setLeft(currentUser.getLeft() + response.getGain());
                        currentUser.setGain(0);
                        if (topInfoItem != null) {
                            topInfoItem.setVisibility(View.GONE);
                        }

                        if (lockerService != null) {
                            lockerService.showRewardNotification(response.getGain());
                        }
                    }

                    // The field result is handled after any reward is applied.
                    onUpdateResult(type, response.getResult());
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    // Type 0 redraws gender and every other type redraws birthday, both from the
                    // unchanged currentUser, which reverts the user's pick.
                    if (type == 0) {
                        trackEvent(StatManager.EventType.MODIFY_GENDER, "请求服务器失败");
                        refreshGenderView();
                    } else {
                        trackEvent(StatManager.EventType.MODIFY_BIRTHDAY, "请求服务器失败");
                        refreshBirthdayView();
                    }

                    showToast(R.string.service_timeout_try_agin_later);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    return params;
                }
            };

            // The loading dialog appears only if the service accepted the request. If it did not,
            // the row is reverted at once.
            if (lockerService.sendRequest(request)) {
                showLoading(R.string.submitting, true);
            } else {
                if (type == 0) {
                    refreshGenderView();
                } else {
                    refreshBirthdayView();
                }
            }
        }
    }

    /**
     * A result of 0 means success. For gender, the stored value comes from the button checked now
     * rather than from the requested code, and any checked id other than male stores 2. For
     * birthday, the date is read back from the label that onDateSet wrote.
     */
    private void onUpdateResult(int type, int result) {
        if (type == 0) {
            if (result == 0) {
                showToast(R.string.update_sex_ok);
                if (genderGroup.getCheckedRadioButtonId() == R.id.rb_personal_gender_male) {
                    currentUser.setSex(1);
                    trackEvent(StatManager.EventType.MODIFY_GENDER, "男");
                } else {
                    currentUser.setSex(2);
                    trackEvent(StatManager.EventType.MODIFY_GENDER, "女");
                }
            } else {
                trackEvent(StatManager.EventType.MODIFY_GENDER, "服务器错误");
                showToast(R.string.service_error_try_again_later);
            }

            refreshGenderView();
        } else if (type == 1) {
            if (result == 0) {
                showToast(R.string.update_birthdate_ok);
                String birthdate = birthdayText.getText().toString();
                trackEvent(StatManager.EventType.MODIFY_BIRTHDAY, birthdate);
                currentUser.setBirthdate(DateUtils.parseDate(birthdate, "yyyy-MM-dd"));
            } else {
                trackEvent(StatManager.EventType.MODIFY_BIRTHDAY, "服务器错误");
                showToast(R.string.service_error_try_again_later);
            }

            refreshBirthdayView();
        }
    }

    /**
     * Sex 1 checks male, any other non-null value checks female, and null clears both. Nothing is
     * drawn until the view exists.
     */
    private void refreshGenderView() {
        if (isViewCreated()) {
            if (currentUser.getSex() != null) {
                if (currentUser.getSex() == 1) {
                    maleButton.setChecked(true);
                } else {
                    femaleButton.setChecked(true);
                }
            } else {
                maleButton.setChecked(false);
                femaleButton.setChecked(false);
            }
        }
    }

    /**
     * Status 1 or -1 shows the none text, 3 shows available, 2 under review and 4 review failed.
     * Any other value leaves the label as it was.
     */
    private void refreshPromotingStatus() {
        if (currentUser != null && promotingText != null) {
            if (currentUser.getTgdsStatus() == 1 || currentUser.getTgdsStatus() == -1) { // 未申请或者不成功
                promotingText.setText(R.string.promoting_none);
            } else if (currentUser.getTgdsStatus() == 3) { // 可用
                promotingText.setText(R.string.promoting_ok);
            } else if (currentUser.getTgdsStatus() == 2) { // 审核中
                promotingText.setText(R.string.promoting_review);
            } else if (currentUser.getTgdsStatus() == 4){ // 审核未通过
                promotingText.setText(R.string.promoting_review_fail);
            }
        }
    }

    /**
     * The stored birthdate in milliseconds is shown in the same "yyyy-MM-dd" form that the picker
     * produces.
     */
    private void refreshBirthdayView() {
        if (isViewCreated()) {
            birthdayText.setText(DateUtils.formatDateMillis(currentUser.getBirthdate(), "yyyy-MM-dd"));
        }
    }
}
