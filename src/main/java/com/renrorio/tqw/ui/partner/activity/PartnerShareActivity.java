/*
 * Shows the link from QRCodeDialog.inviteLink either as an image made by QRCodeDialog.qrcode or as
 * text. Both views exist in the layout; the chosen branch fills one and sets the other to GONE.
 * The link is computed once, before either branch, and only the back button is wired.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.view.QRCodeDialog;

/** Invites partners with the user's invite link: "type" 0 shows it as a QR code, 1 as the link itself. */
public class PartnerShareActivity extends StsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.partner_share);
		String link = QRCodeDialog.inviteLink(this);
		ImageView iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		// In link mode the link text goes into the view with id tv_tips.
		TextView tv_link = (TextView) findViewById(R.id.tv_tips);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// A missing type defaults to 0, so the QR view is the default; any non-zero value shows
		// the link text instead.
		if (getIntent().getIntExtra("type", 0) == 0) {
			tv_title.setText("二维码邀请");
			iv_qrcode.setImageBitmap(QRCodeDialog.qrcode(link, 400));
			tv_link.setVisibility(View.GONE);
		} else {
			tv_title.setText("链接邀请");
			tv_link.setText(link);
			iv_qrcode.setVisibility(View.GONE);
		}
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
