/*
 * A non-cancelable dialog that shows a QR code image for the invite parameters passed to its
 * constructor. The close icon is its only way out. The image is loaded as soon as the view is
 * inflated. QrCodeLoader does the loading, given the activity, the parameters and the target
 * ImageView.
 */
package com.fennelin.locker.fragment.page;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennelin.locker.R;
import com.fennelin.locker.data.ResponseInviteParam;
import com.fennelin.locker.util.QrCodeLoader;

/**
 * 二维码对话框.
 */
public class DialogFragmentQrCode extends DialogFragment {
	
	private ResponseInviteParam inviteParam;
	
	private ImageView qrcodeImage;
	private ImageView closeButton;
	
	public DialogFragmentQrCode(ResponseInviteParam inviteParam) {
		this.inviteParam = inviteParam;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialog);
		// The back key and outside touches do not close it; only the close icon does.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.dialog_fragment_qrcode, null);
		initViews(contentView);
		
		return contentView;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	private void initViews(View contentView) {
		qrcodeImage = (ImageView)contentView.findViewById(R.id.iv_qrcode);
		closeButton = (ImageView)contentView.findViewById(R.id.qrcode_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Loading starts here, during onCreateView, so the target ImageView must already have been
		// found above.
		new QrCodeLoader(getActivity(), inviteParam).load(qrcodeImage);
	}
}
