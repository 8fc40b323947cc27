/*
 * Shows the saved user's real name, ID-type label and masked ID number, plus a real-name
 * authentication status read from "authFlag". Tapping the status opens UploadprofileActivity
 * unless the status is 2 or 3. A result code of 128 from that screen switches the label to the
 * under-review text.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * @Description 用户中心
 */
public class ShowUserInfoActivity2 extends BaseActivity {

	private TextView tv_param01_content, tv_param02_content;

	private TextView tv_param02,tv_auth_status;
	/**
	 * Cached numeric authFlag, read by the click listener and refreshed after a 128 result.
	 * authFlag must hold integer text, or parseInt throws.
	 */
	private int status=0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 2*64 is 128. Only that result code changes the label and reloads status; any other code
		// leaves both unchanged.
		if(resultCode==2*64){
			tv_auth_status.setText("实名审核中");	
		status =Integer.parseInt(mSettings.getString("authFlag", "0"));	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_user_info2);
		initTitle(R.string.hint_user_info);
		initNetwork();

		tv_param01_content = (TextView) findViewById(R.id.tvcb_param01_content);
		tv_param02 = (TextView) findViewById(R.id.tvcb_param02);
		tv_param02_content = (TextView) findViewById(R.id.tvcb_param02_content);

		tv_param01_content.setText(mSettings.getString("realName", ""));

		if (mSettings.getString("usrType", "01").equals("01")) {
			tv_param02.setText("身份证");
		} else {
			tv_param02.setText("企业机构代码");

		}
		/***************加密显示证件号******************/
        String card="";
        card=mSettings.getString("usrIdentity", "");
        // Masks the same way as ShowUserInfoActivity: the first 6 and last 2 characters are kept,
        // with stars between, once the length exceeds 8.
        if(card.length()>8){
        	int num=card.length()-8;
            card=card.substring(0, 6);
            for(int i=0;i<num;i++){
            card=card+"*";	
            }
            card=card+mSettings.getString("usrIdentity", "").substring(mSettings.getString("usrIdentity", "").length()-2, mSettings.getString("usrIdentity", "").length());
        }
       
        tv_param02_content.setText(card);
		 
        tv_auth_status=(TextView)findViewById(R.id.tv_auth);
        // 1 means not verified, 2 under review, 3 passed and 4 failed; any other value clears the
        // label.
        status =Integer.parseInt(mSettings.getString("authFlag", "0"));
        if(status==1){
        	tv_auth_status.setText("未实名认证");
        }else if(status==2){
           tv_auth_status.setText("实名审核中");
        }else if(status==3){
            tv_auth_status.setText("实名审核通过");
         }else if(status==4){
        	 // For status 4, a non-empty reMark is shown after the reason prefix, and an empty one
        	 // shows a plain failure text. A missing key yields the default text with the prefix.
        	 if(!mSettings.getString("reMark", "认证失败").equals(""))
            tv_auth_status.setText("失败原因:"+mSettings.getString("reMark", "认证失败"));
        	 else	 tv_auth_status.setText("认证失败");
         }else{
       	  tv_auth_status.setText("");	 
         }
		// Built once and reused for every tap.
		final Intent it =new Intent(this, UploadprofileActivity.class);
		tv_auth_status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		// Opens the upload screen with request code 0 only when status is neither 2 nor 3.
		if(status!=2&&status!=3){	
			startActivityForResult(it, 0);
		}
			}
		});
		
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}
}
