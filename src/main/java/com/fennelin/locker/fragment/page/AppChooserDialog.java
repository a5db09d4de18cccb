package com.fennelin.locker.fragment.page;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennelin.locker.ad2.HomeLauncherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出其他已安装的桌面，选中后回调其包名与 Activity 类名。
 */
public class AppChooserDialog extends Dialog {
	private LauncherSelectListener listener;

	public AppChooserDialog(Context context, int theme) {
		super(context, theme);
		PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> launchers = new ArrayList<ResolveInfo>();
		List<String> labels = new ArrayList<String>();
		for (ResolveInfo info : HomeLauncherUtils.queryHomeActivities(pm)) {
			if (!info.activityInfo.packageName.equals(context.getPackageName())) {
				launchers.add(info);
				labels.add(String.valueOf(info.loadLabel(pm)));
			}
		}
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					ResolveInfo info = launchers.get(position);
					listener.onLauncherSelected(info.activityInfo.packageName, info.activityInfo.name);
				}
			}
		});
		setContentView(listView);
	}

	public void setListener(LauncherSelectListener listener) {
		this.listener = listener;
	}

	public interface LauncherSelectListener {
		void onLauncherSelected(String pn, String an);
	}
}
