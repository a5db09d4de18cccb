/*
 * Encodes the download URL of an invite as a QR code and shows it in an ImageView as a square
 * black-and-white bitmap.
 */
package com.fennelin.locker.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.fennelin.locker.data.ResponseInviteParam;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 把邀请下载地址画成二维码放入 ImageView。
 */
public class QrCodeLoader {
	private final Activity activity;
	private final ResponseInviteParam inviteParam;

	public QrCodeLoader(Activity activity, ResponseInviteParam inviteParam) {
		this.activity = activity;
		this.inviteParam = inviteParam;
	}

	public void load(ImageView imageView) {
		// Without an invite or a URL the image view is left untouched.
		if (inviteParam == null || inviteParam.getDownload_url() == null) {
			return;
		}
		// The side length in pixels comes from Utils.scaleWidth for 400 and is used for both the
		// code matrix and the bitmap.
		int size = Utils.scaleWidth(activity, 400);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(inviteParam.getDownload_url(), BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Pixels are filled row by row: with size 3, the module at x 2, y 1 lands at
					// index 5.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			imageView.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
		} catch (WriterException e) {
			// If encoding fails, the error is only logged and the image view keeps its previous
			// content.
			Logger.verboseWithThrowable("QrCodeLoader", e, "encode qr code");
		}
	}
}
