/*
 * Shows the first step of the home-key setup as an alert with one confirm button, and hands the
 * tap to an OnConfirmListener set by the caller. The confirm button closes the dialog in any case;
 * the listener is told only when one is set.
 */
package com.fennelin.locker.fragment.page;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fennelin.locker.R;

/**
 * 防误触设置第一步：说明接下来要在桌面选择中选本应用，确定后交给 OnConfirmListener。
 */
public class DialogFragmentAvoidHomeStep1 extends DialogFragment {
	/**
	 * Held only in this field, so a dialog the system rebuilds after recreation has no listener
	 * until setOnConfirmListener is called again.
	 */
	private OnConfirmListener onConfirmListener;

	public void setOnConfirmListener(OnConfirmListener listener) {
		onConfirmListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.actionbar_title_init_setting)
				.setMessage(R.string.avoid_home_key_step_2)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onConfirmListener != null) {
							onConfirmListener.onConfirm();
						}
					}
				}).create();
	}

	public interface OnConfirmListener {
		void onConfirm();
	}
}
