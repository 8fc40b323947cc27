/*
 * Drives a face-to-face payment screen with two modes switched by the top buttons: filling in a
 * recipient and amount to pay, and listing records fetched from the server page by page. Recipient
 * phone numbers come from typing, the contacts picker or the saved bound number, and a complete,
 * matching number starts a user-info query whose reply fills the recipient name. A valid payment
 * is confirmed in a dialog, written into the inherited payInfo and handed to
 * CommonPayMethodActivity. Requests go through inherited helpers that share payInfo, so the action
 * name set just before each request decides how handleResult reads the reply.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * Holds the mode in lastIndex, the accumulated list pages and the chosen payment method; one
 * ButtonOnClickListener instance is shared by the buttons and dispatches on view id.
 */
public class ImToPayActivity extends BaseActivity {
	/**
	 * Request code for the contacts picker; onActivityResult uses it to tell the picker's reply
	 * from that of the payment screen, which is started with request code 0.
	 */
	private static final int PICK_CONTACT_SUBACTIVITY = 2;
	
	/**
	 * Labels for the reason dialog; the chosen one is stored in the reason field with a 支付 prefix.
	 */
	private static final String[] reasonArr = {"货款", "餐费", "房租", "运费", "代购", "水电费"};
	/**
	 * Labels for the method dialog; the index picked here becomes methodIndex, which later selects
	 * the product id.
	 */
	private static final String[] methodArr = {"便民缴费", "大宗商品", "日用百货"};
	private static final String[] methodArrNbjr = {"便民缴费", "大宗商品"};
	
	private LinearLayout Layout1, Layout2, Layout3;
	private Button btn_pay, btn_to_pay, btn_next, btn_reason, btn_method, btn_self;
	private Button mBtnPhoneNum;
	private EditText et_recv_phoneNumber, et_recv_phoneNumber_confirm, et_pay_amount, et_pay_reason;
	private RelativeLayout rlMethod;
	
	/**
	 * Current mode: 0 shows the payment form and 1 shows the fetched list. Each tab click acts
	 * only when it changes this value.
	 */
	private int lastIndex = 0;
	private int detailSequence = 0;
	/**
	 * Rows from every page fetched since list mode was last opened; setRecvUI appends to it and
	 * redraws from the whole list.
	 */
	private ArrayList<RecvInfo> recvInfoList = new ArrayList<RecvInfo>();
	/**
	 * Running count of records across pages, reset together with the list on entering list mode; a
	 * total of zero after a reply brings up the no-record notice.
	 */
	private int recvNum = 0;
	private TextView tv_pay_method;
	private EditText recvName;
	/**
	 * -1 means no method is chosen yet and blocks payment; 0 to 2 index methodArr.
	 */
	private int methodIndex = -1;
	
