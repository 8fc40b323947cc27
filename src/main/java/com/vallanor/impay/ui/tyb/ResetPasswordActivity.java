/*
 * Lets the user set a new password after identity details were collected earlier, then submits a
 * RetrievePassword request and, on success, records the phone number as the bound phone. onCreate
 * reads the phone, identity, real name and mobileMac extras and attaches a text watcher that
 * recolors three strength bars from VerifyPassword on every edit. The OK button listener validates
 * both fields, fills the request map and calls startAction. handleResult asks the user to confirm,
 * writes the phone into shared preferences and finishes with a result code. The values kept in
 * fields are read only when the request is built, so they must arrive in the launching intent.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.net.URLEncoder;
import java.text.MessageFormat;

/************************************************************************
 * 重置密码 - 成功后设置用户已绑定手机
 ***********************************************************************/

public class ResetPasswordActivity extends BaseActivity {
	private EditText et_new_pwd; 
	private EditText et_confirm_pwd;
	private Button btn_ok;
	
	private String phone=""; // 手机号
	private String identity=""; // 证件号
	private String mobileMac=""; // 手机识别号
	private String realName="";
	
	private ButtonOnClickListener btn_clickListener;
	
	private TextView tv_weak;
	private TextView tv_middle;
	private TextView tv_strong;
	
