/*
 * A dialog listing share targets for one link: WeChat moments and friends, QQ, Sina Weibo and SMS.
 * The constructor takes the service, the link and a title; a null or empty title is replaced by a
 * default. initViews sets which rows and dividers show. It binds each target to a
 * ShareClickListener whose integer code picks the branch in onClick. Every click closes the dialog
 * before the share is started.
 */
package com.fennelin.locker.fragment.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennelin.locker.R;
import com.fennelin.locker.ad2.TaskRequestSender;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.share.QQShareHelper;
import com.fennelin.locker.share.ShareToSinaActivity;
import com.fennelin.locker.share.WXShareUtil;

/**
 * 邀请好友。
 */
public class DialogFragmentInviteFriends extends DialogFragment {
	private LockerService lockerService;
	private TextView shareTitleView;
	private View footView;
	private TextView friendCircleView;
	private TextView friendView;
	private TextView qrcodeView;
	private TextView qqView;
	private TextView sinaView;
	private TextView smsView;
	private View dividerFriendCircle;
	private View dividerFriend;
	private View dividerShareTitle;
	private View dividerSms;

	private String shareUrl;
	private String adTitle;

	public DialogFragmentInviteFriends(LockerService lockerService,
			String shareUrl, String adTitle) {
		this.lockerService = lockerService;
		this.shareUrl = shareUrl;
		// Null and "" both fall back to the built-in title.
		this.adTitle = (adTitle == null || "".equals(adTitle)) ? "趣闻分享"
				: adTitle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.fragment_page_invite_friends, null);
		initViews(contentView);
		return contentView;
	}

	private void initViews(View contentView) {
		// 分享标题
		shareTitleView = (TextView) contentView.findViewById(R.id.share_title);
		shareTitleView.setVisibility(View.VISIBLE);
		footView = contentView.findViewById(R.id.foot_view);
		footView.setVisibility(View.GONE);
		// 分享朋友圈
		friendCircleView = (TextView) contentView
				.findViewById(R.id.friend_circle);
		// 分享好友
		friendView = (TextView) contentView.findViewById(R.id.friend);

		dividerFriendCircle = contentView
				.findViewById(R.id.divider_friend_circle);
		dividerFriend = contentView.findViewById(R.id.divider_friend);
		// 分享标题下的分割线
		dividerShareTitle = contentView.findViewById(R.id.divider_share_title);
		dividerShareTitle.setVisibility(View.VISIBLE);
		// 直接发短信分享的分割线
		dividerSms = contentView.findViewById(R.id.divider_sms);
		dividerSms.setVisibility(View.GONE);

		// The WeChat rows and their dividers are made visible only when WeChat is installed;
		// otherwise they keep whatever visibility the layout gives them.
		if (WXShareUtil.isWxAppInstalled(getActivity())) {
			friendCircleView.setVisibility(View.VISIBLE);
			friendView.setVisibility(View.VISIBLE);
			dividerFriend.setVisibility(View.VISIBLE);
			dividerFriendCircle.setVisibility(View.VISIBLE);
		}
		// 分享二维码
		qrcodeView = (TextView) contentView.findViewById(R.id.qrcode);
		// The QR code row is always hidden in this dialog.
		qrcodeView.setVisibility(View.GONE);

		// 分享QQ
		qqView = (TextView) contentView.findViewById(R.id.qq);
		// 分享新浪微薄
		sinaView = (TextView) contentView.findViewById(R.id.sina_wibo);
		// 短信分享
		smsView = (TextView) contentView.findViewById(R.id.sms);

		// Codes 0 to 4 match the case labels in ShareClickListener.onClick.
		friendCircleView.setOnClickListener(new ShareClickListener(0));
		friendView.setOnClickListener(new ShareClickListener(1));
		qqView.setOnClickListener(new ShareClickListener(2));
		sinaView.setOnClickListener(new ShareClickListener(3));
		smsView.setOnClickListener(new ShareClickListener(4));
	}

	class ShareClickListener implements View.OnClickListener {
		private int shareType;

		public ShareClickListener(int shareType) {
			this.shareType = shareType;
		}

		@Override
		public void onClick(View view) {
			// Closes the dialog first, then runs the branch chosen by shareType.
			dismiss();
			switch (shareType) {
			case 0:// 朋友圈
				// The third argument, 0 here and 1 in the next case, is the only difference
				// between sharing to moments and sharing to a friend chat.
				WXShareUtil.shareWebpage(lockerService, getActivity(), 0, null,
						shareUrl, adTitle);
				break;
			case 1:// 微信好友
				WXShareUtil.shareWebpage(lockerService, getActivity(), 1, null,
						shareUrl, adTitle);
				break;
			case 2: {// QQ好友
				QQShareHelper.getInstance(getActivity()).shareToQQ(
						lockerService, null, shareUrl, adTitle);

				break;
			}
			case 3:// 新浪微薄
				Intent intent = new Intent(getActivity(),
						ShareToSinaActivity.class);
				// The link and title go under the keys "params" and "adtitle", and shareContent is
				// set true.
				intent.putExtra("params", shareUrl);
				intent.putExtra("adtitle", adTitle);
				intent.putExtra("shareContent", true);
				getActivity().startActivity(intent);
				break;
			case 4: {
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.putExtra(
						"sms_body",
						"【咔咔锁屏】分享推荐："
								+ adTitle
								+ " http://www.lockapp.example/share/static/html/mobile.html?url="
								+ shareUrl);
				it.setType("vnd.android-dir/mms-sms");
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Any failure to start the SMS activity is caught and printed, so the click does
				// not crash.
				try {
					DialogFragmentInviteFriends.this.getActivity()
							.startActivity(it);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Only the SMS branch reports the SHARE task event, and only when a service was
				// passed in.
				if (lockerService != null) {
					lockerService
							.reportEvent(TaskRequestSender.TaskType.SHARE);
				}
				break;
			}

			default:
				break;
			}

		}

	}

}
