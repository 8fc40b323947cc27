/*
 * Binds a card to the user's phone by card number and password, then reloads the user's card list
 * and returns it to the caller. The bind button sends "UserCardBind". handleResult answers that
 * reply by sending "GetUserCardList", and when the list reply arrives it shows a success dialog
 * whose OK button puts the list in the result intent under "cardInfo". The card number can also be
 * read by a device: btn_gain_num opens a reader screen, and a result code of 129 fills the number
 * field from that screen's "result" extra. payInfo's action string is the shared state that tells
 * handleResult which reply it is holding.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.blue.BlueSearchCheckAcivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class CardBindActivity extends BaseActivity {
	private Button mBtnBind;
	private EditText mEtCardId;
	private EditText mEtCardPwd;

	private Button btn_gain_num;

	/**
	 * Keeps the latest reply so the dialog's OK listener, which runs later, can still read its
	 * card list.
	 */
	private EpaymentXMLData mEXMLData = null;
	private ButtonOnClickListener listener_btn;

	@Override
	protected void onDestroy() {
		clear();
		listener_btn = null;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_bind);

		listener_btn = new ButtonOnClickListener();

		initTitle(R.string.title_card_bind);
		initNetwork();

		mEtCardId = (EditText) findViewById(R.id.et_cardid);
		mEtCardPwd = (EditText) findViewById(R.id.et_cardpwd);
		mBtnBind = (Button) findViewById(R.id.btn_ok);
		btn_gain_num = (Button)findViewById(R.id.btn_gain_num);
		mBtnBind.setOnClickListener(listener_btn);
		btn_gain_num.setOnClickListener(listener_btn);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		mEXMLData = xmlData;
		// The action set before the request picks the branch. After the list query it shows
		// success; after any other reply, meaning the bind, it chains the list query for the same
		// phone number.
		if (payInfo.getDoAction().equals("GetUserCardList")) {
			new AlertDialog.Builder(this).setTitle(R.string.hint_info)
					.setIcon(R.drawable.icon_success)
					.setMessage(R.string.msg_success_card_bind)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = getIntent();
							Bundle bundle = new Bundle();
							bundle.putString("cardInfo", mEXMLData.getCardInfoList());
							intent.putExtras(bundle);
							setResult(RESULT_OK, intent);
							finish();
						}
					}).show();
			isRunning = false;
		} else {
			isRunning = false;
			payInfo.setDoAction("GetUserCardList");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			startAction(getResources().getString(R.string.msg_wait_to_query_cardinfo), false);
		}
	}

	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Hides the soft keyboard before any click is handled, but only when the window has a
			// token.
			View view = getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			if (v.getId() == R.id.btn_get_validate_code) {
				payInfo.setDoAction("GetMobileMac");
				payInfo.setSysType("UserCardBind");
				payInfo.setOrderId("");
			} else if (v.getId() == R.id.btn_ok) {
				if (mEtCardId.getText().toString().length() == 0) {
					showToastInfo(
							CardBindActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_card_id)),
							Toast.LENGTH_SHORT);
				} else if (mEtCardPwd.getText().toString().length() == 0) {
					showToastInfo(
							CardBindActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_card_id)),
							Toast.LENGTH_SHORT);
				} else {
					// The bind parameters are stored on payInfo and also added to the request map
					// through AddHashMap.
					payInfo.setDoAction("UserCardBind");
					payInfo.setCardId(mEtCardId.getText().toString());
					payInfo.setCardPwd(mEtCardPwd.getText().toString());
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardNo", mEtCardId.getText().toString());
					AddHashMap("cardPassword", payInfo.getCardPwd());
					startAction(getResources()
							.getString(R.string.msg_wait_to_card_bind), false);
				}
			}else if (v.getId() == R.id.btn_gain_num) {
				// Reads swiper_mode, defaulting to 0. The value 3006 opens BlueSearchCheckAcivity
				// and any other value opens CommonPayConfirmActivity, both with the same payInfo
				// and request code 0.
				int deviceType = mSettings.getInt("swiper_mode", 0);
				payInfo.setDoAction("BankCardNum");
				payInfo.setOrderId("0000000000000000");
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
				if(deviceType != 3006){
				Intent it = new Intent(CardBindActivity.this, CommonPayConfirmActivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
				}else{
					Intent it = new Intent(CardBindActivity.this, BlueSearchCheckAcivity.class);
					it.putExtra("payInfo", payInfo);
					startActivityForResult(it, 0);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 128 closes this screen and passes 128 upward. Result 129 carries a card number
		// from the reader screen, which is filled in only when the intent and its "result" extra
		// are present.
		if (resultCode == 128) {
			setResult(128);
			finish();
		} else if (resultCode == 129){
			if(data != null){
				String cardnum = data.getStringExtra("result");
				if(cardnum != null)
					mEtCardId.setText(cardnum);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
