/*
 * About page showing the app icon, label, version name and an HTML description. onCreateView only
 * finds the four views. onServiceReady fills them from the package info read through
 * lockerService, so it relies on the views having been inflated first.
 */
package com.fennelin.locker.fragment.page;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelin.locker.R;
import com.fennelin.locker.base.BaseChildFragment;

/**
 * Html.fromHtml(String), used below, is deprecated on newer platform levels.
 */
@SuppressWarnings("deprecation")
public class PageFragmentAboutUs extends BaseChildFragment {

	public static PageFragmentAboutUs newInstance(Bundle data) {
		PageFragmentAboutUs fragment = new PageFragmentAboutUs();
		fragment.setArguments(data);
		return fragment;
	}

	private ImageView appIcon;
	private TextView appName;
	private TextView appVersion;
	private TextView aboutDesc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_page_about_us,
				null);
		appIcon = (ImageView) contentView.findViewById(R.id.appIconId);
		appName = (TextView) contentView.findViewById(R.id.appNameId);
		appVersion = (TextView) contentView.findViewById(R.id.appVersionId);
		aboutDesc = (TextView) contentView.findViewById(R.id.aboutUsDescId);
		return contentView;
	}

	@Override
	public void onServiceReady() {
		PackageManager packageManager = lockerService.getPackageManager();
		String packageName = lockerService.getPackageName();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					packageName, 0);
			// The icon is a fixed drawable set as the background, not the icon read from package
			// info.
			appIcon.setBackgroundResource(R.drawable.ic_launcher);
			// labelRes is a resource id, so this assumes the manifest label is a string resource
			// rather than a plain string.
			appName.setText(getResources().getString(packageInfo.applicationInfo.labelRes));
			appVersion.setText(packageInfo.versionName);
			String aboutUsStr = getResources().getString(R.string.about_us);
			aboutDesc.setText(Html.fromHtml(aboutUsStr));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
