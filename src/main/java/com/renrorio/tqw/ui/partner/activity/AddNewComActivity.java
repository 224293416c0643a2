/*
 * A form for a company record: name, phone, contact and detail address typed in, plus industry and
 * area taken from picker activities. indus_id, province, city and country are written only by the
 * prefill in onCreate and by onActivityResult, and submit reads them. submit checks the required
 * fields and connectivity before calling PartnerApi. The handler closes the progress dialog and,
 * on what 5, sets the result and finishes.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.ui.SelectAddressActivity;
import com.renrorio.tqw.ui.SelectIndustryActivity;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.bean.Protected;
import com.renrorio.tqw.utils.NetworkUtil;

/**
 * Adds a new company to the protection library, or, with the extra "object" (a Protected that
 * failed review), sends it again corrected. The industry and the address come from the app's
 * pickers. Result 100 tells ProtectBusinessActivity to reload.
 */
public class AddNewComActivity extends StsActivity implements View.OnClickListener {

	/**
	 * These request codes let onActivityResult tell the industry picker and the address picker
	 * apart.
	 */
	private static final int REQUEST_INDUSTRY = 1;
	private static final int REQUEST_ADDRESS = 2;

	private EditText et_name, et_phone, et_con_name, et_address_detail;
	private TextView tv_trade, tv_area;
	/**
	 * These start as empty strings, not null, so submit's isEmpty checks and the API call work
	 * before any picker returns; eid stays empty unless an "object" extra was given.
	 */
	private String eid = "", indus_id = "", province = "", city = "", country = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_com);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_con_name = (EditText) findViewById(R.id.et_con_name);
		et_address_detail = (EditText) findViewById(R.id.et_address_detail);
		tv_trade = (TextView) findViewById(R.id.tv_trade);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_trade.setOnClickListener(this);
		tv_area.setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_btn_submit).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("添加新企业");
		// getSerializableExtra returns null when there is no "object" extra, and the form then
		// starts blank.
		Protected p = (Protected) getIntent().getSerializableExtra("object");
		if (p != null) {
			eid = p.getEnterprise_id();
			indus_id = p.getIndus_id();
			province = p.getProvince();
			city = p.getCity();
			country = p.getCountry();
			et_name.setText(p.getName());
			et_phone.setText(p.getTel());
			et_con_name.setText(p.getContact());
			et_address_detail.setText(p.getDetail());
			tv_trade.setText(p.getIndus_name());
			// The area label joins the three parts with no separator.
			tv_area.setText(province + city + country);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_trade:
			startActivityForResult(new Intent(this, SelectIndustryActivity.class), REQUEST_INDUSTRY);
			break;
		case R.id.tv_area:
			// The picked address comes back through onActivityResult under REQUEST_ADDRESS.
			startActivityForResult(new Intent(this, SelectAddressActivity.class).putExtra("from", 10), REQUEST_ADDRESS);
			break;
		case R.id.tv_btn_submit:
			submit();
			break;
		}
	}

	private void submit() {
		String name = et_name.getText().toString().trim();
		String tel = et_phone.getText().toString().trim();
		String contacts = et_con_name.getText().toString().trim();
		String detail = et_address_detail.getText().toString().trim();
		// Text fields are trimmed first, so a field of only spaces counts as empty; of the area
		// parts only province is required, and city and country may be blank.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(contacts)
				|| TextUtils.isEmpty(indus_id) || TextUtils.isEmpty(province) || TextUtils.isEmpty(detail)) {
			showToast("请填写完整的企业信息");
		} else if (!NetworkUtil.isNetworkConnected(this)) {
			showToast("网络错误，请检查你的网络");
		} else {
			startProgressDialog();
			// The leading 2 and "" are fixed; eid goes last, empty for a new company and the
			// prefilled enterprise id when an existing record is sent again.
			new PartnerApi(this, handler).addBusinessToPtotect(2, "", name, tel, contacts, indus_id,
					province, city, country, detail, eid);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, leaves the current choice as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_INDUSTRY) {
			indus_id = data.getStringExtra("id");
			tv_trade.setText(data.getStringExtra("text"));
		} else if (requestCode == REQUEST_ADDRESS) {
			province = data.getStringExtra("province");
			city = data.getStringExtra("city");
			// The picker's "district" value is kept in country and sent in that position.
			country = data.getStringExtra("district");
			tv_area.setText(data.getStringExtra("text"));
		}
	}

	/**
	 * Created while the activity is being built on the main thread, so the no-argument Handler
	 * uses that thread's looper and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is closed first for every what, including codes not handled below.
			stopProgressDialog();
			switch (msg.what) {
			case 5:
				showToast(msg.obj.toString());
				// On what 5 the result code is set before finish so the caller receives it; on
				// what 3 the form stays open with its values.
				setResult(100);
				finish();
				break;
			case 3:
				showToast(msg.obj.toString());
				break;
			case 100:
				showToast("网络错误，请重试");
				break;
			}
		}
	};
}
