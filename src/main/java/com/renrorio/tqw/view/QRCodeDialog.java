package com.renrorio.tqw.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

/** Shows the partner's QR code: the invite link of the signed-in user. */
public class QRCodeDialog extends Dialog {

	public QRCodeDialog(Context context) {
		super(context, R.style.photo_dialog);
		setContentView(R.layout.dialog_qrcode);
		((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(qrcode(inviteLink(context), 400));
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** The link a partner hands out to invite others: the invite address with the user's id. */
	public static String inviteLink(Context context) {
		return context.getString(R.string.url_partner_invite) + "?uid="
				+ SharedPerferenceUtil.getUserInfo(context).getId();
	}

	/** The text as a black-on-white QR code of size x size pixels. */
	public static Bitmap qrcode(String text, int size) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			// For size 400 this is 160,000 ints, and the bitmap takes 640,000 bytes at 4 bytes per
			// pixel.
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Row-major order: pixel (x, y) sits at y * size + x, so (3, 2) is at 803 for
					// size 400.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			// An encoding failure gives null, and the dialog then shows no image.
			return null;
		}
	}
}
