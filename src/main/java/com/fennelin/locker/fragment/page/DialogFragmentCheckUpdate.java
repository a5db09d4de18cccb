/*
 * A non-cancelable dialog that checks for a newer app version and, when one exists, starts its
 * download through the locker service. If the arguments carry a download URL, the dialog skips the
 * network and shows the update view at once. Otherwise checkUpdate posts a request, and the reply
 * reaches handleResponse or showError. The state field links those view changes to the single
 * confirm button: onClick reads it to choose between download, retry and dismiss. The host
 * activity must be a HomeActivity, since onCreate casts it to get the service.
 */
package com.fennelin.locker.fragment.page;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.HomeActivity;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.data.Ad;
import com.fennelin.locker.data.ResponseCheckUpdate;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.Utils;

/**
 * 检查版本更新.
 */
public class DialogFragmentCheckUpdate extends DialogFragment {

	private LockerService lockerService;

	private Button confirmButton;
	private Button cancelButton;
	private RelativeLayout updateLayout;
	private RelativeLayout checkingLayout;
	private RelativeLayout noUpdateLayout;
	private TextView tipText;
	/**
	 * Written by the reply handlers and the retry path, and read only by the click handler. While
	 * it is 0, no confirm branch matches, so a press does nothing.
	 */
	private volatile int state = 0; // 0：正在检查版本更新，1：有新版本，2：没有新版本，3：检查出错
	/**
	 * Set before every switch to state 1, either from the server reply or built from the
	 * arguments; the download branch reads its URL and version name.
	 */
	private ResponseCheckUpdate updateInfo;

