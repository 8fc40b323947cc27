/*
 * Runs a registration screen in two server requests: one asking for a validation code, then the
 * registration itself. Every button shares one click listener. It runs the field checks, puts
 * request parameters through AddHashMap and payInfo, and calls startAction. handleResult later
 * branches on the action last stored in payInfo. A handled code result sets haveGetValidate, and
 * commit is refused until it is set. Confirming that result's dialog starts a countdown: a worker
 * thread sleeps one second and posts to myMessageHandler, which relabels the code button and
 * starts the next worker until 120 ticks have passed.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class RegisterMainActivity extends BaseActivity {

	private EditText et_phoneNumber, et_recom_num, et_password,
			et_password_confirm, et_validateCode;
	private Button btn_getCode, btn_commit,btn_is_password_visible,btn_agree,btn_protocol,btn_pre;
	private TextView tv_agree;
	
	/**
	 * A single listener instance serves every button and the agreement label; it is set to null
	 * again in onDestroy.
	 */
	private ButtonOnClickListener btn_clickListener = null;
	private Thread waitThread = null;
	/**
	 * Ticks elapsed in the current countdown; it is reset to 0 when a countdown starts and
	 * compared with 120 on each tick.
	 */
	private int mCount = 0;
	/**
	 * isAgree mirrors the agreement toggle and gates both requests. haveGetValidate is set only by
	 * a handled GetMobileMac result and cleared after a registration result. isRunningWait is read
	 * by the handler to decide whether a tick continues the countdown.
	 */
	private boolean isVisible = false,isAgree=false,isRunningWait = false,haveGetValidate=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_main);
		initTitle(R.string.title_register);
		initNetwork();
		
		btn_clickListener = new ButtonOnClickListener();
		
		et_phoneNumber = (EditText) this.findViewById(R.id.et_phoneNumber);
		et_recom_num = (EditText) this.findViewById(R.id.et_contact_name);
		// The hint resource is a MessageFormat pattern, and the app name fills its first
		// placeholder.
		et_recom_num.setHint(MessageFormat.format(getResources().getString(R.string.hint_recommend_number), getResources().getString(R.string.app_name)));
		et_password = (EditText) this.findViewById(R.id.et_password);
		et_password_confirm = (EditText) this.findViewById(R.id.et_password_confirm);
		et_validateCode = (EditText) this.findViewById(R.id.et_validate_code);
		btn_getCode = (Button) this.findViewById(R.id.btn_get_validate_code);
		btn_commit = (Button) this.findViewById(R.id.btn_commit);
		btn_is_password_visible = (Button) this.findViewById(R.id.btn_password_visible);
		btn_agree=(Button) this.findViewById(R.id.btn_agree);
		btn_protocol=(Button) this.findViewById(R.id.btn_protocol);
		btn_pre=(Button) this.findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(btn_clickListener);
		tv_agree=(TextView) this.findViewById(R.id.tv_agree);
		// The label and btn_agree both reach the same listener branch, so tapping either one flips
		// isAgree.
		tv_agree.setOnClickListener(btn_clickListener);
		
		btn_getCode.setOnClickListener(btn_clickListener);
		btn_commit.setOnClickListener(btn_clickListener);
		btn_is_password_visible.setOnClickListener(btn_clickListener);
		btn_agree.setOnClickListener(btn_clickListener);
		btn_protocol.setOnClickListener(btn_clickListener);
		
		// 手机号
		if (!StringUtil.isBlank(getIntent().getStringExtra("phone")))
			et_phoneNumber.setText(getIntent().getStringExtra("phone"));
		// 密码
		if (!StringUtil.isBlank(getIntent().getStringExtra("password")))
			et_password.setText(getIntent().getStringExtra("password"));

	}
	
	@Override
	protected void onDestroy() {
		clear();
		isRunningWait=false;
		btn_clickListener = null;
		super.onDestroy();
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// payInfo holds the action set by the last request, so this tells a code result apart from
		// a registration result; any action other than GetMobileMac takes the registration branch.
		if (payInfo.getDoAction().equals("GetMobileMac")) {
			haveGetValidate=true;// 已经取了验证码
			new AlertDialog.Builder(this).setTitle(R.string.hint_info).
			setMessage(R.string.msg_success_get_code).
			setIcon(R.drawable.icon_success).
			setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The button stays disabled through the wait and is enabled again only
							// when the handler's count reaches 120.
							btn_getCode.setEnabled(false);
							btn_getCode.setBackgroundResource(R.drawable.graybutton);
							mCount = 0;
							isRunningWait=true;
							// Each worker sleeps one second and posts one tick, and the handler
							// starts the next one, so a full chain of 120 workers gives roughly a
							// two-minute wait.
							waitThread = new Thread(new waitThread());
							waitThread.start();
						}
			}).show();
		} else {
			// 注册成功
			new AlertDialog.Builder(this).setTitle(R.string.hint_info)
			.setIcon(R.drawable.icon_success).setMessage(R.string.msg_success_wallet_register).
			setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The launching intent goes back to the caller as RESULT_OK data with isLogin
					// set to false.
					Intent it = getIntent();
					it.putExtra("isLogin", false);
					setResult(RESULT_OK, it);
					finish();
				}
			}).show();
			haveGetValidate=false;// 下次注册需重新获取验证码
		}

	}
	
	/**
	 * The handler is created with the activity, so it runs on the main thread, where changing
	 * btn_getCode is allowed; 262 is the same what value that waitThread sends.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 262: {
				Thread.currentThread().interrupt();
				// For example, after the first tick mCount is 1 and the label shows 119; at mCount
				// 115 the remaining 5 has one digit and is padded to 05.
				mCount++;
				// When the flag is false the tick is dropped and no new worker is started, which
				// ends the chain.
				if(isRunningWait){
					if (mCount < 120) {
						String s = Integer.toString(120 - mCount);
						if(s.length()==1) {
							s="0";
							s=s+Integer.toString(120 - mCount);
						}
						btn_getCode.setText(getResources().getString(R.string.msg_please_waitfor_retry)+s+getResources().getString(R.string.msg_second));
						waitThread = new Thread(new waitThread());
						waitThread.start();
					} else {
						// At mCount 120 no further worker is started and the button returns to its
						// normal label.
						btn_getCode.setEnabled(true);
						btn_getCode.setText(R.string.button_get_validate_code);
						isRunningWait=false;
					}
				}
				
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 按钮监听的处理方法
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		
		/**
		 * For any clicked view, the soft keyboard is hidden first, but only when the window has a
		 * decor view with a token.
		 */
		public void onClick(View v) {
			View view = getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// Clicks on the password fields land in this empty branch, so they only hide the
			// keyboard.
			if (v.getId() == R.id.et_password
					|| v.getId() == R.id.et_password_confirm) {

			} else if(v.getId() == R.id.btn_pre){
			   finish();
			}else if (v.getId() == R.id.btn_get_validate_code) {
				// 获取验证
				if (et_phoneNumber.getText().toString().length() == 0) {
					// The checks run in a fixed order and show only the first failure: phone
					// empty, phone under 11 characters, password empty, password under 6, confirm
					// empty, mismatch, agreement not ticked. The length checks count characters,
					// not digits.
					Toast.makeText(
							RegisterMainActivity.this,
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_phone_number)),
							Toast.LENGTH_SHORT).show();
				} else if (et_phoneNumber.getText().toString().length() < 11) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(R.string.hint_phone_number_length_error), Toast.LENGTH_SHORT)
							.show();
				} else if (et_password.getText().toString().length() == 0) {
					Toast.makeText(RegisterMainActivity.this,
							MessageFormat.format(
							getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_password)), Toast.LENGTH_SHORT)
							.show();
				} else if (et_password.getText().toString().length() < 6) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(
									R.string.msg_error_password_length_less_than_six),
							Toast.LENGTH_SHORT).show();
				}  else if (et_password_confirm.getText().toString()
						.length() == 0) {
					Toast.makeText(
							RegisterMainActivity.this,
							MessageFormat.format(
							getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_password_confirm)),
							Toast.LENGTH_SHORT).show();
				} else if (!et_password
						.getText()
						.toString()
						.equals(et_password_confirm.getText().toString())) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(
									R.string.msg_error_password_not_match),
							Toast.LENGTH_SHORT).show();
				} else if(!isAgree){
					Toast.makeText(RegisterMainActivity.this,R.string.msg_error_agree_protocol_first,Toast.LENGTH_SHORT).show();
				} else {
					// 获取验证码
					mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
					// The phone number is saved under BINDPHONENUM in the private SETTINGINFOS
					// preferences before the request; commit() writes synchronously.
					mSettings.edit().putString("BINDPHONENUM", et_phoneNumber.getText().toString()).commit();
					payInfo.setDoAction("GetMobileMac");
					payInfo.setPhoneNum(et_phoneNumber.getText().toString());
					// The password is captured here, at code request time. Commit captures it
					// again from the field, so edits made after requesting the code are sent.
					payInfo.setPwd(et_password.getText().toString());
					// These map entries and the sysType make up the code request, with orderId
					// sent as an empty string.
					AddHashMap("mobileNo", et_phoneNumber.getText().toString());
					AddHashMap("appType", "UserRegister");
					payInfo.setSysType("UserRegister");
					AddHashMap("orderId", "");
					startAction(getResources().getString(R.string.msg_wait_to_get_code), false);
					
				}
			} else if(v.getId() == R.id.btn_password_visible){
				// Both password fields switch together between plain and masked text, and the
				// button image changes to match.
				if(!isVisible){
					isVisible=true;
					v.setBackgroundResource(R.drawable.on);
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					et_password_confirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					isVisible=false;
					v.setBackgroundResource(R.drawable.off);
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					et_password_confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			} else if(v.getId() == R.id.btn_agree || v.getId() == R.id.tv_agree){
				// Only btn_agree's background shows the state, even when the click came from
				// tv_agree.
				if(!isAgree){
					isAgree=true;
					btn_agree.setBackgroundResource(R.drawable.select_btn_touch);
				}else{
					isAgree=false;
					btn_agree.setBackgroundResource(R.drawable.select_btn_normal);
				}
			} else if (v.getId() == R.id.btn_commit) {
				// Commit checks the password again, as it sends the password now in the field.
				if (et_phoneNumber.getText().toString().length() == 0) {
					// There is no separate empty check on the confirm field here: with a non-empty
					// password, an empty confirm field fails the match test instead.
					Toast.makeText(RegisterMainActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_phone_number)),
							Toast.LENGTH_SHORT).show();
				} else if (et_phoneNumber.getText().toString().length() < 11) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(R.string.hint_phone_number_length_error),
							Toast.LENGTH_SHORT).show();
				}else if (et_password.getText().toString().length() == 0) {
					Toast.makeText(RegisterMainActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_password)),
									Toast.LENGTH_SHORT).show();
				} else if (et_password.getText().toString().length() < 6) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(
									R.string.msg_error_password_length_less_than_six),
							Toast.LENGTH_SHORT).show();
				} else if (!et_password
						.getText()
						.toString()
						.equals(et_password_confirm.getText().toString())) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(
									R.string.msg_error_password_not_match),
							Toast.LENGTH_SHORT).show();
				} else if (!et_recom_num.getText().toString().equals("") && et_recom_num.getText().toString().length() != 11) {
					// The recommender number is optional: an empty field passes, but otherwise it
					// must be exactly 11 characters, so a 10-character entry is rejected.
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(R.string.hint_recommend_number_length_error),
							Toast.LENGTH_SHORT).show();
				} else if (et_validateCode.getText().toString().length() == 0) {
					Toast.makeText(RegisterMainActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_validate_code)),
							Toast.LENGTH_SHORT).show();
				} else if(!isAgree){
					Toast.makeText(RegisterMainActivity.this,R.string.msg_error_agree_protocol_first,Toast.LENGTH_SHORT).show();
				} else {
					// Every field check comes before this one, so the request-code-first hint
					// appears only once the rest of the form is valid.
					if(!haveGetValidate){
						Toast.makeText(RegisterMainActivity.this,getResources().getString(R.string.hint_get_validate_code_first),Toast.LENGTH_SHORT).show();
					}else{
						// 在这里将注册数据上传到后台
						payInfo.setDoAction("UserRegister");
						payInfo.setPwd(et_password.getText().toString());
						// userName is also the phone number, mobileMac carries the typed
						// validation code, and referrerMobileNo may be empty.
						AddHashMap("mobileNo", et_phoneNumber.getText().toString());
						AddHashMap("password", payInfo.getPwd());
						AddHashMap("userName", et_phoneNumber.getText().toString());
						AddHashMap("referrerMobileNo",et_recom_num.getText().toString());
						AddHashMap("mobileMac", et_validateCode.getText().toString());
						startAction(getResources().getString(R.string.msg_wait_to_register), false);
					}
				
				}
			} else if (v.getId() ==R.id.btn_protocol) {
				// Passing title_protocol as the title makes RegisterProtocolActivity choose the
				// protocol text.
				Intent it = new Intent(RegisterMainActivity.this,RegisterProtocolActivity.class);
				it.putExtra("title", R.string.title_protocol);
				startActivity(it);
			}
		}
	}

	/**
	 * Sleeps one second off the main thread, then sets isRunningWait and posts one tick; an
	 * interrupt only cuts the sleep short, and the tick is still sent.
	 */
	class waitThread implements Runnable {

		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isRunningWait=true;
			myMessageHandler.sendEmptyMessage(262);
		}
	}
}