	private ButtonOnClickListener listener_btn = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The picker's reply is handled here. Result code 128 is checked only for other request
		// codes, such as the payment screen started with code 0, and closes this screen as well.
		if(requestCode==PICK_CONTACT_SUBACTIVITY){
			if(data!=null){
				 Uri uriRet =data.getData();
	             if(uriRet!=null){
	                     try {
	                             // Any exception in this block, including one from an empty cursor
	                             // or a missing column, lands in the catch below and clears both
	                             // phone fields.
	                             Cursor c = managedQuery(uriRet, null, null, null, null);
	                             c.moveToFirst();

	                             String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
	                             Cursor phones = getContentResolver().query(Phone.CONTENT_URI,null, 
	                             Phone.CONTACT_ID + " = " + contactId, null, null);
	                             String phoneNumber = "";

	                             // Only the contact's first number is taken; with none,
	                             // phoneNumber stays empty.
	                             while (phones.moveToNext()) {
	                                     String strPhoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
	                                     phoneNumber  = strPhoneNumber;
	                                     break;

	                             }
	                             phones.close();

	                             phoneNumber = FormatUtils.toPhoneNumber(phoneNumber);
	                             // Keeps the last 11 characters, so a 13-character number keeps
	                             // only its final 11.
	                             if(phoneNumber.length() > 11) phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);

	                             // Setting the texts runs both text watchers, which can start
	                             // their own query once the fields match. The confirm field is set
	                             // second, so the two fields are equal when its watcher runs.
	                             et_recv_phoneNumber.setText(phoneNumber);
	                             et_recv_phoneNumber_confirm.setText(phoneNumber);	
	                             
	                             // The action name must be set before the request so that
	                             // handleResult takes the user-info branch for the reply.
	                             payInfo.setDoAction("UserInfoQuery");
	            				 AddHashMap("mobileNo", et_recv_phoneNumber_confirm.getText().toString());
	            				 AddHashMap("transType", "01");
	            				 startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
	                     } catch (Exception e) {
	                    	 	 et_recv_phoneNumber.setText("");
	                             et_recv_phoneNumber_confirm.setText("");
	                     }      
	             }          
			}		
		} else if(128 == resultCode){
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_pay);
		initTitle(R.string.pay_face_to_face);
		initNetwork();
		initNotice(Constants.INTRO_CODE_PAY);

		listener_btn = new ButtonOnClickListener();
		
		mBtnPhoneNum = (Button) findViewById(R.id.btnmr_add);
		mBtnPhoneNum.setOnClickListener(listener_btn);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_to_pay = (Button) findViewById(R.id.btn_to_pay);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_reason = (Button) findViewById(R.id.btn_reason);
		btn_method = (Button) findViewById(R.id.btn_method);
		btn_self = (Button) findViewById(R.id.btnmr_self);
		recvName = (EditText) findViewById(R.id.tv_recv_name);
		
		btn_pay.setOnClickListener(listener_btn);
		btn_to_pay.setOnClickListener(listener_btn);
		btn_next.setOnClickListener(listener_btn);
		btn_reason.setOnClickListener(listener_btn);
		btn_method.setOnClickListener(listener_btn);
		btn_self.setOnClickListener(listener_btn);
		
		et_recv_phoneNumber = (EditText)findViewById(R.id.et_recv_phoneNumber);
		et_recv_phoneNumber_confirm = (EditText)findViewById(R.id.et_recv_phoneNumber_confirm);
		et_pay_amount = (EditText)findViewById(R.id.et_pay_amount);
		et_pay_reason = (EditText)findViewById(R.id.et_pay_reason);
		tv_pay_method = (TextView)findViewById(R.id.tv_pay_method);
		Layout1 = (LinearLayout) findViewById(R.id.LinearLayout01);
		Layout2 = (LinearLayout) findViewById(R.id.LinearLayout02);
		Layout3 = (LinearLayout) findViewById(R.id.LinearLayout03);
		rlMethod = (RelativeLayout) findViewById(R.id.rlMethod);
		
		listenerPhoneNumber();
		// For this app user the method row is hidden and the first method is preselected, so the
		// methodIndex check in the pay flow passes without a choice.
		if(Constants.APPUSER.equals("ksb")){
			rlMethod.setVisibility(View.GONE);
			methodIndex = 0;
		}
	}
	
	/**
	 * Adds watchers to both phone fields, so completing a matching 11-character pair in either
	 * order queries the recipient's name.
	 */
	private void listenerPhoneNumber() {
		et_recv_phoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 监控手机号码编辑框发生变化
				if (et_recv_phoneNumber.getText().toString().length() == 11
						&& et_recv_phoneNumber_confirm.getText().toString().length() == 11
						&& (et_recv_phoneNumber_confirm.getText().toString()
								.equals(et_recv_phoneNumber.getText().toString())))
				{
					payInfo.setDoAction("UserInfoQuery");
					AddHashMap("mobileNo", et_recv_phoneNumber_confirm.getText().toString());
					AddHashMap("transType", "01");
					startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});// 手机号码编辑框监听
		et_recv_phoneNumber_confirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 监控手机号码编辑框发生变化
				if (et_recv_phoneNumber_confirm.getText().toString().length() == 11)
				{
					// Only the confirm field's watcher reports a mismatch, and only once it
					// reaches 11 characters; the first field's watcher stays silent.
					if (et_recv_phoneNumber_confirm.getText().toString()
							.equals(et_recv_phoneNumber.getText().toString()))
					{
						payInfo.setDoAction("UserInfoQuery");
						AddHashMap("mobileNo", et_recv_phoneNumber_confirm.getText().toString());
						AddHashMap("transType", "01");
						startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
					} else {
						showToastInfo(ImToPayActivity.this, getResources()
								.getString(R.string.msg_error_phoneNumber_not_match),
								Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});// 手机号码编辑框监听
	}
	
	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}
	
	/**
	 * Strips the currency sign and thousands separators before parsing, so "￥1,234.50" gives
	 * 1234.5. Text that still fails to parse yields NaN, which the pay checks test with
	 * Double.isNaN.
	 */
	private double parseAmount(String text) {
		try {
			return Double.parseDouble(text.replace("￥", "").replace(",", ""));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
	
	/**
	 * Parses one page of records from the reply and adds it to recvInfoList and recvNum. It then
	 * rebuilds Layout3 from the whole accumulated list, so each fetched page extends what is shown
	 * instead of replacing it.
	 */
	private void setRecvUI(String resultStr) {
		RecvListResponse capre = new RecvListResponse();
		capre.parserRecvInfoList(resultStr);
		recvInfoList.addAll(capre.getRecvInfoList());
		recvNum += capre.getRecvCount();

		// Clearing first keeps earlier pages from appearing twice, since the loop redraws every
		// stored row.
		Layout3.removeAllViews();
		
		// recvNum is the total over all pages, so the notice appears only when no page so far has
		// reported a record.
		if (recvNum == 0) {
			showToastInfo(ImToPayActivity.this, getResources().getString(
					R.string.msg_error_no_transaction_record),
					Toast.LENGTH_SHORT);
		} else if (recvInfoList != null && recvInfoList.size() > 0) {

			for (int i = 0; i < recvInfoList.size(); i++) {
				final RecvInfo recvs = recvInfoList.get(i);

				View recvsView = getLayoutInflater().inflate(
						R.layout.list_item_recv, null);

				TextView tv_phoneNumber = (TextView) recvsView.findViewById(R.id.tv_phoneNumber);
				tv_phoneNumber.setText(MessageFormat.format(getResources().getString(R.string.hint_recv_phone_number), recvs.getPhoneNumber()));
				
				TextView tv_Amount = (TextView) recvsView.findViewById(R.id.tv_amount);
				tv_Amount.setText(recvs.getAmount());

				// The last row hides its divider so the list ends without a trailing line.
				if (i == recvInfoList.size() - 1) {
					recvsView.findViewById(R.id.vDivision03).setVisibility(
							View.INVISIBLE);
				}

				Layout3.addView(recvsView,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}

		}
	}
	
	/**
	 * Dispatches on the clicked view's id. Any click not matched earlier, including btn_next while
	 * lastIndex is 0, falls through to the payment checks at the end.
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			if (v.getId() == R.id.btn_pay) {
				// Returning to the form hides Layout3 and gives btn_next back its next-step role.
				if (lastIndex == 1) {
					btn_pay.setTextColor(0xFFFFFFFF);
					btn_to_pay.setTextColor(0xFF000000);
					Layout1.setVisibility(View.VISIBLE);
					Layout2.setVisibility(View.VISIBLE);
					Layout3.setVisibility(View.GONE);
					btn_next.setText(R.string.button_next);
					btn_next.setVisibility(View.VISIBLE);
					lastIndex = 0;
				}
					
			} else if (v.getId() == R.id.btn_to_pay) {
				// Entering list mode discards earlier pages and requests the first one. btn_next
				// becomes the more button but stays hidden until handleResult learns whether more
				// detail follows.
				if (lastIndex == 0) {
					btn_pay.setTextColor(0xFF000000);
					btn_to_pay.setTextColor(0xFFFFFFFF);
					btn_next.setText(R.string.button_more);
					btn_next.setVisibility(View.GONE);
					Layout1.setVisibility(View.GONE);
					Layout2.setVisibility(View.GONE);
					lastIndex = 1;
					recvInfoList.clear();
					recvNum = 0;
					detailSequence ++;

					payInfo.setDoAction("GetJFPalPrePayDetail");
					startAction(getResources().getString(R.string.msg_wait_to_query), false);

				}
			}  else if (v.getId() == R.id.btnmr_add) {
				// The reply arrives in onActivityResult under PICK_CONTACT_SUBACTIVITY.
				Intent intent = new Intent("android.intent.action.PICK",ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, PICK_CONTACT_SUBACTIVITY);
			} else if (v.getId() == R.id.btn_reason) {
				new AlertDialog.Builder(ImToPayActivity.this).setTitle(R.string.msg_please_choose)
					.setIcon(android.R.drawable.ic_dialog_info).setItems(reasonArr, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	// Picking index 2, for example, stores 支付房租.
	                	et_pay_reason.setText("支付" + reasonArr[which]);
	                    dialog.dismiss();
	                }
	                }).show();
			} else if (v.getId() == R.id.btn_method) {
				new AlertDialog.Builder(ImToPayActivity.this).setTitle(R.string.msg_please_choose)
					.setIcon(android.R.drawable.ic_dialog_info).setItems(methodArr, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	// Stored for the confirm step, where 1 and 0 each select their own product
	                	// id and any other value, here index 2, selects the third.
	                	methodIndex = which;
	                	tv_pay_method.setText(methodArr[which]);
	                    dialog.dismiss();
	                }
	                }).show();
			} else if (v.getId() == R.id.btnmr_self) {
				// Uses the bound phone number from settings, or empty if none is saved, and
				// queries its name at once without the length checks the watchers apply.
				et_recv_phoneNumber.setText(mSettings.getString("BINDPHONENUM",""));
				et_recv_phoneNumber_confirm.setText(mSettings.getString("BINDPHONENUM",""));
				payInfo.setDoAction("UserInfoQuery");
				AddHashMap("mobileNo", et_recv_phoneNumber_confirm.getText().toString());
				AddHashMap("transType", "01");
				startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
			} else if (v.getId() == R.id.btn_next && lastIndex == 1) {
				payInfo.setDoAction("GetJFPalPrePayDetail");
				startAction(getResources().getString(R.string.msg_wait_to_query), false);
			} else {
				// Checks run in this order and stop at the first failure: phone empty, phone
				// shorter than 11, confirm empty, mismatch, amount empty, leading "." or a bare
				// "￥", an amount that does not parse, then the amount limit.
				if (et_recv_phoneNumber.getText().toString().length() == 0) {
					showToastInfo(ImToPayActivity.this, MessageFormat.format(getResources().getString(
							R.string.hint_sth_is_null), getResources()
							.getString(R.string.hint_recv_phone_number)),
							Toast.LENGTH_SHORT);
				} else if (et_recv_phoneNumber.getText().toString().length() < 11) {
					showToastInfo(ImToPayActivity.this, getResources().getString(
							R.string.hint_phone_number_length_error),
							Toast.LENGTH_SHORT);
				} else if (et_recv_phoneNumber_confirm.getText().toString()
						.length() == 0) {
					showToastInfo(ImToPayActivity.this, MessageFormat.format(getResources().getString(
							R.string.hint_sth_is_null), getResources()
							.getString(R.string.hint_recv_phone_number_confirm)),
							Toast.LENGTH_SHORT);
				} else if (!et_recv_phoneNumber.getText().toString()
						.equals(et_recv_phoneNumber_confirm.getText().toString())) {
					showToastInfo(ImToPayActivity.this, getResources().getString(
							R.string.msg_error_phoneNumber_not_match),
							Toast.LENGTH_SHORT);
				} else if (et_pay_amount.getText().toString().length() == 0) {
					showToastInfo(ImToPayActivity.this, MessageFormat.format(getResources().getString(
							R.string.hint_sth_is_null), getResources()
							.getString(R.string.hint_pay_amount)),
							Toast.LENGTH_SHORT);
				} else if(et_pay_amount.getText().toString().startsWith(".")
						 || et_pay_amount.getText().toString().equals("￥") ) {
					showToastInfo(ImToPayActivity.this, getResources().getString(R.string.hint_btc_ok_amount), 
							Toast.LENGTH_SHORT);				
				} else if(Double.isNaN(parseAmount(et_pay_amount.getText().toString()))) {
					showToastInfo(ImToPayActivity.this, getResources().getString(R.string.hint_btc_ok_amount), 
							Toast.LENGTH_SHORT);
				} else if((parseAmount(et_pay_amount.getText().toString()) - 50000) > 0.0){
					showToastInfo(ImToPayActivity.this, getResources().getString(R.string.pay_amount_limit_over), 
							Toast.LENGTH_SHORT);
				} else {
					// The field is rewritten with the encoded amount before the remaining checks.
					// The method and format checks below and the confirm message all see the
					// encoded text, and the field stays rewritten even if a later check fails.
					et_pay_amount.setText(MoneyEncoder
							.EncodeFormat(et_pay_amount.getText().toString()));
					if (methodIndex == -1) {
						showToastInfo(ImToPayActivity.this, MessageFormat.format(
								getResources().getString(
										R.string.hint_sth_is_null), getResources()
										.getString(R.string.hint_pay_method)),
								Toast.LENGTH_SHORT);
					} else if (et_pay_amount.getText().toString()
							.startsWith(".")
							|| et_pay_amount.getText().toString()
									.equals("￥")) {
						showToastInfo(ImToPayActivity.this, getResources()
								.getString(R.string.hint_btc_ok_amount),
								Toast.LENGTH_SHORT);
					} else {
						// Nothing is sent until the user confirms; cancel only closes the dialog.
						new AlertDialog.Builder(ImToPayActivity.this)
								.setTitle(R.string.hint_info)
								.setIcon(R.drawable.icon_success)
								.setMessage("您确定向"+ et_recv_phoneNumber.getText().toString() + "支付" 
										+ et_pay_amount.getText().toString() + "元吗")
								.setNegativeButton(R.string.button_cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										})
								.setPositiveButton(R.string.button_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// payInfo is filled here and passed whole to
												// CommonPayMethodActivity. The recipient phone goes
												// into the order description and the reason into the
												// comment.
												payInfo.setDoAction("SubmitOrder");
												payInfo.setProductType("当面付款");
												payInfo.setTransactAmount(et_pay_amount.getText().toString());
												payInfo.setMerchantId("0002000002");
												if(methodIndex == 1){
													payInfo.setProductId("0000000002");
												} else if(methodIndex == 0){
													payInfo.setProductId("0000000000");
												} else {
													payInfo.setProductId("0000000004");
												}
												payInfo.setOrderDesc(et_recv_phoneNumber.getText().toString());
												payInfo.setComment(et_pay_reason.getText().toString());

												Intent intent = new Intent();
												intent.setClass(ImToPayActivity.this, CommonPayMethodActivity.class);
												intent.putExtra("payInfo", payInfo);
												// Started with request code 0, so a result code of
												// 128 from it reaches the finishing branch of
												// onActivityResult.
												startActivityForResult(intent, 0);
											}
										}).show();
					}
				}
			}
		}
	}
	
	/**
	 * Receives replies for requests started here and branches on the action name last set in
	 * payInfo.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

		if (payInfo.getDoAction().equals("UserInfoQuery")) {
			// The user-info reply is read as JSON from the inherited mEXMLData, not from the
			// xmlData argument.
			String jsonStr=mEXMLData.getJSONData();
			LogUtil.printInfo(jsonStr);
			QueryUserInfoResponse queryUserResponse=new QueryUserInfoResponse();
			// A parse failure is only printed, and the name check below still runs on the response
			// object.
			try {
				queryUserResponse.parseResponse(jsonStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Shows the real name when user info exists and the name is not empty; otherwise the
			// field shows "--".
			if (queryUserResponse.getUserInfo()!=null && !"".equals(queryUserResponse.getUserInfo().getRealName())) {
				recvName.setText(queryUserResponse.getUserInfo().getRealName());
			}else {
				recvName.setText("--");
			}
		}else {
		
			// Every other action is treated as a list fetch.
			Layout3.setVisibility(View.VISIBLE);
			// A last-detail value of 0 hides the more button; any other number shows it for
			// another fetch.
			if (Integer.parseInt(xmlData.getLastDetail()) == 0) {
				btn_next.setVisibility(View.GONE);
			} else {
				Layout3.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.VISIBLE);
			}
			
			// A reply without a transaction set shows the no-record notice and leaves the rows
			// already shown in place.
			if(xmlData.getTransSet() != null){
				setRecvUI(xmlData.getTransSet());
			} else {
				showToastInfo(ImToPayActivity.this, getResources().getString(
						R.string.msg_error_no_transaction_record),
						Toast.LENGTH_SHORT);
			}
		}

	}

}
