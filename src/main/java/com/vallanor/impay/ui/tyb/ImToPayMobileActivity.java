/*
 * Lets the user pay someone by mobile number, or browse that user's transaction records, as two
 * tabs on one screen. On the form tab the payee number is entered twice with an amount. When both
 * numbers are 11 characters and equal, whether typed or picked from contacts, a lookup of the
 * payee's real name starts. Submitting checks the fields, asks for confirmation in a dialog, then
 * passes the filled payInfo to CommonPayMethodActivity. The list tab requests pages of records and
 * adds each page to the rows already shown. handleResult routes each reply by the action name last
 * set on payInfo, so that name must be set before every request.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.RecvInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.protocol.RecvListResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.FormatUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.simple.parser.ParseException;

public class ImToPayMobileActivity extends BaseActivity {

	/**
	 * Layout1 and Layout2 hold the form and are visible only on the form tab; Layout3 holds the
	 * record rows and is hidden again when the form tab is chosen.
	 */
	private LinearLayout Layout1;
	private LinearLayout Layout2;
	private LinearLayout Layout3;
	private Button btn_pay;
	private Button btn_to_pay;
	private Button btn_next;
	private EditText et_recv_phoneNumber;
	private EditText et_recv_phoneNumber_confirm;
	private EditText et_pay_amount;
	private EditText recvName;

	private int lastIndex = 0; // 当前所在页签 0代表btn_pay页 1代表btn_to_pay页
	/**
	 * Incremented before every record page request; nothing in this class reads it.
	 */
	private int detailSequence = 0;
	/**
	 * Records gathered across "more" pages; both this list and recvNum are reset only when the
	 * list tab is entered, so every reply adds to them.
	 */
	private ArrayList<RecvInfo> recvInfoList = new ArrayList<RecvInfo>();
	private int recvNum = 0;

	private Button mBtnPhoneNum;// 添加手机号码
	/**
	 * Request code for the contact picker, kept apart from code 0, which the payment screen uses.
	 */
	private static final int PICK_CONTACT_SUBACTIVITY = 2;// 从手机通讯录中选择号码

	// 事件监听类
	private ButtonOnClickListener listener_btn = null;

	/**
	 * The picker result fills both number fields and starts a name lookup; any other request code
	 * is a return from the payment screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_CONTACT_SUBACTIVITY) {
			if (data != null) {
				// 获取选中联系人的URI
				Uri uriRet = data.getData();
				if (uriRet != null) {
					try {
						// 获取选中联系人的所有信息
						Cursor cursor = managedQuery(uriRet, null, null, null, null);

						// Only the first row is read; if the picked contact yields no row, the
						// exception is caught below and both fields are cleared.
						cursor.moveToFirst();

						// 获取联系人的主键ID
						String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

						// The contact's phone numbers are looked up in the phone data table by its
						// _ID.
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

						// 获取该联系人的第一个号码
						String phoneNumber = "";
						// The loop stops after one row, so only the first number is kept; a
						// contact with no number leaves it empty.
						while (phones.moveToNext()) {
							phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							break;
						}

						phones.close();

						phoneNumber = FormatUtils.toPhoneNumber(phoneNumber);

						// Only the last 11 characters are kept, so a 13-character value such as
						// 8613812345678 becomes 13812345678.
						if (phoneNumber.length() > 11) {
							phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
						}

						et_recv_phoneNumber.setText(phoneNumber);
						// Setting the confirm field fires its TextWatcher, which starts the same
						// lookup again if both fields are 11 characters and equal.
						et_recv_phoneNumber_confirm.setText(phoneNumber);
						// 查询用户信息
						payInfo.setDoAction("UserInfoQuery");
						// This is the same lookup the TextWatchers start; handleResult sees the
						// UserInfoQuery action and fills the payee name.
						AddHashMap("mobileNo", et_recv_phoneNumber_confirm.getText().toString());
						AddHashMap("transType", "01");// 收款人，付款人标识
						startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);

					} catch (Exception e) {
						et_recv_phoneNumber.setText("");
						et_recv_phoneNumber_confirm.setText("");
					}
				}
			}
		} else {
			if (RESULT_OK == resultCode) {

			} else if (128 == resultCode) {
				// Result code 128 from the launched screen closes this one as well.
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_pay_mobile);
		initTitle(R.string.title_im_pay_mobile);
		initNetwork();
		initNotice(Constants.INTRO_CODE_PAY_MOBILE);
		listener_btn = new ButtonOnClickListener();

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			// The optional "title" extra replaces the default title set above.
			initTitle(title);
		}

		mBtnPhoneNum = (Button) findViewById(R.id.btnmr_add);
		mBtnPhoneNum.setOnClickListener(listener_btn);

		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_to_pay = (Button) findViewById(R.id.btn_to_pay);
		btn_next = (Button) findViewById(R.id.btn_next);
		recvName = (EditText) findViewById(R.id.tv_recv_name);

		btn_pay.setOnClickListener(listener_btn);
		btn_to_pay.setOnClickListener(listener_btn);
		btn_next.setOnClickListener(listener_btn);

		et_recv_phoneNumber = (EditText) findViewById(R.id.et_recv_phoneNumber);
		et_recv_phoneNumber_confirm = (EditText) findViewById(R.id.et_recv_phoneNumber_confirm);
		et_pay_amount = (EditText) findViewById(R.id.et_pay_amount);
		Layout1 = (LinearLayout) findViewById(R.id.LinearLayout01);
		Layout2 = (LinearLayout) findViewById(R.id.LinearLayout02);
		Layout3 = (LinearLayout) findViewById(R.id.LinearLayout03);
		// Must run after both number fields have been found, because the watchers read both of
		// them.
		listenerPhoneNumber();
	}

	// 监听号码输入框 前后不符提示信息
	private void listenerPhoneNumber() {
		// 第一个输入框监听
		et_recv_phoneNumber.addTextChangedListener(new TextWatcher() {

			// The first field acts only when both fields are 11 characters; it then either starts
			// the name lookup or shows a mismatch toast, on every edit that leaves both at that
			// length.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if ((et_recv_phoneNumber.getText().toString().length() == 11) && (et_recv_phoneNumber_confirm.getText().toString().length() == 11)) {

					if (et_recv_phoneNumber_confirm.getText().toString().equals(et_recv_phoneNumber.getText().toString())) {
						// 查询用户信息
						payInfo.setDoAction("UserInfoQuery");
						AddHashMap("mobileNo", et_recv_phoneNumber_confirm.getText().toString());
						AddHashMap("transType", "01");// 收款人，付款人标识
						startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
					} else {
						Toast.makeText(ImToPayMobileActivity.this, getResources().getString(R.string.msg_error_phoneNumber_not_match), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 第二个输入框监听
		et_recv_phoneNumber_confirm.addTextChangedListener(new TextWatcher() {

			// The confirm field checks only its own length, so if the first field is shorter the
			// equality test fails and the mismatch toast appears.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_recv_phoneNumber_confirm.getText().toString().length() == 11) {
					if (et_recv_phoneNumber_confirm.getText().toString().equals(et_recv_phoneNumber.getText().toString())) {
						// 查询用户信息
						payInfo.setDoAction("UserInfoQuery");
						AddHashMap("mobileNo", et_recv_phoneNumber_confirm.getText().toString());
						AddHashMap("transType", "01");// 收款人，付款人标识
						startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
					} else {
						Toast.makeText(ImToPayMobileActivity.this, getResources().getString(R.string.msg_error_phoneNumber_not_match), Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	/**
	 * Parses one page from the reply, appends it and adds its count to recvNum, then rebuilds
	 * Layout3 from nothing with one row per accumulated record showing its number and amount. For
	 * example, pages of 10 and then 5 records give recvNum 15 and redraw all 15 rows. While
	 * recvNum is still zero, only a no-record toast is shown.
	 */
	private void setRecvUI(String resultStr) {
		RecvListResponse recvResponse = new RecvListResponse();
		recvResponse.parserRecvInfoList(resultStr);
		recvInfoList.addAll(recvResponse.getRecvInfoList());
		recvNum += recvResponse.getRecvCount();
		Layout3.removeAllViews();
		if (recvNum == 0) {
			Toast.makeText(ImToPayMobileActivity.this, getResources().getString(R.string.msg_error_no_transaction_record), Toast.LENGTH_SHORT).show();
		} else {
			if ((recvInfoList != null) && (recvInfoList.size() > 0)) {
				for (int i = 0; i < recvInfoList.size(); i++) {
					RecvInfo recvInfo = recvInfoList.get(i);
					LayoutInflater inflater = getLayoutInflater();
					View recvView = inflater.inflate(R.layout.list_item_recv, null);
					TextView tv_phoneNumber = (TextView) recvView.findViewById(R.id.tv_phoneNumber);
					tv_phoneNumber.setText(MessageFormat.format(getResources().getString(R.string.hint_recv_phone_number), recvInfo.getPhoneNumber()));
					TextView tv_Amount = (TextView) recvView.findViewById(R.id.tv_amount);
					tv_Amount.setText(recvInfo.getAmount());
					// Only the last row hides its divider.
					if (i == recvInfoList.size() - 1) {
						recvView.findViewById(R.id.vDivision03).setVisibility(View.INVISIBLE);
					}
					Layout3.addView(recvView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// UserInfoQuery replies carry JSON, read from mEXMLData, that names the payee. "--" is
		// shown when there is no user info or the real name is empty. Every other reply is treated
		// as a page of records.
		if (payInfo.getDoAction().equals("UserInfoQuery")) {
			String jsonStr = mEXMLData.getJSONData();
			LogUtil.printInfo(jsonStr);
			QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
			try {
				queryUserResponse.parseResponse(jsonStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (queryUserResponse.getUserInfo() == null || "".equals(queryUserResponse.getUserInfo().getRealName())) {
				recvName.setText("--");
			} else {
				recvName.setText(queryUserResponse.getUserInfo().getRealName());
			}
		} else {
			// getLastDetail must parse as an integer. Zero hides the "more" button; any other
			// value shows the button. The list is shown either way.
			if (Integer.parseInt(xmlData.getLastDetail()) == 0) {
				Layout3.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.GONE);
			} else {
				Layout3.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
			}

			// A reply with no transaction set shows the no-record toast and leaves the list
			// unchanged.
			if (xmlData.getTransSet() != null) {
				setRecvUI(xmlData.getTransSet());
			} else {
				Toast.makeText(ImToPayMobileActivity.this, getResources().getString(R.string.msg_error_no_transaction_record), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 事件监听类定义
	 */
	class ButtonOnClickListener implements View.OnClickListener {

		/**
		 * One listener serves all four buttons. btn_next has two roles: "next" on the form tab and
		 * "more" on the list tab, and lastIndex decides which. Tapping the current tab again does
		 * nothing.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_pay) {
				if (lastIndex == 1) {
					btn_pay.setTextColor(Color.WHITE);
					btn_to_pay.setTextColor(Color.BLACK);
					Layout1.setVisibility(View.VISIBLE);
					Layout2.setVisibility(View.VISIBLE);
					Layout3.setVisibility(View.GONE);
					btn_next.setText(R.string.button_next);
					btn_next.setVisibility(View.VISIBLE);
					lastIndex = 0;
				}
			} else if (v.getId() == R.id.btn_to_pay) {
				// Entering the list tab discards earlier records and requests the first page.
				// btn_next stays hidden until handleResult receives a non-zero last-detail flag.
				if (lastIndex == 0) {
					btn_pay.setTextColor(Color.BLACK);
					btn_to_pay.setTextColor(Color.WHITE);
					btn_next.setText(R.string.button_more);
					btn_next.setVisibility(View.GONE);
					Layout1.setVisibility(View.GONE);
					Layout2.setVisibility(View.GONE);
					lastIndex = 1;
					recvInfoList.clear();
					recvNum = 0;
					detailSequence++;
					payInfo.setDoAction("GetJFPalPrePayDetail");

					startAction(getResources().getString(R.string.msg_wait_to_query), false);
				}
			} else if (v.getId() == R.id.btnmr_add) {
				Intent intent1 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				// 打开通讯录选择联系人
				startActivityForResult(intent1, PICK_CONTACT_SUBACTIVITY);
			} else if (v.getId() == R.id.btn_next && lastIndex == 1) {
				// "More" requests the next page; setRecvUI appends it to the records already held.
				detailSequence++;
				payInfo.setDoAction("GetJFPalPrePayDetail");
				startAction(getResources().getString(R.string.msg_wait_to_query), false);
			} else if (et_recv_phoneNumber.getText().toString().length() == 0) {
				// On the form tab, btn_next falls through to these checks, run in order; the first failing one
				// shows its toast and stops.
				Toast.makeText(ImToPayMobileActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_recv_phone_number)), Toast.LENGTH_SHORT)
						.show();
			} else if (et_recv_phoneNumber.getText().toString().length() < 11) {
				Toast.makeText(ImToPayMobileActivity.this, R.string.hint_phone_number_length_error, Toast.LENGTH_SHORT).show();
			} else if (et_recv_phoneNumber_confirm.getText().toString().length() == 0) {
				Toast.makeText(ImToPayMobileActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_recv_phone_number_confirm)),
						Toast.LENGTH_SHORT).show();
			} else if (!(et_recv_phoneNumber.getText().toString().equals(et_recv_phoneNumber_confirm.getText().toString()))) {
				Toast.makeText(ImToPayMobileActivity.this, getResources().getString(R.string.msg_error_phoneNumber_not_match), Toast.LENGTH_SHORT).show();
			} else if (et_pay_amount.getText().toString().length() == 0) {
				Toast.makeText(ImToPayMobileActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_pay_amount)), Toast.LENGTH_SHORT).show();
			} else if (et_pay_amount.getText().toString().startsWith(".") || !et_pay_amount.getText().toString().matches(".*\\d.*")) {
				Toast.makeText(ImToPayMobileActivity.this, getResources().getString(R.string.hint_btc_ok_amount), Toast.LENGTH_SHORT).show();
			} else if (Double.parseDouble(et_pay_amount.getText().toString().replace("\uffe5", "").replace(",", "")) - 20000.0 > 0) {
				Toast.makeText(ImToPayMobileActivity.this, getResources().getString(R.string.pay_amount_limit_over), Toast.LENGTH_SHORT).show();
			} else {
				// 格式化金额
				et_pay_amount.setText(MoneyEncoder.EncodeFormat(et_pay_amount.getText().toString()));

				new AlertDialog.Builder(ImToPayMobileActivity.this).setTitle(R.string.hint_info).setIcon(R.drawable.icon_success).setMessage(
						"您确定向" + et_recv_phoneNumber.getText().toString() + "支付" + et_pay_amount.getText().toString() + "元" + "吗").setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						payInfo.setDoAction("SubmitOrder");
						payInfo.setProductType("手机号付款");
						payInfo.setTransactAmount(et_pay_amount.getText().toString());
						payInfo.setMerchantId("0002000002");
						payInfo.setProductId("0000000000"); // store_id
						payInfo.setOrderDesc(et_recv_phoneNumber.getText().toString());
						payInfo.setComment("");

						Intent intent = new Intent();
						intent.setClass(ImToPayMobileActivity.this, CommonPayMethodActivity.class);
						intent.putExtra("payInfo", payInfo);
						startActivityForResult(intent, 0);
					}
				}).show();

			}
		}
	}
}
