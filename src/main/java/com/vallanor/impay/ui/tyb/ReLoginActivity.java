/*
 * Shows a login form prefilled from shared preferences, checks the phone number and password,
 * sends a "UserLogin" request through the base activity's network helpers, and on that response
 * stores profile fields and a logged-in flag before closing. onCreate reads the previous "isLogin"
 * flag and account number and then resets the flag, so handleResult can tell whether a different
 * account has just logged in. Up to five recent phone numbers are kept in keys member1 to member5,
 * newest first: savaUserList rewrites them on each login attempt and loadUserList offers them in a
 * picker. The remember checkbox decides whether the password is kept encrypted under "PASSWORD".
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;

public class ReLoginActivity extends BaseActivity {
	private EditText et_phoneNumber, et_password;
	private Button btn_login, btn_register;
	private TextView tv_find_password;
	private CheckBox ch_remember;
	private Button btn_history;// 历史账户
	/**
	 * Shared buffer for loadUserList and savaUserList, each of which clears it first; the picker's
	 * click handler indexes into it, so it must not change while the dialog is open.
	 */
	private ArrayList<String> usrList= new ArrayList<String>();

	private ButtonOnClickListener listener_btn = null;

	private boolean isRemember = true;
	/**
	 * Captured in onCreate before "isLogin" is reset, together with olderPhoneNumber, so
	 * handleResult can compare the old session with the new login.
	 */
	private boolean isAlReadyLogin = false;
	private String olderPhoneNumber = "";
	private String strUrl = "";
	private final String strMsg;
	
	public ReLoginActivity(){
		strMsg = "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initTitle(R.string.button_login);
		initNetwork();
		// The listener exists before the views below are wired to it; the stored login flag read
		// next is reset to false at once and is only set true again by a successful UserLogin
		// response.
		listener_btn = new ButtonOnClickListener();
		
		// 判断上次是否已经登录某个账户
		isAlReadyLogin = mSettings.getBoolean("isLogin", false);
		// 保存上次登录的账户
		olderPhoneNumber = mSettings.getString("BINDPHONENUM", "");
		// 重设为false
		mSettings.edit().putBoolean("isLogin", false).commit();

		// 获取控件
		et_phoneNumber = (EditText) findViewById(R.id.et_phonenum);
		et_password = (EditText) findViewById(R.id.et_pwd);
		tv_find_password = (TextView) findViewById(R.id.tv_find_password);
		tv_find_password.setOnClickListener(listener_btn);
		ch_remember = (CheckBox) findViewById(R.id.ch_remember);
		ch_remember.setOnClickListener(listener_btn);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(listener_btn);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(listener_btn);
		btn_history = (Button)findViewById(R.id.btn_history_account);
		btn_history.setOnClickListener(listener_btn);

		// 电话号码
		et_phoneNumber.setText(mSettings.getString("BINDPHONENUM", ""));
		/** 用户 */
		if(this.getPackageName() != null && this.getPackageName().contains("."))
		{
			// Constants.APPUSER becomes the last package segment, e.g. "a.b.c" gives "c"; the
			// guard skips names without a dot.
			Constants.APPUSER = this.getPackageName().substring(this.getPackageName().lastIndexOf(".") + 1);
		}

		// Restores the transaction log counter kept in preferences, starting at 0 when none is
		// stored.
		CryptoUtils.getInstance().setTransLogNo(mSettings.getLong("TRANS_LOG_NO", 0));
		isRemember = mSettings.getBoolean("REMEMBER", false);
		if (isRemember) {
			ch_remember.setChecked(true);
			String temp = mSettings.getString("PASSWORD", "");
			if(!StringUtils.isBlank(temp))
			{
				// The stored text's bytes are hex-encoded and then decrypted with
				// Constants.TEMP_KEY; a blank stored value leaves the field empty.
				et_password.setText(CryptoUtils.getInstance().decryptAES(Constants.TEMP_KEY, CryptoUtils.getInstance().bytesToHex(temp.getBytes())));
			}
		} else {
			ch_remember.setChecked(false);
			et_password.setText("");
			// Attached only when no password is remembered; clicking the field just logs.
			et_password.setOnClickListener(listener_btn);
		}
	}

	@Override
	protected void onDestroy() {
		listener_btn = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is the platform's back key; the screen finishes and the event is consumed.
		if (keyCode == 4) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Collects the non-blank member1 to member5 values in slot order, so the newest account is
	 * entry 0, and shows them in a picker; with no stored numbers the dialog has no items.
	 */
	void loadUserList() {
		usrList.clear();
		if (!StringUtil.isBlank(mSettings.getString("member1", ""))) {
			usrList.add(mSettings.getString("member1", ""));
		}

		if (!StringUtil.isBlank(mSettings.getString("member2", ""))) {

			usrList.add(mSettings.getString("member2", ""));
		}

		if (!StringUtil.isBlank(mSettings.getString("member3", ""))) {

			usrList.add(mSettings.getString("member3", ""));
		}

		if (!StringUtil.isBlank(mSettings.getString("member4", ""))) {

			usrList.add(mSettings.getString("member4", ""));
		}

		if (!StringUtil.isBlank(mSettings.getString("member5", ""))) {

			usrList.add(mSettings.getString("member5", ""));
		}

		String[] usrArr= new String[usrList.size()];
		for (int i= 0; i < (usrList.size()); i++) {
			usrArr[i]= usrList.get(i);
		}
		// 显示选择框
		new AlertDialog.Builder(this)
				.setTitle(R.string.msg_please_choose)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(usrArr,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// 选择非第一个账户时取消记住密码
								if (which != 0) {
									// The saved password is written at login alongside the number
									// that savaUserList puts in member1, so picking any other
									// entry turns off remembering and clears it.
									if (isRemember) {
										isRemember = false;
										ch_remember.setChecked(false);
										mSettings.edit().putString("PASSWORD", "")
										.putBoolean("REMEMBER", isRemember)
										.commit();
										et_password
										.setText("");
									}
								}
								et_phoneNumber.setText(usrList.get(which));
								dialog.dismiss();
							}
						}).show();
	}
	
	/**
	 * Moves the entered number to member1 and shifts the others down without duplicates. Example:
	 * slots [A, B, C] and input B give member1=B, member2=A, member3=C. With five stored numbers
	 * and a new one, only the first four old ones are kept.
	 */
	void savaUserList() {
		usrList.clear();
		for (int i= 1; i <= 5; i++) {
			String member= mSettings.getString("member" + i, "");
			if (!StringUtil.isBlank(member)) {
				usrList.add(member);
			}
		}
		// Every slot is blanked first so entries left from the earlier order cannot remain.
		mSettings.edit()
				.putString("member1", et_phoneNumber.getText().toString())
				.putString("member2", "").putString("member3", "")
				.putString("member4", "").putString("member5", "")
				.commit();
		int index= 2;
		for (int i= 0; i < usrList.size(); i++) {
			String key= "member" + Integer.toString(index);
			if (!(et_phoneNumber.getText().toString().equals(usrList
					.get(i)))) {
				mSettings.edit().putString(key, usrList.get(i)).commit();
				index++;
			} else {
				continue;
			}

			// index passes 5 once member5 is written, which caps the list at five.
			if (index > 5) {
				break;
			}
		}
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Only the response to the login request is handled; other actions fall through untouched.
		if ("UserLogin".equals(payInfo.getDoAction())) {
			// 与上次登录的账户不同时设置quit_funtion标记
			if (isAlReadyLogin
					&& (!et_phoneNumber.getText().toString()
							.equals(olderPhoneNumber))) {
				// quit_funtion is true only when a session was active before this screen and the
				// new number differs from that session's number.
				mSettings.edit().putBoolean("quit_funtion", true).commit();
			} else {
				mSettings.edit().putBoolean("quit_funtion", false).commit();
			}
			mSettings.edit()
			.putString("authFlag", mEXMLData.getFlag())
			.putString("realName", mEXMLData.getRealName())
			.putString("usrIdentity", mEXMLData.getIdentity())
			.putString("usrType", mEXMLData.getType())
			.commit();

	        // 设置已登录
			mSettings.edit().putBoolean("isLogin", true).commit();
			// The screen closes only after all profile values and the login flag have been
			// committed.
			finish();
		}
	}
	
	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ReLoginActivity.this.getWindow().peekDecorView();
			if (v.getId() == R.id.et_pwd) {
				LogUtil.printInfo("click");
			} else if (v.getId() == R.id.btn_history_account) {
				loadUserList();
			} else if (v.getId() == R.id.tv_find_password) {
				// 跳转到找回密码界面
				Intent it= new Intent(ReLoginActivity.this,
						FindPasswordActivity.class);
				startActivity(it);
			} else if (v.getId() == R.id.btn_register) {
				Intent it= new Intent(ReLoginActivity.this,
						RegisterMainActivity.class);
				startActivity(it);
			} else if (v.getId() == R.id.btn_login) {
				// 号码校验 是否为空
				if (et_phoneNumber.getText().toString().length() == 0) {
					Toast.makeText(
							ReLoginActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_phone_number)),
							Toast.LENGTH_SHORT).show();
				// 号码校验 长度
				} else if (et_phoneNumber.getText().toString().length() < 11) {
					Toast.makeText(
							ReLoginActivity.this,
							getResources().getString(R.string.hint_phone_number_length_error),
							Toast.LENGTH_SHORT).show();
				// 口令校验 长度
				} else if (et_password.getText().toString().length() == 0) {
					Toast.makeText(ReLoginActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_password)),
							Toast.LENGTH_SHORT).show();
				} else {
					// The number is saved before the request is sent, so it is prefilled next time
					// even if the login fails.
					mSettings.edit()
							.putString("BINDPHONENUM",
									et_phoneNumber.getText().toString())
							.commit();
					payInfo.setDoAction("UserLogin");
					payInfo.setPhoneNum(et_phoneNumber.getText().toString());
					payInfo.setPwd(et_password.getText().toString());
					AddHashMap("mobileNo", et_phoneNumber.getText().toString());
					AddHashMap("password", payInfo.getPwd());
					// Re-encrypting on every login keeps the stored password equal to the one just
					// sent.
					if (isRemember) {
						mSettings.edit()
								.putString(
										"PASSWORD",
										CryptoUtils.getInstance().encryptAES(
												Constants.TEMP_KEY, et_password
														.getText().toString()
														.getBytes()))
								.commit();
					}
					savaUserList();
					startAction(getResources().getString(R.string.msg_wait_to_login), false);
				}
			} else if (v.getId() == R.id.ch_remember) {
				// Checking the box stores whatever the password field holds now, even if it is
				// empty; unchecking erases the stored password.
				if (ch_remember.isChecked()) {
					LogUtil.printInfo("remember true");
					isRemember = true;
					mSettings
							.edit()
							.putString(
									"PASSWORD",
									CryptoUtils.getInstance().encryptAES(
											Constants.TEMP_KEY, et_password
													.getText().toString()
													.getBytes()))
							.putBoolean("REMEMBER", isRemember).commit();
				} else {
					LogUtil.printInfo("remember false");
					isRemember = false;
					mSettings.edit().putString("PASSWORD", "")
							.putBoolean("REMEMBER", isRemember).commit();
				}
			}
		}
	}

}
