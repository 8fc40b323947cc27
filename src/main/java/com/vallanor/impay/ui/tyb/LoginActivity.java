/*
 * Shows the login screen: it checks the phone number and password, can keep an AES-encrypted copy
 * of the password in the shared settings, and keeps a most-recent-first history of up to five
 * phone numbers. onCreate reads the previous login state, then clears the isLogin flag, and may
 * show an update dialog built from the launching intent. After a successful UserLogin reply,
 * handleResult chains two GetPublicNotice requests, content type 1 and then type 2, and merges
 * each reply with notices cached for that phone number. handleResult tells the steps apart by
 * payInfo's action and the PUSHTYPE field. After the second step it sets isLogin, then either
 * returns a result to the calling screen or opens the main menu.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//登录
public class LoginActivity extends BaseActivity{
	/**
	 * 按钮：登录、注册、历史账号、忘记密码
	 */
	private Button btn_login, btn_register, btn_history;
	private TextView tv_find_password;
	
	/**
	 * 文本框：手机号、密码
	 * 复选框：记住密码
	 */
	private EditText et_phoneNumber, et_password;
	private CheckBox ch_remember;
	
	/**
	 * 历史记录的用户列表
	 */
	private ArrayList<String> usrList = new ArrayList<String>();

	/**
	 * 按钮监听器
	 */
	private ButtonOnClickListener listener_btn = null;
	
	/**
	 * 标志App是否已经登录过
	 */
	private boolean isAlReadyLogin = false;
	
	/**
	 * 标志上一次登录时的手机号
	 */
	private String olderPhoneNumber = "";
	
	/**
	 * 记住密码标志
	 */
	private boolean isRemember = false;
	
	/**
	 * Update download address, set before the update dialog is shown and read by that dialog's
	 * confirm button.
	 */
	private String strUrl = "";
	
	private final String strMsg = "";

	public static LocationInfo locationInfo;
	//公告推送类型
	private int PUSHTYPE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initTitle(R.string.button_login);
		initNetwork();
		//新建按钮监听器实例
		listener_btn = new ButtonOnClickListener();
		
		// Both values are read before isLogin is reset to false below, so handleResult can still
		// tell whether a different account is logging in now.
		isAlReadyLogin = mSettings.getBoolean("isLogin", false);
		olderPhoneNumber = mSettings.getString("BINDPHONENUM", "");
		
		/**
		 * 软件一开始显示登录界面，并没有登录
		 */
		mSettings.edit().putBoolean("isLogin", false).commit();
		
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
		
		btn_history = (Button) findViewById(R.id.btn_history_account);
		btn_history.setOnClickListener(listener_btn);
		
		
		/**
		 * 用户能看到的输入框信息
		 */
		et_phoneNumber.setHint(MessageFormat.format(getResources().getString(R.string.hint_jfpal_account), getResources().getString(R.string.app_name)));
		// Pre-fills the number used at the last login attempt; the login button stores it under
		// BINDPHONENUM.
		et_phoneNumber.setText(mSettings.getString("BINDPHONENUM", ""));
		isRemember = mSettings.getBoolean("REMEMBER", false);
		if (isRemember) {
			ch_remember.setChecked(true);
			String temp = mSettings.getString("PASSWORD", "");
			if(!StringUtils.isBlank(temp))
			{
				// The stored string's bytes are turned to hex and passed to decryptAES with the
				// same Constants.TEMP_KEY that encryptAES uses at login and when the box is
				// ticked.
				et_password.setText(CryptoUtils.getInstance().decryptAES(Constants.TEMP_KEY, CryptoUtils.getInstance().bytesToHex(temp.getBytes())));
			}
		} else {
		ch_remember.setChecked(false);
			et_password.setText("");
			// The password field gets the listener only in this branch, and a click on it only
			// logs.
			et_password.setOnClickListener(listener_btn);
		}
		/**
		 * 更新提示框
		 */
		UpdateInfo info = (UpdateInfo)getIntent().getSerializableExtra("updateInfo");
		
		
		// Items are appended without separators. With the contents "a" and "b" the result is
		// "更新的内容1:a2:b".
		String contentStr = "更新的内容";
		if(info != null && info.getUpdateContent() != null && info.getUpdateContent().size() > 0) {
			for(int i = 0; i < info.getUpdateContent().size(); i ++) {
				contentStr += ((i + 1) + ":" + info.getUpdateContent().get(i));
			}
		}
		
		// A dialog appears only when the intent carries an UpdateInfo with a non-blank URL. A
		// forced update offers no cancel button.
		if(info != null && !StringUtils.isBlank(info.getUpdateUrl())) {
			if(info.getMustUpdate()) { //强制更新
				strUrl = info.getUpdateUrl();
				AlertDialog d = new AlertDialog.Builder(this)
				.setTitle("版本更新")
				.setMessage(getResources().getString(R.string.hint_query_must_update) + "(" + contentStr + ")")
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(strUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						// Closes the login screen after handing the URL to a viewer, so the user
						// cannot log in with the old version from this dialog.
						finish();
					}
					
				}).show();
				// Set after show(), so the back key cannot dismiss the forced-update dialog. The
				// key listener also consumes the search key.
				d.setCancelable(false);
				d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        } else {
                            return false;
                        }

                    }
                });
			} else {
				strUrl = info.getUpdateUrl();
				new AlertDialog.Builder(this)
					.setTitle("提示信息")
					.setMessage(getResources().getString(R.string.hint_query_must_update) + "(" + contentStr + ")")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse(strUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent); 
							finish();
						}
						
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
						// Cancel only closes the optional-update dialog and leaves the login form
						// usable.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
						
					}).show();
			}
		}
		
		
	}

	
	/**
	 * 按钮监听器，本类都使用这个监听器
	 */
	class ButtonOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// One listener serves every clickable view, and the view id picks the action.
			if(v.getId() == R.id.et_pwd)
			{
				LogUtil.printInfo("click");
			}
			else if(v.getId() == R.id.btn_history_account)
			{
				loadUserList();
			}
			else if(v.getId() == R.id.tv_find_password)
			{
				Intent it = new Intent(LoginActivity.this, FindPasswordActivity.class);
            	startActivity(it); 
			}
			else if(v.getId() == R.id.btn_register)
			{
				Intent it = new Intent(LoginActivity.this, RegisterMainActivity.class);
            	startActivity(it); 
			}
			else if (v.getId() == R.id.btn_login) 
			{
				// The checks run in this order and stop at the first failure: empty number, number
				// shorter than 11 characters, empty password. For example "1380013" (7 characters)
				// shows the length error. Longer numbers are not rejected here.
				if(et_phoneNumber.getText().toString().length() == 0)
				{
					Toast.makeText(LoginActivity.this, 
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), 
							getResources().getString(R.string.hint_phone_number)), Toast.LENGTH_SHORT).show();
				}
				else if(et_phoneNumber.getText().toString().length() < 11)
				{
					Toast.makeText(LoginActivity.this, 
							getResources().getString(R.string.hint_phone_number_length_error), Toast.LENGTH_SHORT).show();
				}
				else if(et_password.getText().toString().length() == 0)
				{
					Toast.makeText(LoginActivity.this, 
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), 
							getResources().getString(R.string.hint_password)), Toast.LENGTH_SHORT).show();
				}
				else
				{	
					// The number is saved before the request is sent, so it is pre-filled next
					// time even if the login fails.
					mSettings.edit().putString("BINDPHONENUM", et_phoneNumber.getText().toString()).commit();
					payInfo.setDoAction("UserLogin");
					payInfo.setPhoneNum(et_phoneNumber.getText().toString());
					payInfo.setPwd(et_password.getText().toString());
					
					
					// These request fields go with the UserLogin action set above. handleResult
					// checks that action to recognise the reply.
					AddHashMap("mobileNo", et_phoneNumber.getText().toString());
					AddHashMap("password", payInfo.getPwd());
					// The password is re-encrypted only when remember is on, so the password just
					// typed replaces the one saved when the box was ticked.
					if(isRemember)
					{
						String password_en=CryptoUtils.getInstance().encryptAES(Constants.TEMP_KEY,et_password.getText().toString().getBytes());
						mSettings.edit().putString("PASSWORD",password_en).commit();
					}
					// The history is updated before the request runs, so even a failed attempt
					// moves this number to the top.
					savaUserList();
					
					startAction(getResources().getString(R.string.msg_wait_to_login), false);
				}
			}
			else if(v.getId() == R.id.ch_remember)
			{
				if(ch_remember.isChecked() == true)
				{
					LogUtil.printInfo("remember true");
					isRemember = true;
					// Ticking the box saves whatever the password field holds at that moment,
					// which may be empty.
					mSettings.edit().putString("PASSWORD",CryptoUtils.getInstance().encryptAES(Constants.TEMP_KEY,et_password.getText().toString().getBytes())).putBoolean("REMEMBER", isRemember).commit();
				}
				else
				{
					LogUtil.printInfo("remember false");
					isRemember = false;
					mSettings.edit().putString("PASSWORD", "").putBoolean("REMEMBER", isRemember).commit();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		listener_btn = null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back shows a quit dialog, and confirming ends the process. The empty onBackPressed below
		// means default back handling closes nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			new AlertDialog.Builder(this).setTitle(R.string.app_name)
			.setIcon(R.drawable.icon)
			.setMessage(R.string.msg_app_quit)
			.setNegativeButton(R.string.button_cancel,null)
			.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() 
			{ 
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{ 
					LoginActivity.this.finish(); 
					System.exit(0);
				} 
			}).show(); 
		}
		
		return super.onKeyDown(keyCode, event);
	}

	void loadUserList()
	{
		// Cleared first so that opening the list again does not add duplicates.
		usrList.clear();
		
		// Slots member1 to member5 are read in order and blank slots are skipped, so member1, the
		// latest login, is always first if present.
		if(StringUtil.isBlank(mSettings.getString("member1", "")) == false)
			usrList.add(mSettings.getString("member1", ""));
		if(StringUtil.isBlank(mSettings.getString("member2", "")) == false)
			usrList.add(mSettings.getString("member2", ""));
		if(StringUtil.isBlank(mSettings.getString("member3", "")) == false)
			usrList.add(mSettings.getString("member3", ""));
		if(StringUtil.isBlank(mSettings.getString("member4", "")) == false)
			usrList.add(mSettings.getString("member4", ""));
		if(StringUtil.isBlank(mSettings.getString("member5", "")) == false)
			usrList.add(mSettings.getString("member5", ""));
		
		String [] usrArr = new String[usrList.size()];
		for(int i = 0; i < usrList.size(); ++i)
		{
			usrArr[i] = usrList.get(i);
		}
		 
		
		 new AlertDialog.Builder(this)
	    .setTitle(R.string.msg_please_choose)
	    .setIcon(android.R.drawable.ic_dialog_info )
	    .setItems(usrArr, new DialogInterface.OnClickListener(){
	 
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// which indexes usrList in the same order as usrArr. Any entry other than the
				// first is not the last login, so the remembered password (saved for that login)
				// is cleared and the box unticked.
				if(which != 0)
				{
					if(isRemember == true)
					{
						isRemember = false;
						ch_remember.setChecked(false);
						mSettings.edit().putString("PASSWORD", "").putBoolean("REMEMBER", isRemember).commit();
						et_password.setText("");
					}
				}

				et_phoneNumber.setText(usrList.get(which));
				
				dialog.dismiss();									
			}})
			    .show();
	
		
	}
	
	void savaUserList()
	{
		// Takes the current history before the slots are overwritten below.
		usrList.clear();
		for(int i = 1; i <= 5; ++i)
		{
			String member = mSettings.getString("member" + i, "");
			if(StringUtil.isBlank(member) == false)
				usrList.add(member);
		}
		
		// The current number goes into member1, and the other slots are emptied before being
		// refilled from the snapshot.
		mSettings.edit().putString("member1", et_phoneNumber.getText().toString()).putString("member2", "").putString("member3", "").putString("member4", "").putString("member5", "").commit();
		
		// Older entries shift down one slot, and an entry equal to the current number is skipped.
		// For history A,B,C,D,E: logging in with C gives C,A,B,D,E; logging in with F gives
		// F,A,B,C,D, and E is dropped by the break once index passes 5.
		int index = 2;
		
		for(int i = 0; i < usrList.size(); ++i)
		{
			String key = "member" + Integer.toString(index);
			
			if(et_phoneNumber.getText().toString().equals(usrList.get(i)) == false)
			{
				mSettings.edit().putString(key, usrList.get(i)).commit();
				++index;
				
			}	
			
			if(index > 5)
				break;
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) 
	{
		if("UserLogin".equals(payInfo.getDoAction()))
		{
			// quit_funtion becomes true only when an earlier session existed and a different
			// number logs in now.
			if(isAlReadyLogin && et_phoneNumber.getText().toString().equals(olderPhoneNumber) == false)
			{
				mSettings.edit().putBoolean("quit_funtion", true).commit();
			}
			else
			{
				mSettings.edit().putBoolean("quit_funtion", false).commit();
			}
			// Keeps the user details from the login reply in the settings.
			mSettings.edit().putString("authFlag", mEXMLData.getFlag()).
			putString("realName", mEXMLData.getRealName()).
			putString("usrIdentity", mEXMLData.getIdentity()).
			putString("usrType", mEXMLData.getType()).commit();
			LogUtil.printInfo("GetPublicNotice");
			// The notice code is stored per phone number. A blank value or "1.0.0" is reset to "0"
			// before being sent as noticeCode.
			if(StringUtils.isBlank(mSettings.getString("notice_code"+et_phoneNumber.getText().toString(),"")) || "1.0.0".equals(mSettings.getString("notice_code"+et_phoneNumber.getText().toString(),""))){
				mSettings.edit().putString("notice_code"+et_phoneNumber.getText().toString(),"0").commit();
			}
			// isRunning is cleared so the next request can start from inside this reply handler.
			isRunning = false;
			payInfo.setDoAction("GetPublicNotice");
			// PUSHTYPE is set to 1 so the next reply, whose action is no longer UserLogin, is
			// handled by the branch below.
			PUSHTYPE = 1;
			AddHashMap("content_type", "1");
			AddHashMap("noticeCode", mSettings.getString("notice_code"+et_phoneNumber.getText().toString(),""));
			startActionForJson(getResources().getString(R.string.msg_wait_to_load), false);
		}
		else if(PUSHTYPE==1){
			// Notices are merged only on result "0000" with no exception text. If that fails, the
			// cache stays as it was and the type 2 request is still sent.
			if(mEXMLData!=null&& strException.equals("") && mEXMLData.getResultValue()!=null&&mEXMLData.getResultValue().equals("0000") ){
				String old_notice=mSettings.getString("notice"+et_phoneNumber.getText().toString(),"");
				NoticeResponse noticeResponse = new NoticeResponse();
				try {
					noticeResponse.parseResponse(mEXMLData.getJSONData());
					ArrayList<NoticeInfo> noticeList = noticeResponse.getList();
					// Cached notices get tag 0 and are appended after the new ones, which keep
					// their parsed tag. If the cached text parses to a null list, noticeList
					// becomes null and nothing is written.
					if(!StringUtils.isBlank(old_notice)){
						noticeResponse.parseResponse(old_notice);
						if(noticeResponse.getList()!=null){
							for(int i=0;i<noticeResponse.getList().size();i++){
								noticeResponse.getList().get(i).setTag(0);
							}
							noticeList.addAll(noticeResponse.getList());
						}else{
							noticeList = noticeResponse.getList();
						}
						
					}
					String noticeCode="";
					if(noticeList != null){
						JSONObject jsonObject = new JSONObject();
						JSONArray array = new JSONArray();
						// Each notice is written to the array. noticeCode ends up holding the
						// largest code by numeric value: codes "12", "30", "7" give "30". A
						// non-numeric code throws, and the catch below then skips both saves.
						for(int i = 0; i < noticeList.size(); i++) {
							NoticeInfo info = noticeList.get(i);
							JSONObject noticeObject = new JSONObject();	
							noticeObject.put("noticeContent", info.getContent());
							noticeObject.put("noticeCode", info.getCode());
							noticeObject.put("noticeTitle", info.getNoticeTitle());
							if(info.getEffectTime()!=null){
								noticeObject.put("effectTime", info.getEffectTime());
							}
							noticeObject.put("noticeTag", Integer.toString(info.getTag()));					
							array.put(noticeObject);
							LogUtil.printError(noticeCode);
							if(i==0){
								noticeCode = info.getCode();
							}else{
								if(Long.parseLong(info.getCode())>Long.parseLong(noticeCode)){
									noticeCode = info.getCode();
								}
								
							}
						}
						// The cache copies the reply shape, resultBean plus a result with code
						// "0000", so parseResponse can read it back as old_notice on the next
						// login.
						mSettings.edit().putString("notice_code"+et_phoneNumber.getText().toString(), noticeCode).commit();
						jsonObject.put("resultBean", array);
						JSONObject resultObject = new JSONObject();
						resultObject.put("resultCode", "0000");
						resultObject.put("message", "success");
						jsonObject.put("result", resultObject);
						mSettings.edit().putString("notice"+et_phoneNumber.getText().toString(), jsonObject.toString()).commit();
						LogUtil.printInfo(jsonObject.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Sets up the second request, which uses the separate notice_self_code counter.
			if(StringUtils.isBlank(mSettings.getString("notice_self_code"+et_phoneNumber.getText().toString(),"")) || "1.0.0".equals(mSettings.getString("notice_self_code"+et_phoneNumber.getText().toString(),""))){
				mSettings.edit().putString("notice_self_code"+et_phoneNumber.getText().toString(),"0").commit();
			}
			isRunning = false;
			payInfo.setDoAction("GetPublicNotice");
			PUSHTYPE = 2;
			AddHashMap("content_type", "2");
			AddHashMap("noticeCode", mSettings.getString("notice_self_code"+et_phoneNumber.getText().toString(),""));
			startActionForJson(getResources().getString(R.string.msg_wait_to_load), false);
		}else if(PUSHTYPE==2){
			// Resets the same counter as the previous step, before the reply is checked, so a
			// blank or "1.0.0" value is stored as "0" even if the reply failed.
			if(StringUtils.isBlank(mSettings.getString("notice_self_code"+et_phoneNumber.getText().toString(),"")) || "1.0.0".equals(mSettings.getString("notice_self_code"+et_phoneNumber.getText().toString(),""))){
				mSettings.edit().putString("notice_self_code"+et_phoneNumber.getText().toString(),"0").commit();
			}
			if(mEXMLData!=null&& strException.equals("") && mEXMLData.getResultValue()!=null&&mEXMLData.getResultValue().equals("0000") ){
				// Same merge as content type 1, but it uses the noticeSelf cache and the
				// notice_self_code counter.
				String old_notice=mSettings.getString("noticeSelf"+et_phoneNumber.getText().toString(),"");
				NoticeResponse noticeResponse = new NoticeResponse();
				try {
					noticeResponse.parseResponse(mEXMLData.getJSONData());
					ArrayList<NoticeInfo> noticeList = noticeResponse.getList();
					if(!StringUtils.isBlank(old_notice)){
						noticeResponse.parseResponse(old_notice);
						if(noticeResponse.getList()!=null){
							for(int i=0;i<noticeResponse.getList().size();i++){
								noticeResponse.getList().get(i).setTag(0);
							}
							noticeList.addAll(noticeResponse.getList());
						}else{
							noticeList = noticeResponse.getList();
						}
						
					}
					String noticeCode="";
					if(noticeList != null){
						JSONObject jsonObject = new JSONObject();
						JSONArray array = new JSONArray();
						for(int i = 0; i < noticeList.size(); i++) {
							NoticeInfo info = noticeList.get(i);
							JSONObject noticeObject = new JSONObject();	
							noticeObject.put("noticeContent", info.getContent());
							noticeObject.put("noticeCode", info.getCode());
							noticeObject.put("noticeTitle", info.getNoticeTitle());
							if(info.getEffectTime()!=null){
								noticeObject.put("effectTime", info.getEffectTime());
							}
							noticeObject.put("noticeTag", Integer.toString(info.getTag()));					
							array.put(noticeObject);
							LogUtil.printError(noticeCode);
							if(i==0){
								noticeCode = info.getCode();
							}else{
								if(Long.parseLong(info.getCode())>Long.parseLong(noticeCode)){
									noticeCode = info.getCode();
								}
								
							}
						}
						mSettings.edit().putString("notice_self_code"+et_phoneNumber.getText().toString(), noticeCode).commit();
						jsonObject.put("resultBean", array);
						JSONObject resultObject = new JSONObject();
						resultObject.put("resultCode", "0000");
						resultObject.put("message", "success");
						jsonObject.put("result", resultObject);
						mSettings.edit().putString("noticeSelf"+et_phoneNumber.getText().toString(), jsonObject.toString()).commit();
						LogUtil.printInfo(jsonObject.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// isLogin is set only here, after both notice steps, whatever their results.
			mSettings.edit().putBoolean("isLogin", true).commit();
			
			// A screen that asked for the login (startActivityForResult) takes it back; otherwise the menu opens.
			if (getCallingActivity() != null) {
				setResult(RESULT_OK, new Intent().putExtra("isLogin", true));
			} else {
			Intent intent=new Intent(LoginActivity.this,MainActivityGroup.class);
	        startActivity(intent);
			}
			// Both paths close the login screen, so it does not stay on the back stack.
			finish();
		}
	}
	
	/**
	 * Empty on purpose to keep the default behaviour from closing the screen. Leaving goes through
	 * the quit dialog in onKeyDown.
	 */
	@Override
	public void onBackPressed() 
	{
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
