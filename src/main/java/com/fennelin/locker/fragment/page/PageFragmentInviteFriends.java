/*
 * Lets the user invite friends through WeChat moments, WeChat contacts, QQ, Sina Weibo, SMS or a
 * QR code. When lockerService is ready, onServiceReady fetches the invitation parameters with the
 * user's id and token and keeps them in inviteParam. Each share view gets a ShareClickListener
 * whose number picks the channel; the listener tracks the event and passes inviteParam to the
 * matching share helper or activity. The SMS and QR code choices need non-empty invitation text,
 * while the other choices pass inviteParam as it is.
 */
package com.fennelin.locker.fragment.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.StatManager.EventType;
import com.fennelin.locker.ad2.TaskRequestSender.TaskType;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.data.ResponseInviteParam;
import com.fennelin.locker.data.ResponseLogin;
import com.fennelin.locker.share.QQShareHelper;
import com.fennelin.locker.share.ShareToSinaActivity;
import com.fennelin.locker.share.WXShareUtil;

import java.util.HashMap;
import java.util.Map;

public class PageFragmentInviteFriends extends BaseChildFragment {

	private TextView friendCircleView;
	private TextView friendView;
	private TextView qqView;
	private TextView sinaView;
	private TextView smsView;
	private TextView qrcodeView;

	private ResponseInviteParam inviteParam;
	/**
	 * Set once a fetch completes, on success or on error, so later onServiceReady calls send no
	 * new request. A response that is ignored or has a non-zero result leaves it false.
	 */
	private boolean inviteFetched = false;

	public static PageFragmentInviteFriends newInstance(Bundle data) {
		PageFragmentInviteFriends fragment = new PageFragmentInviteFriends();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_page_invite_friends, null);
		initViews(contentView);
		return contentView;
	}

	private void initViews(View contentView) {

		friendCircleView = (TextView) contentView.findViewById(R.id.friend_circle);
		friendView = (TextView) contentView.findViewById(R.id.friend);
		qqView = (TextView) contentView.findViewById(R.id.qq);
		sinaView = (TextView) contentView.findViewById(R.id.sina_wibo);
		smsView = (TextView) contentView.findViewById(R.id.sms);
		qrcodeView = (TextView) contentView.findViewById(R.id.qrcode);

		// 如果没有安装微信就不显示微信相关选项
		if (WXShareUtil.isWxAppInstalled(getActivity())) {
			friendCircleView.setVisibility(View.VISIBLE);
			friendView.setVisibility(View.VISIBLE);
		}

		// These numbers select the channel in ShareClickListener.onClick: 0 WeChat moments, 1
		// WeChat contacts, 2 QQ, 3 Sina Weibo, 4 SMS, 5 QR code.
		friendCircleView.setOnClickListener(new ShareClickListener(0));
		friendView.setOnClickListener(new ShareClickListener(1));
		qqView.setOnClickListener(new ShareClickListener(2));
		sinaView.setOnClickListener(new ShareClickListener(3));
		smsView.setOnClickListener(new ShareClickListener(4));
		qrcodeView.setOnClickListener(new ShareClickListener(5));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onServiceReady() {
		Map<String, String> params = new HashMap<String, String>();
		ResponseLogin loginInfo = lockerService.getLoginResponse();
		// Without login data there is no id or token to send, so no request is made.
		if (loginInfo == null)
			return;
		params.put("userId", loginInfo.getUser().getUserId());
		params.put("tokenId", loginInfo.getTokenId());

		ObjectRequest<ResponseInviteParam> inviteRequest = new ObjectRequest<ResponseInviteParam>(Request.Method.POST, "https://api.example/getInvitationCode.do", ResponseInviteParam.class,
				new Response.Listener<ResponseInviteParam>() {

					@Override
					public void onResponse(ResponseInviteParam response) {
						// The loading indicator is hidden before the view check, so it is
						// dismissed even when the result is then ignored.
						hideLoading();
						if (!isViewCreated()) {
							return;
						}
						// A non-zero result keeps inviteParam unchanged and inviteFetched false,
						// so the next onServiceReady sends the request again.
						if (response == null || response.getResult() != 0) {
							return;
						}
						inviteParam = response;
						inviteFetched = true;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						// An error also marks the fetch as done, so no retry follows and
						// inviteParam may stay null.
						inviteFetched = true;
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};

		// The request is built on every call but sent only while no fetch has completed.
		if (!inviteFetched) {
			boolean send = lockerService.sendRequest(inviteRequest);
			if (send) {
				showLoading(R.string.geting_invite_code, false);
			}
		}

	}

	class ShareClickListener implements View.OnClickListener {

		/**
		 * Channel number from 0 to 5, set by initViews.
		 */
		private int shareType;

		public ShareClickListener(int flag) {
			this.shareType = flag;
		}

		@Override
		public void onClick(View v) {
			switch (shareType) {
			// 微信朋友圈
			case 0:
				trackEvent(EventType.INVITE_FRIENDS, "微信朋友圈");
				// shareWebpage receives 0 here and 1 for contacts below. inviteParam is passed
				// even if no fetch has succeeded yet.
				WXShareUtil.shareWebpage(lockerService, getActivity(), 0, inviteParam, "", "");
				break;
			// 微信好友
			case 1:
				trackEvent(EventType.INVITE_FRIENDS, "微信好友");
				WXShareUtil.shareWebpage(lockerService, getActivity(), 1, inviteParam, "", "");
				break;
			// QQ
			case 2:
				trackEvent(EventType.INVITE_FRIENDS, "QQ");
				QQShareHelper.getInstance(getActivity()).shareToQQ(lockerService, inviteParam, "", "");
				break;

			// 新浪微博
			case 3:
				trackEvent(EventType.INVITE_FRIENDS, "新浪微博");
				// The parameters travel to ShareToSinaActivity as the "params" extra.
				Intent intent = new Intent(getActivity(), ShareToSinaActivity.class);
				intent.putExtra("params", inviteParam);
				getActivity().startActivity(intent);
				break;

			// 短信
			case 4:
				// Without invitation text the click does nothing and no event is tracked.
				if (inviteParam != null && !TextUtils.isEmpty(inviteParam.getInvitation())) {

					Uri smsToUri = Uri.parse("smsto:");
					Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
					sendIntent.putExtra("sms_body", inviteParam.getInvitation());
					sendIntent.setType("vnd.android-dir/mms-sms");
					sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// If starting the SMS screen throws, the stack trace is printed and neither
					// the event nor the share report is sent; both happen only after a successful
					// start.
					try {
						getActivity().startActivity(sendIntent);
						trackEvent(EventType.INVITE_FRIENDS, "短信");
						if (lockerService != null) {
							lockerService.reportEvent(TaskType.SHARE);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				break;
			// 二维码
			case 5:
				if (inviteParam != null && !TextUtils.isEmpty(inviteParam.getInvitation())) {

					// The dialog is built from inviteParam and shown with an empty tag; like the
					// SMS choice, it needs invitation text first.
					DialogFragmentQrCode fragmentQrCode = new DialogFragmentQrCode(inviteParam);

					fragmentQrCode.show(getFragmentManager(), "");
					trackEvent(EventType.INVITE_FRIENDS, "二维码");
				}
				break;
			}

		}
	}

}
