/*
 * Collects identity details for the user's account and submits them as a "UserUpdateInfo"
 * (personal) or "EnterpriseUserUpdateInfo" (enterprise) request through the BaseActivity request
 * helpers. The click listener validates whichever form is visible, sets payInfo's doAction, fills
 * the request map with AddHashMap and calls startAction. handleResult then branches on that same
 * doAction to pick the next step. It stores the submitted identity in mSettings, then either
 * finishes, opens UploadprofileActivity, or chains QueryUserCash and GetBankCardList before
 * opening RecvBankListActivity, depending on the actionType extra.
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
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class FillUserInfoActivity extends BaseActivity {
	/**
	 * Labels for the user-type picker; the entry at index 0 is the personal form, and the same
	 * array feeds both the initial label and the dialog items.
	 */
	private static final String[] typeArr = {"个人用户"};
	private TextView tv_userType;
	private Button btn_UserType, btn_ok;
	private EditText et_realName, et_identity, et_email;
	private ButtonOnClickListener btn_clickListener = null;
	private EditText et_companyName, et_companyCode, et_companyAddress, et_companyEmail;
	private EditText et_AgentName, et_AgentIdentity, et_contactName, et_contactTel;
	private LinearLayout llcompany, lluser;
	private String realName, cashAmt;
	private TextView tv_agree;
	/**
	 * Chooses what happens after a successful submit: 1 chains the cash and bank-card queries, 2
	 * opens the profile upload page, and any other value takes the default path.
	 */
	private int actionType = 0;
	private Button btn_agree,btn_protocol;
	/**
	 * Starts as true, so the protocol counts as accepted until the user toggles it off.
	 */
	private boolean isAgree=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_user_info);
		initTitle(R.string.title_fill_user_info);
		initNetwork();
		btn_clickListener = new ButtonOnClickListener();
		// Falls back to 0 when the starting intent carries no actionType, which selects the
		// default post-submit path.
		actionType = getIntent().getIntExtra("actionType", 0);
		
		lluser = (LinearLayout) findViewById(R.id.llusr);
		llcompany = (LinearLayout) findViewById(R.id.llcompany);
		tv_userType = (TextView) findViewById(R.id.tv_user_type);
		tv_userType.setText(typeArr[0]);
		
		// The personal form is shown first, so a submit validates and sends the personal fields
		// unless the picker switches to the company form.
		lluser.setVisibility(View.VISIBLE);
		llcompany.setVisibility(View.GONE);
		
		et_realName = (EditText) findViewById(R.id.et_realName);
		et_identity = (EditText) findViewById(R.id.et_identity);
		et_email = (EditText) findViewById(R.id.et_email);
		
		et_companyName = (EditText) findViewById(R.id.et_company_name);
		et_companyCode = (EditText) findViewById(R.id.et_company_code);
		et_companyAddress = (EditText) findViewById(R.id.et_company_address);
		et_companyEmail = (EditText) findViewById(R.id.et_company_email);

		et_AgentName = (EditText) findViewById(R.id.et_agent_name);
		et_AgentIdentity = (EditText) findViewById(R.id.et_agent_identity);
		et_contactName = (EditText) findViewById(R.id.et_company_contact_name);
		et_contactTel = (EditText) findViewById(R.id.et_company_contact_tel);
		
		tv_userType.setOnClickListener(btn_clickListener);
		btn_UserType = (Button) findViewById(R.id.btn_user_type);
		btn_UserType.setOnClickListener(btn_clickListener);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(btn_clickListener);
		
		btn_agree=(Button)findViewById(R.id.btn_agree);
		btn_agree.setOnClickListener(btn_clickListener);
		tv_agree=(TextView)findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(btn_clickListener);
		btn_protocol=(Button) findViewById(R.id.btn_protocol);
		btn_protocol.setOnClickListener(btn_clickListener);
	}	
	@Override
	protected void onDestroy() {
		// The listener reference is dropped only after clear() has run, and both happen before the
		// superclass teardown.
		clear();
		btn_clickListener = null;
		super.onDestroy();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Branches on the doAction that was set just before the request went out, so each response
		// is handled as the reply to the request that triggered it.
		if(payInfo.getDoAction().equals("UserUpdateInfo")) {
			// Stores the submitted name and ID as the account identity, with usrType "01" for a
			// personal user, and commits synchronously before the dialog is shown.
			mSettings.edit().putString("authFlag", "1")
			.putString("realName", et_realName.getText().toString())
			.putString("usrIdentity", et_identity.getText().toString())
			.putString("usrType", "01")
			.commit();
			new AlertDialog.Builder(this)
			.setTitle(R.string.hint_info)
			.setIcon(R.drawable.icon_success)
			.setMessage(R.string.msg_success_fill_userInfo)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// In the actionType 1 case, the user-update response leads into a cash query
					// whose own response comes back through handleResult.
					if(actionType == 1){
						payInfo.setDoAction("QueryUserCash");
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						// isRunning is reset before the follow-up request is issued from inside
						// the result handler.
						isRunning = false;
						startAction(getResources().getString(R.string.msg_wait_to_query), false);
					}else if (actionType == 2){
						Intent it = new Intent(FillUserInfoActivity.this, UploadprofileActivity.class);
						startActivity(it);
						finish();
					}else {
						// authFlag is already "1" from the save above, so this write leaves the
						// stored value unchanged.
						mSettings.edit().putString("authFlag", "1").commit();
						Intent it = new Intent(FillUserInfoActivity.this, UploadprofileActivity.class);
						startActivity(it);
						finish();
					}
				}})
				.show();
		}else if(payInfo.getDoAction().equals("EnterpriseUserUpdateInfo")){
			// Same save as the personal branch, but it takes the company name and code as the
			// identity and marks usrType "02".
			mSettings.edit().putString("authFlag", "1")
			.putString("realName", et_companyName.getText().toString())
			.putString("usrIdentity", et_companyCode.getText().toString())
			.putString("usrType", "02")
			.commit();
			
			new AlertDialog.Builder(this)
			.setTitle(R.string.hint_info)
			.setIcon(R.drawable.icon_success)
			.setMessage(R.string.msg_success_fill_userInfo)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(actionType == 1){
						payInfo.setDoAction("QueryUserCash");
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						isRunning = false;
						startAction(getResources().getString(R.string.msg_wait_to_query), false);
					}else if (actionType == 2){
						Intent it = new Intent(FillUserInfoActivity.this, UploadprofileActivity.class);
						startActivity(it);
						finish();
					}else {
						// Unlike the personal branch, the default enterprise path closes the
						// screen without opening the profile upload page.
						mSettings.edit().putString("authFlag", "1").commit();
						finish();
					}
				}})
				.show();
			
		}else if(payInfo.getDoAction().equals("QueryUserCash")){
			// The holder name and cash amount are kept in fields because the bank-card response
			// that follows does not carry them, and the final branch forwards them.
			realName = xmlData.getRealName();
			cashAmt = xmlData.getCashAmt();
			mSettings.edit().putString("name", realName).commit();
			// The card-list query parameters are set both on payInfo and in the request map;
			// payInfo's card type "01" is later passed on as the bindType extra.
			payInfo.setDoAction("GetBankCardList");
			payInfo.setCardType("01");
			payInfo.setCardIdx("00");
			payInfo.setCardNum("05");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("bindType", "01");
			AddHashMap("cardIdx", "00");
			AddHashMap("cardNum", "05");
			isRunning = false;
			startAction(getResources().getString(R.string.msg_wait_to_query), false);
		}else {
			// Handles every other doAction, which in this flow is the GetBankCardList reply. If
			// this branch is reached without a prior QueryUserCash, realName and cashAmt are still
			// null.
			Intent it = new Intent(this, RecvBankListActivity.class);
			it.putExtra("realName", realName);
			it.putExtra("cashAmt", cashAmt);
			it.putExtra("bankInfo", xmlData.getCardInfoList());
			it.putExtra("bindType", payInfo.getCardType());
			startActivity(it);
			isRunning = false;
		}
	}
	
	public boolean isEmail(String strEmail) {// 邮箱验证
		  int pamflag=0;
		  int startpos = 0;
		  int endpos = strEmail.indexOf("@", startpos);
		  // Each pass moves startpos to just past the '@' found, so when the loop ends startpos
		  // points after the last '@'.
		  while((endpos!=-1)&&(startpos<strEmail.length())){
		   pamflag=pamflag+1;
		   startpos=endpos+1;
		   endpos = strEmail.indexOf("@", startpos);
		  }
		  if(pamflag!=1 || startpos==strEmail.length()){
		   return false;
		  }
		  else{
		   return true;
		  }
	}
	
	class ButtonOnClickListener implements View.OnClickListener {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// The submit button validates the fields in order and shows a toast, then returns, at
			// the first failure. Nothing is sent until every check passes.
			if (v.getId() == R.id.btn_ok) {
				// The visible form decides which validation and which request are used, so the
				// picker's visibility toggling directly selects personal or enterprise submission.
				if(llcompany.isShown()) {
					if (et_companyName.getText().toString().length() == 0) {
						showToastInfo(FillUserInfoActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_company_name)), Toast.LENGTH_SHORT);
						return;
					}
					if (et_companyCode.getText().toString().length() == 0) {
						showToastInfo(FillUserInfoActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_company_code)), Toast.LENGTH_SHORT);
						return;
					}
					if (et_companyAddress.getText().toString().length() == 0) {
						showToastInfo(FillUserInfoActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_company_address)), Toast.LENGTH_SHORT);
						return;
					}
					if (et_companyEmail.getText().toString().length() == 0) {
						showToastInfo(FillUserInfoActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_company_email)), Toast.LENGTH_SHORT);
						return;
					}
					if (et_AgentName.getText().toString().length() == 0) {
						showToastInfo(FillUserInfoActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_agent_name)), Toast.LENGTH_SHORT);
						return;
					}
					if (et_AgentIdentity.getText().toString().length() == 0) {
						showToastInfo(FillUserInfoActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_agent_identity)), Toast.LENGTH_SHORT);
						return;
					}
					if (et_contactName.getText().toString().length() == 0) {
						showToastInfo(FillUserInfoActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_company_contact_name)), Toast.LENGTH_SHORT);
						return;
					}
					if (et_contactTel.getText().toString().length() == 0) {
						showToastInfo(FillUserInfoActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_company_contact_phone)), Toast.LENGTH_SHORT);
						return;
					}
					// The protocol check comes after the field checks, so an empty field is
					// reported before a missing agreement.
					if(!isAgree){
						showToastInfo(FillUserInfoActivity.this, getResources().getString(R.string.msg_error_agree_protocol_first), Toast.LENGTH_SHORT);
						return;
					}else{
						// Free-text fields (names, address, contact name) are URL-encoded as
						// UTF-8, while codes, the phone number and the email are sent as typed.
						payInfo.setDoAction("EnterpriseUserUpdateInfo");
						try {
							AddHashMap("mobileNo", payInfo.getPhoneNum());
							AddHashMap("enterName", URLEncoder.encode(et_companyName.getText().toString(), "UTF-8"));
							AddHashMap("enterCertType", "02");
							AddHashMap("enterCertPid", et_companyCode.getText().toString());
							AddHashMap("enterAddress", URLEncoder.encode(et_companyAddress.getText().toString(), "UTF-8"));
							AddHashMap("legalName", URLEncoder.encode(et_AgentName.getText().toString(), "UTF-8"));
							AddHashMap("legalCertType", "01");
							AddHashMap("legalCertPid", et_AgentIdentity.getText().toString());
							AddHashMap("contactName", URLEncoder.encode(et_contactName.getText().toString(), "UTF-8"));
							AddHashMap("contactPhone", et_contactTel.getText().toString());
							AddHashMap("enterEmail", et_companyEmail.getText().toString());
						} catch (UnsupportedEncodingException e) {
							// Java requires every platform to support UTF-8, so this catch is not
							// expected to run in practice.
							e.printStackTrace();
						}
					}
				}else{
					if (et_realName.getText().toString().length() == 0) {
						showToastInfo(FillUserInfoActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_real_name)), Toast.LENGTH_SHORT);
						return;
					}
					if (StringUtils.checkChineseName(et_realName.getText().toString()) == false) {
						showToastInfo(FillUserInfoActivity.this, getResources().getString(R.string.check_chinese_not_match), Toast.LENGTH_SHORT);
						return;
					}
					if (et_identity.getText().toString().length() == 0) {
						showToastInfo(FillUserInfoActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_identity)), Toast.LENGTH_SHORT);
						return;
					}
					// Only a minimum length is enforced: 17 characters is rejected, while 18 or
					// more passes this check.
					if (et_identity.getText().toString().length() < 18) {
						showToastInfo(FillUserInfoActivity.this, "请合法身份证号码", Toast.LENGTH_SHORT);
						return;
					}
					if (et_email.getText().toString().length() == 0) {
						showToastInfo(FillUserInfoActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_email)), Toast.LENGTH_SHORT);
						return;
					}
					if (!isEmail(et_email.getText().toString())) {
						showToastInfo(FillUserInfoActivity.this, getResources().getString(R.string.msg_error_email_format), Toast.LENGTH_SHORT);
						return;
					}
					if(!isAgree){
						showToastInfo(FillUserInfoActivity.this, getResources().getString(R.string.msg_error_agree_protocol_first), Toast.LENGTH_SHORT);
						return;
					}else{
						payInfo.setDoAction("UserUpdateInfo");
						try {
							AddHashMap("mobileNo", payInfo.getPhoneNum());
							AddHashMap("realName", URLEncoder.encode(et_realName.getText().toString(), "UTF-8"));
							AddHashMap("certType", "01");
							AddHashMap("certPid", et_identity.getText().toString());
							AddHashMap("email", URLEncoder.encode(et_email.getText().toString(), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				// Shared by both forms and reached only when every check in the visible branch has
				// passed; the doAction set above tells handleResult how to treat the reply.
				startAction(getResources().getString(R.string.msg_wait_to_fill_userInfo), false);
			}else if(v.getId() == R.id.tv_user_type || v.getId() == R.id.btn_user_type) {
				new AlertDialog.Builder(FillUserInfoActivity.this)      
									.setTitle(R.string.msg_please_choose)     
									.setIcon(android.R.drawable.ic_dialog_info)                
									.setItems(typeArr, 
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													tv_userType.setText(typeArr[which]);
													// Index 0 shows the personal fields; any other index
													// swaps in the company fields.
													if(which == 0) {
														lluser.setVisibility(View.VISIBLE);
														llcompany.setVisibility(View.GONE);
													}else {
														lluser.setVisibility(View.GONE);
														llcompany.setVisibility(View.VISIBLE);
													}
													dialog.dismiss();
												}
											})
											.show();
			}else if(v.getId() == R.id.btn_protocol){
				Intent it=new Intent(FillUserInfoActivity.this,RegisterProtocolActivity.class);
				// The title is passed as a string resource id (an int), not as resolved text.
				it.putExtra("title", R.string.title_introduce);
				startActivity(it);
			}else if(v.getId() == R.id.btn_agree || v.getId() == R.id.tv_agree ){
				// Tapping either the button or its label flips the agreement flag, and the button
				// background reflects the new state.
				if(!isAgree){
					isAgree=true;
					btn_agree.setBackgroundResource(R.drawable.select_btn_touch);
				}else{
					isAgree=false;
					btn_agree.setBackgroundResource(R.drawable.select_btn_normal);
				}
			}

		}
	}
}
