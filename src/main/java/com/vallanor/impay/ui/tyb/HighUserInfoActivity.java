/*
 * Shows the signed-in user's real name, masked ID number and bound phone, and lets them apply for
 * VIP (senior real-name) certification. onCreate sends a "SeniorRealNameAuth" status query at
 * once. handleResult either shows the existing account and review status or reveals the card-entry
 * row and submit button. The card number comes back from a card-reading screen through
 * onActivityResult. The OK button then sends a "VipCertificat" request, whose handleResult branch
 * stores the result and returns code 0x80 to the caller. Both requests share the inherited payInfo
 * action, so each response is routed by whichever action was set last.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.blue.BlueSearchCheckAcivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 高端用户认证
 * @File: HighUserInfoActivity.java 
 * @Title: HighUserInfoActivity
 */
public class HighUserInfoActivity extends BaseActivity {

	private TextView tv_realName = null;
	private TextView tv_identity = null;
	private TextView tv_phone = null;
	private TextView tv_card_num = null;
	private Button btn_gain_num = null;
	private Button btn_ok = null;
	private ButtonOnClickListener btn_clickListener = null;
	private RelativeLayout layoutNum;
	private TextView tvCardNum;
	private TextView tvHint;
	/**
	 * Review status from the status query. It starts empty, so until that query succeeds the OK
	 * button falls through to submitting a new certification request.
	 */
	private String vipCert = "";
	/**
	 * Bank account returned by the status query; it is only shown in tvCardNum.
	 */
	private String account;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0x80 from a child screen is passed up unchanged and closes this screen too, so the whole
		// flow unwinds back to whoever started it.
		if(resultCode==0x80){
			setResult(0x80);
			finish();
		}
		else
		if(resultCode==RESULT_OK){
			
		}else if(resultCode==0x81){
			// A result of 0x81 carries the card number read by the payment or Bluetooth screen in
			// the "result" extra; it becomes the cardIdx sent on submit.
			if(data!=null){
				String cardnum = data.getStringExtra("result");
				tv_card_num.setText(cardnum);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.high_user_info);
		// 初始化标题
		initTitle(R.string.title_high_user_info);
		initNetwork();
		initNotice("SeniorCer");
		tv_realName = (TextView) findViewById(R.id.tv_realName);
		tv_identity = (TextView) findViewById(R.id.tv_identity);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_card_num = (TextView) findViewById(R.id.tv_card_num);
		btn_gain_num = (Button) findViewById(R.id.btn_gain_num);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_clickListener = new ButtonOnClickListener();
		// 设置按钮监听器
		btn_gain_num.setOnClickListener(btn_clickListener);
		btn_ok.setOnClickListener(btn_clickListener);
		layoutNum=(RelativeLayout)findViewById(R.id.layoutNum);
		tvCardNum=(TextView)findViewById(R.id.tvCardNum);
		tvHint=(TextView)findViewById(R.id.tvHint);
		String identity = mSettings.getString("usrIdentity", "");
		// Keeps the first 6 and last 2 characters and stars the rest, so the length is unchanged:
		// an 18-character ID becomes 6 chars + 10 stars + 2 chars. IDs of 8 characters or fewer
		// are shown in full.
		if(identity.length()>8){
			int num=identity.length()-8;
			identity = identity.substring(0, 6);
			for (int j = 0; j < num; j++) {
				identity+="*";
			}
			identity+=mSettings.getString("usrIdentity", "").substring(mSettings.getString("usrIdentity", "").length()-2,mSettings.getString("usrIdentity", "").length());
		}
		// 获取身份证信息
		tv_identity.setText(identity);
		// 获取用户真实姓名
		tv_realName.setText(mSettings.getString("realName", ""));
		// 获取用户手机号码
		tv_phone.setText(mSettings.getString("BINDPHONENUM", ""));

		// The action must be set before startAction so handleResult takes the status-query branch
		// when the reply arrives.
		payInfo.setDoAction("SeniorRealNameAuth");

		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		
		startAction(getResources().getString(R.string.msg_wait_to_query), true);
	}

	@Override
	protected void onDestroy() {
		this.clear();
		btn_clickListener = null;
		super.onDestroy();
	}

