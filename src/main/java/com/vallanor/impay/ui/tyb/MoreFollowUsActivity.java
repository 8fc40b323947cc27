/*
 * Help screen that puts a fixed text on the system clipboard as soon as it opens. It picks the
 * framework or the legacy clipboard class based on the SDK level. It also sets up a button that
 * opens WeChat through the Tencent SDK when the app is installed, and otherwise shows a toast
 * asking the user to install it.
 */
package com.vallanor.impay.ui.tyb;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MoreFollowUsActivity extends BaseActivity{



	
	/**
	 * App id passed to WXAPIFactory.createWXAPI together with false for its signature-check flag.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	private Button btnOpenWX; //打开微信 
    private IWXAPI api;

	/**
	 * 微信：paynow
	 */
	
    @SuppressLint({ "NewApi", "ServiceCast" })
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_follow_us); 

        
        initTitle("帮助");
        
        btnOpenWX = (Button) findViewById(R.id.btn_open_wx);
        api = WXAPIFactory.createWXAPI(this, APP_ID,false);
        // android.content.ClipboardManager exists from API 11. Older devices fall back to
        // android.text.ClipboardManager, and both are obtained through the "clipboard" service
        // name.
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clipboard2 = (ClipboardManager) getSystemService("clipboard");
            clipboard2.setText("paynow");
        } else {
        	android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService("clipboard");
        	clipboard.setText("paynow");
        }
        
        LogUtil.printInfo(Build.VERSION.SDK_INT+"=============="+Build.VERSION.RELEASE);
        
        btnOpenWX.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// isWXAppInstalled is checked first; openWXApp is only attempted when WeChat is
				// present.
				if(api.isWXAppInstalled()){
	        		api.openWXApp();	
				}else{
					Toast.makeText(MoreFollowUsActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
        
    }
    
    

}