	public static DialogFragmentCheckUpdate newInstance(Bundle data) {
		DialogFragmentCheckUpdate dialogFragmentCheckUpdate = new DialogFragmentCheckUpdate();
		dialogFragmentCheckUpdate.setArguments(data);
		return dialogFragmentCheckUpdate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialog);
		// The back key and outside touches do not close the dialog; only the buttons dismiss it.
		setCancelable(false);
		lockerService = ((HomeActivity) getActivity())
				.getLockerService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dialog_fragment_check_update, null);
		initViews(contentView);

		return contentView;
	}

	private void initViews(View contentView) {
		confirmButton = (Button) contentView.findViewById(R.id.btn_check_update_do);
		cancelButton = (Button) contentView.findViewById(R.id.btn_check_update_undo);
		updateLayout = (RelativeLayout) contentView.findViewById(R.id.fl_check_update);
		checkingLayout = (RelativeLayout) contentView.findViewById(R.id.fl_check_update_checking);
		noUpdateLayout = (RelativeLayout) contentView.findViewById(R.id.fl_check_update_no_update);
		tipText = (TextView) contentView.findViewById(R.id.update_tip);
		confirmButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		String loadUrl = null;
		if (getArguments() != null) {
			loadUrl = getArguments().getString("loadUrl");
		}
		// A non-null loadUrl skips the network check; versionName is read from the same bundle, so
		// callers pass both keys together.
		if (loadUrl == null) {
			checkingLayout.setVisibility(View.VISIBLE);
			updateLayout.setVisibility(View.INVISIBLE);
			noUpdateLayout.setVisibility(View.INVISIBLE);
			checkUpdate();
		} else {
			updateInfo = new ResponseCheckUpdate();
			updateInfo.setDownloadUrl(loadUrl);
			updateInfo.setVersionName(getArguments().getString("versionName"));
			showUpdateAvailable();
		}
	}

	private void checkUpdate() {
		// Posts with no body parameters; Volley parses the reply into ResponseCheckUpdate and
		// calls one of the two listeners.
		ObjectRequest<ResponseCheckUpdate> registerRequest = new ObjectRequest<ResponseCheckUpdate>(
				Request.Method.POST, "https://api.lockapp.example/getVersionInfo.do", ResponseCheckUpdate.class,
				new Response.Listener<ResponseCheckUpdate>() {

					@Override
					public void onResponse(ResponseCheckUpdate response) {
						// The reply can arrive after the dialog is gone, so views and resources
						// are touched only while the fragment is still attached.
						if (isAdded()) {
							handleResponse(response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (isAdded()) {
							showError();
						}
						// The error is logged even when the dialog has already been removed.
						logError(error);
					}
				});
		lockerService.sendRequest(registerRequest);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_check_update_do) {
				if (state == 1) { // 有新版本
					Ad ad = new Ad();
					ad.setName(getString(R.string.app_name));
					ad.setDurl(updateInfo.getDownloadUrl());
					lockerService.getDownloadManager().startDownload(ad);
					StatManager.getInstance().recordEventWithLabel(
							getActivity(),
							StatManager.EventType.UPDATE_APP,
							updateInfo.getVersionName());
					getDialog().dismiss();
				} else if (state == 3) { // 检查出错，重试
					confirmButton.setVisibility(View.GONE);
					updateLayout.setVisibility(View.GONE);
					checkingLayout.setVisibility(View.VISIBLE);
					state = 0;
					checkUpdate();
				} else if (state == 2) { // 没有新版本
					getDialog().dismiss();
				}
			} else {
				// Every other button (the cancel button) just closes the dialog.
				getDialog().dismiss();
			}
		}
	};

	/**
	 * 处理版本号校验结果.
	 */
	private void handleResponse(ResponseCheckUpdate response) {
		// A result of 0 means success; a null reply or any other result goes to the error view.
		if (response == null || response.getResult() != 0) {
			showError();
		} else {
			updateInfo = response;
			int currentVersion = getCurrentVersionCode();
			// For example, installed 12 and server 13 shows the update, while server 12 shows "no
			// update". If the installed code cannot be read it is 0, so any positive server code
			// offers an update.
			if (currentVersion < response.getVersionCode()) {
				showUpdateAvailable();
			} else {
				// 显示没有更新
				checkingLayout.setVisibility(View.GONE);
				updateLayout.setVisibility(View.GONE);
				// In the no-update view only the confirm button is left, and in state 2 it simply
				// dismisses.
				cancelButton.setVisibility(View.GONE);
				state = 2;
				noUpdateLayout.setVisibility(View.VISIBLE);
				confirmButton.setVisibility(View.VISIBLE);
				confirmButton.setText(getResources().getString(R.string.confirm));
			}
		}
	}

	/**
	 * 显示错误信息.
	 */
	private void showError() {
		state = 3;
		checkingLayout.setVisibility(View.GONE);
		updateLayout.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.VISIBLE);
		// Copies the button's current layout into LinearLayout params, so the button's parent is
		// taken to be a LinearLayout; weight 1 plus a 12 dp left margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(confirmButton.getLayoutParams());
		lp.leftMargin = Utils.dipToPx(Utils.getScreenDensity(getActivity()), 12);
		lp.weight = 1;
		confirmButton.setLayoutParams(lp);
		tipText.setText(getString(R.string.app_update_check_error));
		confirmButton.setText(getResources().getString(R.string.retry));
	}

	/**
	 * 显示可以更新版本.
	 */
	private void showUpdateAvailable() {
		noUpdateLayout.setVisibility(View.GONE);
		checkingLayout.setVisibility(View.GONE);
		state = 1;
		updateLayout.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(confirmButton.getLayoutParams());
		// Same layout change as the error view but with a 17 dp left margin.
		lp.leftMargin = Utils.dipToPx(Utils.getScreenDensity(getActivity()), 17);
		lp.weight = 1;
		confirmButton.setLayoutParams(lp);
		confirmButton.setText(getResources().getString(R.string.update));
	}

	private void logError(VolleyError error) {
		Logger.verboseWithThrowable("DialogFragmentCheckUpdate", error, "Check app update");
	}

	private int getCurrentVersionCode() {
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		return versionCode;
	}
}
