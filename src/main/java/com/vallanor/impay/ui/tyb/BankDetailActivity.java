/*
 * Collects a bank account's details (holder name, account number typed twice, head bank, province,
 * city and branch) and routes them by the "bindType" extra from the starting intent. onCreate
 * decodes a raw city resource into cityResponse and attaches one shared ButtonOnClickListener to
 * every picker field and button. The province and city pickers rebuild the shared totalList from
 * that data, and the branch picker later reads totalList at curIndex, so the city must be picked
 * before the branch. Picker and card-swipe results come back through onActivityResult, and a
 * server reply to a bind request comes through handleResult, which fills bankInfo and finishes
 * with RESULT_OK.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.blue.BlueSearchCheckAcivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.CityInfo;
import com.vallanor.impay.protocol.CityResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.simple.parser.ParseException;

/**
 * Screen for entering a receiving or binding bank account; depends on BaseActivity members such as
 * payInfo, mSettings and showToastInfo.
 */
public class BankDetailActivity extends BaseActivity {

	private Button btn_save;
	private EditText tv_bankName;
	private EditText tv_bankProvince;
	private EditText tv_bankCity;
	private Button btn_gain_num;
	private EditText et_realName;
	private EditText et_bankAccount;
	private EditText et_bankAccountConfirm;
	private Button btn_bank_province;
	private Button btn_bank_city;
	private LinearLayout linearLayout2;
	private Button btn_bank_name;
	private EditText tv_bank;
	private Button btn_bank_distribute;
	/**
	 * Branch id from the last branch-picker result; sent as "bankId" in the bind request and
	 * stored as the branch id for transfer and repayment.
	 */
	private String bankId;
	private String cityStr = "";
	/**
	 * Required routing value from the intent: "01" binds a card through a server request, "03"
	 * goes to loan repayment, and "02" or "05" go to the transfer amount screen.
	 */
	private String bindType;
	private ButtonOnClickListener listener_btn = null;
	private BankInfo bankInfo = null;
	/**
	 * Shared scratch list: the province picker fills it with one entry per distinct province, and
	 * the city picker refills it with the chosen province's cities; dialog indices point into it.
	 */
	ArrayList<CityInfo> totalList = new ArrayList<CityInfo>();
	String[] cityArr = null;
	String[] bankArr = null;
	String[] provinceArr=null;
	/**
	 * Index in totalList of the last chosen city, read again when the branch picker opens.
	 */
	private int curIndex =0;
	CityResponse cityResponse = new CityResponse();
	/**
	 * Last branch-picker result; handleResult takes the branch id from it after a bind.
	 */
	BankInfo distribute =null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 128 is passed upward unchanged and this screen closes too, so a chain of
		// screens can close at once.
		if (resultCode == 128) {
			setResult(128);
			finish();
		}else if (resultCode == RESULT_OK) {
			if (data != null) {
				// Only the head-bank picker uses the request code R.id.tv_bank_name; every other
				// RESULT_OK result that carries data is read as a branch selection.
				if (requestCode == R.id.tv_bank_name) {
					final BankInfo bank = (BankInfo) data
							.getSerializableExtra("result");
					tv_bankName.setText(bank.getBankName());
					bankInfo.setBankName(bank.getBankName());
					bankInfo.setBankId(bank.getBankId());
				} else {
					distribute = (BankInfo) data
							.getSerializableExtra("result");
					tv_bank.setText(distribute.getBankName());
					bankId = distribute.getBankId();
				}
			}
		}else if(resultCode == 129){
			if (data != null) {
				String cardnum = data.getStringExtra("result");
				if(cardnum!=null){
					et_bankAccount.setText(cardnum);
					et_bankAccountConfirm.setText(cardnum);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_detail_info);
	  // Reads the whole raw resource one byte at a time into a growable buffer that starts at 8192
	  // bytes.
	  InputStream is = getResources().openRawResource(R.raw.bank_cities);
		ByteArrayBuffer bb = new ByteArrayBuffer(8192);

		int current;
		try {
			while ((current = is.read()) != -1) {
				bb.append(current);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String charset = "UTF8";
		// Decodes as UTF-8; a parse failure is only printed, and the province picker guards
		// against a null list.
		cityStr = EncodingUtils.getString(bb.toByteArray(), charset);
		try {
			cityResponse.parseResponse(cityStr);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		bindType = getIntent().getStringExtra("bindType");
		// getStringExtra gives null when the extra is absent, so callers must always pass
		// bindType.
		if(bindType.equals("02")){
			if(!Constants.APPUSER.equals("dmzf"))
				initTitle(R.string.title_transfer_account);
			else 
				initTitle(R.string.title_transfer_dmzf_account);
		}else {
			initTitle(R.string.title_recv_account_info);
		}
		initNetwork();

		bankInfo = new BankInfo();
		listener_btn = new ButtonOnClickListener();
		// Records the bind type on the shared payInfo before any request is built from it.
		payInfo.setCardType(bindType);

		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		et_bankAccount = (EditText) findViewById(R.id.et_passenger_name);
		final TextView tv_message = (TextView)findViewById(R.id.tv_message);
		final TextView tv_message_name = (TextView)findViewById(R.id.tv_message_name);
		et_bankAccountConfirm = (EditText) findViewById(R.id.et_bank_account_confirm);
		et_realName = (EditText) findViewById(R.id.et_real_name);
		tv_bankName = (EditText) findViewById(R.id.tv_bank_name);
		tv_bankProvince = (EditText) findViewById(R.id.tv_bank_province);
		tv_bankCity = (EditText) findViewById(R.id.tv_bank_city);
		tv_bank = (EditText) findViewById(R.id.tv_bank);

		btn_bank_province = (Button) findViewById(R.id.btn_bank_province);
		btn_bank_city = (Button) findViewById(R.id.btn_bank_city);
		btn_bank_distribute = (Button) findViewById(R.id.btn_bank);

		btn_gain_num = (Button) findViewById(R.id.btn_gain_num);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(listener_btn);
		btn_bank_name = (Button) findViewById(R.id.btn_bank_name);
		btn_bank_name.setOnClickListener(listener_btn);
		tv_bankName.setOnClickListener(listener_btn);
		btn_gain_num.setOnClickListener(listener_btn);
		tv_bankProvince.setOnClickListener(listener_btn);
		btn_bank_province.setOnClickListener(listener_btn);
		tv_bankCity.setOnClickListener(listener_btn);
		btn_bank_city.setOnClickListener(listener_btn);
		tv_bank.setOnClickListener(listener_btn);
		btn_bank_distribute.setOnClickListener(listener_btn);

		// For "01", a saved name replaces the name field: the field keeps the text so save
		// validation passes, but it is disabled and hidden, and the name is shown as a label
		// instead.
		if(bindType.equals("01")){
		 String realName = mSettings.getString("name", "");
		 if(!StringUtil.isBlank(realName)){
			 et_realName.setText(realName);
			 et_realName.setEnabled(false);
			 et_realName.setVisibility(View.GONE);
			 tv_message.setVisibility(View.VISIBLE);
			 tv_message_name.setVisibility(View.VISIBLE);
			 tv_message.setText(this.getResources().getString(R.string.text_account_message));
			 tv_message_name.setText(realName);
		 }
		}else {
			tv_message.setVisibility(View.GONE);
			tv_message_name.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	/**
	 * Dispatches on the clicked view's id; each picker has a text field and a button that trigger
	 * the same action.
	 */
	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Save validation runs in a fixed order, and the first failing check shows a toast and
			// stops the save.
			if (v.getId() == R.id.btn_save) {

				if (et_realName.getText().toString().length() == 0) {
					showToastInfo(
							BankDetailActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_real_name)), Toast.LENGTH_SHORT);
				} else if (et_bankAccount.getText().toString().length() == 0) {
					showToastInfo(
							BankDetailActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_recv_bank_account)),
							Toast.LENGTH_SHORT);
				} else if (et_bankAccount.getText().toString().length() < 12) {
					showToastInfo(
							BankDetailActivity.this,
							getResources().getString(
									R.string.msg_error_card_number_not_match),
							Toast.LENGTH_SHORT);
				} else if (et_bankAccountConfirm.getText().toString().length() == 0) {
					showToastInfo(
							BankDetailActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources()
											.getString(
													R.string.hint_recv_bank_account_confirm)),
							Toast.LENGTH_SHORT);
				} else if (!et_bankAccountConfirm.getText().toString()
						.equals(et_bankAccount.getText().toString())) {
					showToastInfo(
							BankDetailActivity.this,
							getResources().getString(
									R.string.msg_error_recv_bank_account_not_match),
							Toast.LENGTH_SHORT);
				} else if (tv_bankName.getText().toString().length() == 0) {
					showToastInfo(BankDetailActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_bank_name)),Toast.LENGTH_SHORT);
				} else if (tv_bankProvince.getText().toString().length() == 0) {
					showToastInfo(BankDetailActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_bank_province)),Toast.LENGTH_SHORT);
				} else if (tv_bankCity.getText().toString().length() == 0) {
					showToastInfo(BankDetailActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_bank_city)),Toast.LENGTH_SHORT);
				} else if (tv_bank.getText().toString().length() == 0) {
					showToastInfo(BankDetailActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_bank_distribute)),Toast.LENGTH_SHORT);
				} else if (!StringUtils.isBlank(bindType)) {
					if (bindType.equals("01")) {
						// Asks the user to confirm the saved holder name; on OK it builds a
						// "BankCardBind" request, and startAction sends it, with the reply handled
						// in handleResult.
						new AlertDialog.Builder(BankDetailActivity.this)
								.setTitle("提示")
								.setMessage("你确定你输人的银行卡号持卡人姓名为<<"+mSettings.getString("name", "")+">>吗？")
								.setNegativeButton(R.string.button_cancel, null)
								.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int whichButton){
												//绑定借记卡
												payInfo.setDoAction("BankCardBind");
												AddHashMap("mobileNo", payInfo.getPhoneNum());
												try {
													AddHashMap("bankId", bankId);
													AddHashMap("bindType", "01");
													AddHashMap("accountNo", et_bankAccount.getText().toString());
												} catch (Exception e) {
													e.printStackTrace();
												}
												startAction(getResources().getString(R.string.msg_wait_to_load), false);
								}}).show();
					} else if (bindType.equals("03")) {
						bankInfo.setBankBranchId(bankId);
						bankInfo.setAccountNo(et_bankAccount.getText()
								.toString());
						bankInfo.setBankName(tv_bankName.getText().toString());
						bankInfo.setBankProvince(tv_bankProvince.getText()
								.toString());
						bankInfo.setBankCity(tv_bankCity.getText().toString());
						bankInfo.setBankDistributionName(tv_bank.getText()
								.toString());
						bankInfo.setRealName(et_realName.getText().toString());
						Intent it = new Intent(BankDetailActivity.this,
								LoanRepaymentActivity.class);
						it.putExtra("bank", bankInfo);
						startActivityForResult(it, 0);

					} else if(bindType.equals("02")||bindType.equals("05")) {
						bankInfo.setBankBranchId(bankId);
						bankInfo.setAccountNo(et_bankAccount.getText()
								.toString());
						bankInfo.setBankName(tv_bankName.getText().toString());
						bankInfo.setBankProvince(tv_bankProvince.getText()
								.toString());
						bankInfo.setBankCity(tv_bankCity.getText().toString());
						bankInfo.setBankDistributionName(tv_bank.getText()
								.toString());
						bankInfo.setRealName(et_realName.getText().toString());
						new AlertDialog.Builder(BankDetailActivity.this)
						.setTitle("提示")
						.setMessage("你确定你输人的银行卡号持卡人姓名为 <<"+et_realName.getText().toString()+">>吗？")
						.setNegativeButton(R.string.button_cancel, null)
						.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int whichButton){
										Intent it = new Intent(BankDetailActivity.this,TransferAmountActivity.class);
										it.putExtra("bank", bankInfo);
										it.putExtra("bindType", bindType);
										startActivityForResult(it, 0);
						}}).show();
					}
				}
			} else if (v.getId() == R.id.btn_bank_name
					|| v.getId() == R.id.tv_bank_name) {
				// 开户银行
				Intent it = new Intent(BankDetailActivity.this,
						BankHeadListActivity.class);
				// Using the view id as the request code lets onActivityResult tell a head-bank
				// result from a branch result.
				startActivityForResult(it, R.id.tv_bank_name);
				// Changing the head bank clears province, city and branch, so each must be picked
				// again in order.
				tv_bankProvince.setText("");
				tv_bankCity.setText("");
				tv_bank.setText("");
			} else if (v.getId() == R.id.tv_bank_province
					|| v.getId() == R.id.btn_bank_province) {
				// 开户省份
					final ArrayList<CityInfo> cityList = cityResponse
							.getList();
					// Builds the list of distinct provinces, keeping the first entry for each in
					// source order: (A,x),(A,y),(B,z) gives [(A,x),(B,z)].
					totalList.clear();
					if(cityList!=null){
						for(int i=0;i<cityList.size();i++){
							if(totalList.size() != 0) {
								int j = 0;
								for(;j<totalList.size();j++) {
									if(cityList.get(i).getProvinceName().equals(totalList.get(j).getProvinceName())) {
										break;
									}
								}
								// The inner loop runs to the end only when no kept entry has this
								// province name, so the entry is new.
								if(j == totalList.size()) {
									LogUtil.printInfo("add");
									totalList.add(cityList.get(i));
								}
							} else {
								totalList.add(cityList.get(i));
							}
						}
					}
					if(totalList.size()>0){
						provinceArr = new String[totalList.size()];
						for (int i = 0; i < totalList.size(); i++) {
							provinceArr[i] = totalList.get(i).getProvinceName();
						}
						// Shows the province names as a list; picking one only fills the province
						// field.
						new AlertDialog.Builder(BankDetailActivity.this)
								.setTitle(R.string.msg_please_choose)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setItems(provinceArr,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 选择省份后设置显示信息
												tv_bankProvince.setText(provinceArr[which]);
												dialog.dismiss();
											}
								}).show();
						
					}
					
					// Runs as soon as the dialog is shown, because the dialog does not block, so
					// city and branch are cleared before a province is even chosen.
					tv_bankCity.setText("");
					tv_bank.setText("");
				}
			else if (v.getId() == R.id.tv_bank_city
					|| v.getId() == R.id.btn_bank_city) {
				// 开户城市
				if (tv_bankProvince.getText().toString().length() == 0) {
					showToastInfo(BankDetailActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_bank_province)),Toast.LENGTH_SHORT);
				} else {
					final ArrayList<CityInfo> cityList = cityResponse
							.getList();
					totalList.clear();
					if(cityList!=null){
						for(int i=0;i<cityList.size();i++){
							LogUtil.printInfo(cityList.get(i).getCityName());
							// Keeps cities whose province name exactly matches the province
							// field's text; if none match, totalList stays empty and no dialog
							// appears.
							if(cityList.get(i).getProvinceName().equals(tv_bankProvince.getText().toString())){
								LogUtil.printInfo("add");
								totalList.add(cityList.get(i));
							}
						}
					}
					if(totalList.size()>0){
						cityArr = new String[totalList.size()];
						for (int i = 0; i < totalList.size(); i++) {
							cityArr[i] = totalList.get(i).getCityName();
						}
						new AlertDialog.Builder(BankDetailActivity.this)
								.setTitle(R.string.msg_please_choose)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setItems(cityArr,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 选择城市后设置显示信息
												tv_bankCity
														.setText(cityArr[which]);
												// Saves the chosen index and sets the province and
												// city ids from that same totalList entry, so the
												// branch picker can look them up again.
												curIndex = which;
												bankInfo.setBankProvinceId(totalList.get(which).getProvinceCode());
												bankInfo.setBankCityId(totalList.get(which).getCityCode());
												dialog.dismiss();

											}
								}).show();
					}
					// A new city choice makes any earlier branch stale, so the branch field is
					// cleared.
					tv_bank.setText("");
					
				}
			} else if (v.getId() == R.id.tv_bank
					|| v.getId() == R.id.btn_bank) {
				// 开户支行
				if (tv_bankName.getText().toString().length() == 0) {
					showToastInfo(BankDetailActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_bank_name)),Toast.LENGTH_SHORT);
				} else if (tv_bankProvince.getText().toString().length() == 0) {
					showToastInfo(BankDetailActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_bank_province)),Toast.LENGTH_SHORT);
				} else if (tv_bankCity.getText().toString().length() == 0) {
					showToastInfo(BankDetailActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_bank_city)),Toast.LENGTH_SHORT);
				} else {
					// Resets the ids from totalList at curIndex, the entry the city picker last
					// filled, before passing bankInfo to the branch list.
					bankInfo.setBankProvinceId(totalList.get(curIndex).getProvinceCode());
					bankInfo.setBankCityId(totalList.get(curIndex).getCityCode());
					Intent it = new Intent(BankDetailActivity.this,
							BankBranchListActivity.class);
					it.putExtra("bank", bankInfo);
					startActivityForResult(it, 0);
				}
			} else if (v.getId() == R.id.btn_gain_num) {
				// A swiper_mode of 3006 opens BlueSearchCheckAcivity; any other value, including
				// the default 0, opens CommonPayConfirmActivity.
				int swipe_mode = mSettings.getInt("swiper_mode", 0);
				//获取卡号
				payInfo.setDoAction("BankCardNum");
				// The card-number action uses a fixed order id of sixteen zeros and the saved
				// bound phone number.
				payInfo.setOrderId("0000000000000000");
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
				if(swipe_mode!=3006){
					//磁条刷卡识别
					Intent it = new Intent(BankDetailActivity.this,
							CommonPayConfirmActivity.class);
					it.putExtra("payInfo", payInfo);
					startActivityForResult(it, 0);
				}else {
					//蓝牙刷卡识别
					Intent it = new Intent(BankDetailActivity.this,
							BlueSearchCheckAcivity.class);
					it.putExtra("payInfo", payInfo);
					startActivityForResult(it, 0);
				}
			}

		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// A card-list reply is returned to the caller in the original intent, and the screen
		// closes.
		if ("GetBankCardList".equals(payInfo.getDoAction())) {

			Intent it = getIntent();
			it.putExtra("bankInfo", xmlData.getCardInfoList());
			setResult(RESULT_OK, it);
			finish();
			isRunning = false;
		} else if ("BankCardBind".equals(payInfo.getDoAction())) {
			// After a bind, the server's card index and the current form values fill bankInfo; the
			// branch id comes from distribute, the last branch-picker result, and not from bankId.
			bankInfo.setCardIdx(xmlData.getCardIdx());
			bankInfo.setAccountNo(et_bankAccount.getText().toString());
			bankInfo.setBankName(tv_bankName.getText().toString());
			bankInfo.setBankProvince(tv_bankProvince.getText().toString());
			bankInfo.setBankCity(tv_bankCity.getText().toString());
			bankInfo.setBankDistributionName(tv_bank.getText().toString());
			bankInfo.setBankBranchId(distribute.getBankId());
			bankInfo.setRealName(et_realName.getText().toString());
			Intent it = getIntent();
			it.putExtra("bankInfo", bankInfo);
			setResult(RESULT_OK, it);
			finish();
		}
	}

}