	/**
	 * Strength levels returned by VerifyPassword and compared in afterTextChanged; weak < middle <
	 * strong follows the number of character classes found.
	 */
	static public  int PASSWORD_WEAK = 0;
	static public int PASSWORD_MIDDLE = 1;
	static public  int PASSWORD_STRONG = 2;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.reset_password);		
		btn_clickListener = new ButtonOnClickListener();
		initTitle(R.string.text_find_password);
		initNetwork();
		// getStringExtra returns null when an extra is missing, so the empty defaults above are
		// replaced by null in that case.
		phone = getIntent().getStringExtra("phone");
		identity = getIntent().getStringExtra("identity");
		realName = getIntent().getStringExtra("realName");
		mobileMac = getIntent().getStringExtra("mobileMac");
		
		tv_weak = (TextView) this.findViewById(R.id.tv_weak);
		tv_middle = (TextView) this.findViewById(R.id.tv_middle);
		// Only the middle and strong bars are greyed here; the weak bar keeps its layout color
		// until the first edit.
		tv_middle.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
		tv_strong = (TextView) this.findViewById(R.id.tv_strong);
		tv_strong.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
		
		et_new_pwd = (EditText) this.findViewById(R.id.et_new_password);
		et_confirm_pwd = (EditText)this.findViewById(R.id.et_confirm_password);
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(btn_clickListener);
		
		et_new_pwd.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {
				// Strength is recomputed from the whole field on each edit, so exactly one bar is
				// colored and the other two are greyed.
				int type = VerifyPassword();
				LogUtil.printInfo(Integer.toString(type));
				if(type == PASSWORD_WEAK)
				{
					tv_weak.setBackgroundColor(getResources().getColor(R.color.PASSWORD_WEAK));
					tv_middle.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
					tv_strong.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
				}
				else if(type == PASSWORD_MIDDLE)
				{
					tv_weak.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
					tv_middle.setBackgroundColor(getResources().getColor(R.color.PASSWORD_MIDDLE));
					tv_strong.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
				}
				else
				{
					tv_weak.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
					tv_middle.setBackgroundColor(getResources().getColor(R.color.PASSWORD_DISABLE));
					tv_strong.setBackgroundColor(getResources().getColor(R.color.PASSWORD_STRONG));

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
	}

    @Override
	protected void handleResult(EpaymentXMLData xmlData) {
    	// Saving and closing happen only in the positive button, so cancelling the dialog with the
    	// back key leaves the screen open and nothing stored.
    	new AlertDialog.Builder(this)
		.setTitle(R.string.hint_info).setIcon(R.drawable.icon_success).setMessage(R.string.msg_success_find_password)
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
		    	SharedPreferences mSettings=getSharedPreferences("SETTINGINFOS",Context.MODE_PRIVATE);
		    	// commit writes synchronously, so BINDPHONENUM holds the phone passed in by the
		    	// caller before the activity finishes.
		    	mSettings.edit().putString("BINDPHONENUM", phone).commit();
				
				ResetPasswordActivity.this.setResult(128);
				ResetPasswordActivity.this.finish();
			}
		}).show();
	}
 
    /*
     * 判断输入密码强度
     * 0：弱
     * 1：中
     * 2：强
     */
    private int VerifyPassword()
    {
    	// Counts how many of four character classes (digit, uppercase, lowercase, other) occur at
    	// least once.
    	int type_number=0;
    	int type_digital=0; // 数字
    	int type_character=0; // 小写字符
    	int type_captial_character=0; // 大写字符
    	int type_other=0; // 其他字符
    	
    	String password = et_new_pwd.getText().toString();
    	// Blank input counts as weak, so the first bar lights again as soon as the field is
    	// cleared.
    	if(StringUtils.isBlank(password)) //为空为弱级别
    		return PASSWORD_WEAK;
    	
    	char[] char_tmp = password.toCharArray();
    	int i;
    	for(i=0; i< password.length(); i++)
    	{
    		int temp = (int)char_tmp[i];
    		// ASCII codes 48-57 are digits, 65-90 uppercase and 97-122 lowercase; anything else,
    		// including spaces and non-ASCII letters, counts as other.
    		if(temp >=48 && temp <=57)
    			type_digital++;
    		else if(temp>=65 && temp <=90)
    			type_captial_character++;
    		else if(temp>=97 && temp<=122)
    			type_character++;
    		else 
    			type_other++;
    	}
    	
    	if(type_digital > 0 )
    		type_number++;
    	if(type_captial_character >0 )
    		type_number++;
    	if(type_character >0)
    		type_number ++;
    	if(type_other > 0)
    		type_number ++;
    	
    	// Zero or one class is weak, two is middle, three or four is strong; for example "abc123"
    	// has lowercase and digits and is middle, while "Abc12!" has all four classes and is
    	// strong.
    	return (type_number<= 1 ? PASSWORD_WEAK : (type_number == 2 ? PASSWORD_MIDDLE : PASSWORD_STRONG));
    }
	
	@SuppressWarnings("deprecation")
	class ButtonOnClickListener implements View.OnClickListener {
		@SuppressWarnings("static-access")
		public void onClick(View v) {
			// Hides the soft keyboard before validating; the decor view and its window token are
			// each checked because either can be null.
			View view_tmp = getWindow().peekDecorView();
			if (view_tmp != null) {
				if (view_tmp.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view_tmp.getWindowToken(), 0); 
				}
			}
			if (v.getId() == R.id.btn_ok) {
				// Checks stop at the first failure with a toast, in this order: new password
				// empty, shorter than six characters, confirmation empty, mismatch. Because the
				// confirmation must equal the new password, it needs no length check of its own.
				if(et_new_pwd.getText().toString().length()==0){
					Toast.makeText(ResetPasswordActivity.this, 
							MessageFormat.format(ResetPasswordActivity.this.getResources().getString(R.string.hint_sth_is_null), 
								            ResetPasswordActivity.this.getResources().getString(R.string.hint_new_password)
								            ), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(et_new_pwd.getText().toString().length()<6)
				{
					Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.msg_error_password_length_less_than_six), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(et_confirm_pwd.getText().toString().length()==0){
					Toast.makeText(ResetPasswordActivity.this, 
							                            MessageFormat.format(ResetPasswordActivity.this.getResources().getString(R.string.hint_sth_is_null), 
								                              ResetPasswordActivity.this.getResources().getString(R.string.hint_confirm_password)
								                             ), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (!(et_new_pwd.getText().toString()).equals(et_confirm_pwd.getText().toString())) {
					Toast.makeText(ResetPasswordActivity.this,	R.string.hint_password_not_match, Toast.LENGTH_SHORT).show();
					
					return;
				}
				
				// Any exception while building the request ends the click without calling
				// startAction and without showing a message.
				try {
					payInfo.setDoAction("RetrievePassword");					
					payInfo.setNewPwd(et_new_pwd.getText().toString());
					AddHashMap("mobileNo", phone);
					AddHashMap("realName", URLEncoder.encode(realName, "UTF-8"));
					// certType is sent as the fixed value "01", the real name is URL-encoded as
					// UTF-8, and the new password is read back from payInfo after being set.
					AddHashMap("certType", "01");
					AddHashMap("certPid", identity);
					AddHashMap("newPassword", payInfo.getNewPwd());
					AddHashMap("mobileMac", mobileMac);
					
					startAction(getResources().getString(R.string.msg_wait_to_find_password), false);
				} catch (Exception e) {
				}
			}
		}
	}
}
