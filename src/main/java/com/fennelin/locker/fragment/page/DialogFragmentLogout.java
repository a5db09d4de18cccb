/*
 * A non-cancelable confirmation dialog for logging out; the host activity must be a HomeActivity,
 * which supplies the service. Cancel only closes the dialog. Logout calls the service's logout,
 * closes the dialog, finishes the host activity and records a LOGOUT event.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.locker.HomeActivity;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.service.LockerService;

/**
 * 退出登录.
 */
public class DialogFragmentLogout extends DialogFragment {
	
	private LockerService lockerService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialog);
		setCancelable(false);
		lockerService = ((HomeActivity) getActivity()).getLockerService();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dialog_fragment_logout,
				null);
		initButtons(contentView);

		return contentView;
	}

	private void initButtons(View contentView) {
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getDialog().dismiss();
					}
				});
		contentView.findViewById(R.id.btn_logout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						lockerService.logout();
						getDialog().dismiss();
						getActivity().finish();
						// The event is recorded after finish() and uses the service, not the
						// finishing activity, as its context.
						StatManager.getInstance().recordEvent(lockerService,
								StatManager.EventType.LOGOUT);
					}
				});
	}
}