	// 处理数据
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		
		// 高端用户实名信息查询
		if (payInfo.getDoAction().equals("SeniorRealNameAuth")) {
			try {
				String json = xmlData.getJSONData();
				System.out.println("SeniorRealNameAuth--->"+json);
				// The reply nests JSON inside strings: "message" holds an object with resultCode,
				// and "seniorRealNameAuth" holds account and vipCert. Any parse exception is
				// caught and leaves the views as they were.
				if(json!=null&&!json.equals("")){
					JSONObject obj = new JSONObject(json);
					
					String message = obj.getString("message");
					JSONObject object = new JSONObject(message);
					String resultCode = object.getString("resultCode");
					
					if(!TextUtils.isEmpty(resultCode) && resultCode.equals("0000")){
						String seniorRealNameAuth = obj.getString("seniorRealNameAuth");
						JSONObject jObj = new JSONObject(seniorRealNameAuth);
						account = jObj.getString("account");
						if(!TextUtils.isEmpty(account)){
							tvCardNum.setText(account);
						}
						vipCert = jObj.getString("vipCert");//vipCert:0--初始化，1--审批中，2--成功
						// Once a status record exists, card entry and submit are hidden and only
						// the account plus a status hint remain; vipCert "0" leaves the hint text
						// unchanged.
						layoutNum.setVisibility(View.GONE);
						btn_ok.setVisibility(View.GONE);
						tvCardNum.setVisibility(View.VISIBLE);
						tvHint.setVisibility(View.VISIBLE);
						if(vipCert.equals("1")){
							tvHint.setText("提交成功,系统将会自动处理您的认证,请耐心等待");
						}else if(vipCert.equals("2")){
							tvHint.setText("VIP审核已通过");
						}
					}else{
						// Any non-"0000" code is treated as no existing application, so the user
						// can read a card and submit.
						layoutNum.setVisibility(View.VISIBLE);
						btn_ok.setVisibility(View.VISIBLE);
						tvCardNum.setVisibility(View.GONE);
						tvHint.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
			}
			
		}else 
			// VIP认证
			if(payInfo.getDoAction().equals("VipCertificat")){
				if(mEXMLData.getResultValue().equals("0000")){
					// authFlag "1" is the flag HomeActivity checks before opening the lottery
					// screen.
					mSettings.edit().putString("authFlag", "1").commit();
					new AlertDialog.Builder(this)
					.setTitle(R.string.hint_info)
					.setIcon(R.drawable.icon_success)
					.setMessage("VIP验证成功")
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Same 0x80 code that onActivityResult forwards, so the caller sees a
							// successful certification either way.
							setResult(0x80);
							finish();
						}
					}).show();
				}else
				if(mEXMLData.getResultValue().equals("00")){
					showToastInfo(HighUserInfoActivity.this, "VIP验证失败", Toast.LENGTH_SHORT);							
				}
			}
		
	}

	// 按钮监听器
	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// swiper_mode 3006 selects the Bluetooth search screen; every other value, including
			// the default 0, uses the common payment confirmation screen.
			int deviceType = mSettings.getInt("swiper_mode", 0);
			// 获取卡号
			if (v.getId() == R.id.btn_gain_num) {

				payInfo.setDoAction("BankCardNum");
				// Reads the card through the payment flow with a fixed 16-zero order id; the card
				// number returns with result code 0x81.
				payInfo.setOrderId("0000000000000000");
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));

				if (deviceType != 3006) {
					Intent it = new Intent(HighUserInfoActivity.this, CommonPayConfirmActivity.class); // 支付页面
					it.putExtra("payInfo", payInfo); // 传递支付数据对象
					startActivityForResult(it, 0);
				} else {
					Intent it = new Intent(HighUserInfoActivity.this, BlueSearchCheckAcivity.class);// blue搜索界面
					it.putExtra("payInfo", payInfo); // 传递payInfo数据对象
					startActivityForResult(it, 0);

				}
			} else if (v.getId() == R.id.btn_ok) {
				if(vipCert.equals("1")){
					showToastInfo(HighUserInfoActivity.this, "VIP审核中...", Toast.LENGTH_SHORT);							
				}else if(vipCert.equals("2")){
					showToastInfo(HighUserInfoActivity.this, "VIP审核已通过", Toast.LENGTH_SHORT);							
				}else{
					payInfo.setDoAction("VipCertificat");
					try {
						// The phone number is copied into payInfo only by the card-number button,
						// so submitting before reading a card sends whatever payInfo already held.
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						// Only the name is URL-encoded as UTF-8; the other fields are sent as
						// plain text.
						AddHashMap("realName", URLEncoder.encode(tv_realName.getText().toString(), "UTF-8"));
						AddHashMap("cardIdx", tv_card_num.getText().toString());
						AddHashMap("certPid", mSettings.getString("usrIdentity", ""));
					} catch (Exception e) {
						e.printStackTrace();
					}
					startAction(getResources().getString(R.string.msg_wait_to_query), true);
				}
			}
		}
	}
}
