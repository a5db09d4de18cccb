/*
 * A plain dialog, built in code with the given theme, that shows a progress spinner beside one
 * line of text.
 */
package com.fennelin.locker.fragment.page;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求进行中的进度对话框：转圈与一行提示文字。
 */
public class NetProcessDialog extends Dialog {
	/**
	 * The only text view; setMessage replaces its text before or after the dialog is shown.
	 */
	private final TextView messageView;

	public NetProcessDialog(Context context, int theme) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		// The default horizontal orientation puts the spinner to the left of the message.
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		layout.addView(messageView);
		setContentView(layout);
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}
}
