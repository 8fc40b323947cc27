/*
 * Shows the saved user profile from mSettings: the real name, an ID-type label, and the ID number
 * with its middle masked. A usrType of "01", which is also the default, shows the identity-card
 * label; any other value shows the organisation-code label.
 */
package com.vallanor.impay.ui.tyb;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/** 
 * @Description 用户中心
 */
public class ShowUserInfoActivity extends BaseActivity {

    private TextView tv_param01_content, tv_param02_content, tv_param03_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.show_user_info);
        initTitle(R.string.hint_user_info);
        initNetwork();

        tv_param01_content = (TextView) findViewById(R.id.tvcb_param01_content);
        tv_param02_content = (TextView) findViewById(R.id.tvcb_param02_content);
        tv_param03_content = (TextView) findViewById(R.id.tvcb_param03_content);

        tv_param01_content.setText(mSettings.getString("realName", ""));

        if (mSettings.getString("usrType", "01").equals("01")) {
        	tv_param03_content.setText("身份证");
        } else {
        	tv_param03_content.setText("企业机构代码");
            
        }
        /***************加密显示证件号******************/
        String card="";
        card=mSettings.getString("usrIdentity", "");
        // Numbers longer than 8 characters keep their first 6 and last 2 characters, with one star
        // for each character between. An 18-character number becomes 6 characters, 10 stars and 2
        // characters; 8 characters or fewer are shown in full.
        if(card.length()>8){
        	int num=card.length()-8;
            card=card.substring(0, 6);
            for(int i=0;i<num;i++){
            card=card+"*";	
            }
            card=card+mSettings.getString("usrIdentity", "").substring(mSettings.getString("usrIdentity", "").length()-2, mSettings.getString("usrIdentity", "").length());
        }
       
        tv_param02_content.setText(card);
    }

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		
	}
}
