/*
 * Shows one transaction record, passed in the launching Intent under "trans", as a read-only
 * detail screen. onCreate fills the text views from it. Money fields are decoded to yuan with a ￥
 * prefix, and the compact date and time go through the static getDate and getTime helpers.
 */
package com.vallanor.impay.laterpay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

@SuppressLint("NewApi")
public class TransRecordDetail extends BaseActivity {

	private TextView tv_name, tv_method, tv_amount, tv_fee, tv_date, tv_time, tv_tag, tvPayAcconut1, tvPayAcconut2, tvBalance;

	private TextView tvReceiveAccount1, tvReceiveAccount2;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trans_record_detail);
		initTitle(R.string.title_transaction_detail);
		TransRecord trans = (TransRecord) getIntent().getSerializableExtra("trans");
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_method = (TextView) findViewById(R.id.tv_payMethod);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tvPayAcconut1 = (TextView) findViewById(R.id.tvPayAcconut1);
		tvPayAcconut2 = (TextView) findViewById(R.id.tvPayAcconut2);
		tvReceiveAccount1 = (TextView) findViewById(R.id.tvReceiveAccount1);
		tvReceiveAccount2 = (TextView) findViewById(R.id.tvReceiveAccount2);
		// A null record leaves every view at its layout default. The payer pair comes from
		// mobileno/account and the receiver pair from mobileno2/account2.
		if (trans != null) {
			tv_name.setText(trans.getTransName());
			tv_method.setText(trans.getPayType());
			// Only the balance is checked for an empty string, which is shown as ￥0.00 without
			// MoneyEncoder. Fee and amount are always decoded.
			if (trans.getBalance().equals("")) {
				tvBalance.setText("￥" + "0" + "." + "00");
			} else {
				tvBalance.setText("￥" + MoneyEncoder.decode2UnitYuan(trans.getBalance()));
			}
			tv_fee.setText("￥" + MoneyEncoder.decode2UnitYuan(trans.getFee()));
			tv_amount.setText("￥" + MoneyEncoder.decode2UnitYuan(trans.getBizAmount()));
			tv_date.setText(getDate(trans.getLocalDate()));
			tv_time.setText(getTime(trans.getLocalTime()));
			tv_tag.setText(trans.getStatus());

			tvPayAcconut1.setText(trans.getMobileno());
			tvPayAcconut2.setText(trans.getAccount());

			tvReceiveAccount1.setText(trans.getMobileno2());
			tvReceiveAccount2.setText(trans.getAccount2());

		}
	}

	/**
	 * Turns yyyyMMdd into yyyy-MM-dd, e.g. "20230715" becomes "2023-07-15". Null or blank gives
	 * "", and a shorter non-blank value makes substring throw.
	 */
	public static String getDate(String date) {
		String str = "";
		if (date != null && !date.trim().equals("")) {
			String year = date.substring(0, 4);
			String month = date.substring(4, 6);
			String day = date.substring(6, 8);
			str = year + "-" + month + "-" + day;
		}
		return str;
	}

	/**
	 * Same pattern for HHmmss: "093005" becomes "09:30:05". Non-blank input needs at least six
	 * characters.
	 */
	public static String getTime(String time) {
		String str = "";
		if (time != null && !time.trim().equals("")) {
			String hour = time.substring(0, 2);
			String min = time.substring(2, 4);
			String sec = time.substring(4, 6);
			str = hour + ":" + min + ":" + sec;
		}
		return str;

	}

	/**
	 * This screen sends no request, so there is no response to handle.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}
}
