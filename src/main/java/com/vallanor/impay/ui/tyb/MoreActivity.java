/*
 * Builds the "more" menu screen and doubles as the card-reader state listener. Each row layout and
 * its inner text view get the one shared OnViewClickListener, which picks an action by view id:
 * calls, email, a share chooser, sub-screens, contact dialogs, the hotline, an update prompt or
 * reader auto-configuration. Auto-configuration first shows a horizontal progress dialog, then
 * registers this activity with MyBaseEmvswipeLister. After that, onDevicePlugged starts
 * auto-config on the shared static controller, progress callbacks move the bar, and the result or
 * error callback dismisses it. On failure or error the shared controller is stopped, reset and its
 * static reference set to null. On success a non-empty track configuration is recorded as a
 * preference flag and written to a file.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.emvswipe.EmvSwipeController;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.laterpay.FeedbackActivity;
import com.vallanor.impay.service.HeadsetPlugReceiver;
import com.vallanor.impay.swiper.CMySwiperStateListener;
import com.vallanor.impay.swiper.MyBaseEmvswipeLister;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 更多界面
 */
public class MoreActivity extends BaseActivity implements CMySwiperStateListener{

    /**
     * Row containers. Each row and the text view inside it share view_listener, so a tap on either
     * one takes the same branch in onClick.
     */
    private LinearLayout layoutShare;
    private LinearLayout layoutSuggestion;
    private LinearLayout layoutVersionInfo;
    private LinearLayout layoutSelfCheck;
    private LinearLayout layoutFeedback;
    private LinearLayout layoutContact;
    private LinearLayout layoutVersionCheck;
    private LinearLayout layoutAutoConfig;
    private LinearLayout layoutHotline;
    private View dividerHotline;

    private OnViewClickListener view_listener = null;
    private TextView tv_call;
    private TextView tv_suggestion;
    private TextView tv_share;
    private TextView  tv_version;
    private TextView  tv_contact_us;
    private TextView  tv_follow_us;
    private TextView tv_check;
    private TextView tv_swiper_setting;
    private TextView tvFeedback;
    private TextView textView09;
    private TextView tvVersionCheck;
    private LinearLayout llswiper;
    private ProgressDialog progressDialog;
    
    /**
     * Hotline number, looked up by resource name at runtime. It stays empty when no matching
     * string exists, which keeps the hotline row hidden and makes its click do nothing.
     */
    private String merchantHotline = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more); 
        
        initTitle(R.string.button_more);

        view_listener = new OnViewClickListener();
        
        layoutShare = (LinearLayout) findViewById(R.id.layoutShare);
        layoutSuggestion = (LinearLayout) findViewById(R.id.layoutSuggestion);
        layoutVersionInfo = (LinearLayout) findViewById(R.id.layoutVersionInfo);
        layoutSelfCheck = (LinearLayout) findViewById(R.id.layoutSelfCheck);
        layoutFeedback = (LinearLayout) findViewById(R.id.layoutFeedback);
        layoutContact = (LinearLayout) findViewById(R.id.layoutContact);
        layoutAutoConfig = (LinearLayout) findViewById(R.id.layoutAutoConfig);
        layoutVersionCheck = (LinearLayout) findViewById(R.id.layoutVersionCheck);
        layoutHotline = (LinearLayout) findViewById(R.id.layoutHotline);
        dividerHotline = findViewById(R.id.dividerHotline);
        
        try {
            // getIdentifier returns 0 when no string resource is named after Constants.APPUSER,
            // and getString(0) then throws. The catch turns that case into an empty hotline.
            int id = getResources().getIdentifier(Constants.APPUSER, "string", getPackageName());
            merchantHotline = getString(id);
        } catch (Exception e) {
            merchantHotline = "";
        }
        
        // Row and divider are only ever made visible here, never hidden, so when there is no
        // hotline their visibility comes from the layout.
        if (!TextUtils.isEmpty(merchantHotline)) {
            layoutHotline.setVisibility(View.VISIBLE);
            dividerHotline.setVisibility(View.VISIBLE);
        }
        
        layoutShare.setOnClickListener(view_listener);
        layoutSuggestion.setOnClickListener(view_listener);
        layoutVersionInfo.setOnClickListener(view_listener);
        layoutSelfCheck.setOnClickListener(view_listener);
        layoutFeedback.setOnClickListener(view_listener);
        layoutContact.setOnClickListener(view_listener);
        layoutAutoConfig.setOnClickListener(view_listener);
        layoutVersionCheck.setOnClickListener(view_listener);
        layoutHotline.setOnClickListener(view_listener);
         
        
        tv_call = (TextView) findViewById(R.id.tv_auto_detect);
        // Fills the {0} placeholder of the server-phone string with Constants.SERVICE_TEL.
        tv_call.setText(MessageFormat.format(getResources().getString(R.string.text_more_server_tele), Constants.SERVICE_TEL));
        tv_suggestion =(TextView) findViewById(R.id.TextView02);
        tv_share =(TextView) findViewById(R.id.tv_device_type);
        tv_version = (TextView) findViewById(R.id.TextView04);
        tv_contact_us = (TextView) findViewById(R.id.TextView07);
        tv_follow_us = (TextView) findViewById(R.id.TextView05);
        tv_swiper_setting = (TextView) findViewById(R.id.tv_swiper_setting);
        tv_check = (TextView)findViewById(R.id.TextView08);
        tvFeedback = (TextView) findViewById(R.id.tvFeedback);
        textView09 = (TextView) findViewById(R.id.TextView09);
        tvVersionCheck = (TextView) findViewById(R.id.tvVersionCheck);
        // Text views get the same listener as their rows, which is why most branches in onClick
        // test two ids.
        tv_call.setOnClickListener(view_listener);
        tv_suggestion.setOnClickListener(view_listener);
        tv_share.setOnClickListener(view_listener);
        tv_version.setOnClickListener(view_listener);
        tv_contact_us.setOnClickListener(view_listener);
        tv_swiper_setting.setOnClickListener(view_listener);
        tv_follow_us.setOnClickListener(view_listener);
        tv_check.setOnClickListener(view_listener);
        textView09.setOnClickListener(view_listener);
        tvFeedback.setOnClickListener(view_listener);
        tvVersionCheck.setOnClickListener(view_listener);
    }
    
    /**
     * Single dispatcher keyed on v.getId(). A new clickable view needs both a setOnClickListener
     * call in onCreate and a matching branch here, or taps on it fall through doing nothing.
     */
    class OnViewClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_auto_detect) {
				// ACTION_CALL places the call directly instead of opening the dialer, so the
				// platform requires the CALL_PHONE permission for it.
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse(Constants.CONTACT_TEL)); 
				startActivity(intent);
			} else if (v.getId() == R.id.TextView02 || v.getId() == R.id.layoutSuggestion) {
				try {
					// ACTION_SEND with type message/rfc822 is resolved by email apps. The
					// recipient array holds the single address from R.string.email, with a fixed
					// subject and an empty body. If no app can handle it, startActivity throws and
					// the catch shows the not-supported toast.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					String subject = "提交意见";
					String body = "";
					String[] extra = new String[1];
					extra[0] = getResources().getString(R.string.email);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							subject);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, extra);
					emailIntent.setType("message/rfc822");
					startActivity(emailIntent);
				} catch (Exception e) {
					showToastInfo(
							MoreActivity.this,
							getResources().getString(R.string.msg_error_not_support_email), Toast.LENGTH_SHORT);
				}
			} else if (v.getId() == R.id.tv_device_type|| v.getId() == R.id.layoutShare) {
				try {
					// Share text is built with MessageFormat, where {0} is the app name and {1}
					// the download URL. The intent is wrapped in a chooser titled with this
					// activity's title. A failure reuses the email-not-supported message.
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
					intent.putExtra(android.content.Intent.EXTRA_TEXT,MessageFormat.format("{0}移动支付--体验未来生活。刷卡/支付/缴费/还款，随时随地随心，您的随身银行。下载地址{1}",
										getResources().getString(R.string.app_name),
										getResources().getString(R.string.download_url)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, getTitle()));
				} catch (Exception e) {
					showToastInfo(
							MoreActivity.this,
							getResources().getString(R.string.msg_error_not_support_email), Toast.LENGTH_SHORT);
				}
			} else if (v.getId() == R.id.TextView04 || v.getId() == R.id.layoutVersionInfo) {
				Intent it = new Intent(MoreActivity.this, VersionActivity.class);
				startActivity(it);
			} else if (v.getId() == R.id.TextView08 || v.getId() == R.id.layoutSelfCheck) {
				Intent it = new Intent(MoreActivity.this, SelfCheckSwiperActivity.class);
				startActivity(it);
			} else if(v.getId() == R.id.TextView06){
			} else if (v.getId() == R.id.TextView07 || v.getId() == R.id.layoutContact) {
				// Only these two Constants.APPUSER values get the three-number dialog. Every other
				// value gets the simpler contact dialog in the else branch.
				if(Constants.APPUSER.equals("tyb") || Constants.APPUSER.equals("tiankunbao")){
					String hotline_phone = getResources().getString(R.string.hotline_phone);
				new AlertDialog.Builder(MoreActivity.this)
					.setTitle(R.string.app_name)
					.setIcon(R.drawable.icon)
					.setMessage(MessageFormat.format(getResources().getString(R.string.text_more_contact_info) + 
							"\n" + "投诉热线：{2},15500000000" , 
							getResources().getString(R.string.website), Constants.SERVICE_TEL, hotline_phone))
					.setNegativeButton(R.string.button_cancel, null)
					.setPositiveButton(R.string.button_call, new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Positive button opens a second dialog. Its which value is the index
							// into the items array: 0 dials CONTACT_TEL, 1 dials hotline_phone,
							// any other index the fixed number. Changing the array order requires
							// changing these branches to match.
							new AlertDialog.Builder(MoreActivity.this)
							.setTitle("请选择拨打的电话")
							.setIcon(R.drawable.icon)
							.setItems(new String[] { Constants.SERVICE_TEL, hotline_phone, "15500000000" },
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if(which == 0){
												Intent intent = new Intent(
														"android.intent.action.CALL",
														Uri.parse(Constants.CONTACT_TEL));
												startActivity(intent);
											}else if(which == 1){
												Intent intent = new Intent(
														"android.intent.action.CALL",
														Uri.parse("tel://" + hotline_phone));
												startActivity(intent);
											}else{
												Intent intent = new Intent(
														"android.intent.action.CALL",
														Uri.parse("tel://15500000000"));
												startActivity(intent);
											}
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog, int which) {
											
										}
										}).show();
								
						}
						}).show();
				}else{
					// Other app users see a message with only {0} website and {1} SERVICE_TEL, and
					// the call button dials CONTACT_TEL directly.
					new AlertDialog.Builder(MoreActivity.this)
					.setTitle(R.string.app_name)
					.setIcon(R.drawable.icon)
					.setMessage(MessageFormat.format(getResources().getString(R.string.text_more_contact_info), 
							getResources().getString(R.string.website), Constants.SERVICE_TEL))
					.setNegativeButton(R.string.button_cancel, null)
					.setPositiveButton(R.string.button_call, new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									"android.intent.action.CALL",
									Uri.parse(Constants.CONTACT_TEL));
							startActivity(intent);
						}
					}).show();
		
				}
			} else if(v.getId() == R.id.tv_swiper_setting){
        		Intent it = new Intent(MoreActivity.this,SwiperSettingActivity.class);
        		startActivity(it);
        		
        	} else if (v.getId() == R.id.TextView05) {
        		Intent it = new Intent(MoreActivity.this,MoreFollowUsActivity.class);
        		startActivity(it);
        	} else if (v.getId() == R.id.tvFeedback || v.getId() == R.id.layoutFeedback) {
        		Intent it = new Intent(MoreActivity.this, FeedbackActivity.class);
                startActivity(it);
           	} else if (v.getId() == R.id.TextView09 || v.getId() == R.id.layoutAutoConfig) {		// 设备自动配置
           		// 插入ic读卡器，就开始自动配置设备
           		if(HeadsetPlugReceiver.isCheckDevice){
           			// Dialog is created before the controller is set up, so progress and result
           			// callbacks find a non-null progressDialog to update or dismiss. This activity
           			// is passed for both parameters.
           			setProgressDialog();
                	MyBaseEmvswipeLister.getInstall().getInstallEmvseipe(MoreActivity.this, MoreActivity.this);
           		}else{
           			showToastInfo(MoreActivity.this, "请插入IC芯片刷卡器", Toast.LENGTH_SHORT);
           		}
           	} else if (v.getId() == R.id.layoutHotline) {
           		// Repeats the emptiness check, so a click with no hotline number starts no call.
           		if (!TextUtils.isEmpty(merchantHotline)) {
           			Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel://" + merchantHotline)); 
   				    startActivity(intent);
           		}
        	} else if (v.getId() == R.id.tvVersionCheck || v.getId() == R.id.layoutVersionCheck) {
        		// Null JfpalApplication.update produces the "already latest" toast. Otherwise each
        		// update line is appended with a 1-based index; for entries "A" and "B",
        		// contentStr becomes the prefix followed by "1:A2:B".
        		final UpdateInfo info = JfpalApplication.update;
        		if (info != null) {        	
        			String contentStr = "更新的内容";
        			final String strUrl;
        			if (info != null && info.getUpdateContent() !=null && info.getUpdateContent().size() > 0) {
        				for (int i = 0; i < info.getUpdateContent().size(); i++) {
        					contentStr += ((i+1) + ":" + info.getUpdateContent().get(i));
        				}
        			}
        			// Dialog appears only when the URL is non-blank and getMustUpdate() is false.
        			// Any other non-null info makes the click do nothing.
        			if (info != null && !StringUtils.isBlank(info.getUpdateUrl())
        					&& !info.getMustUpdate()) {
        				strUrl = info.getUpdateUrl();
        				new AlertDialog.Builder(MoreActivity.this).setTitle("提示信息")
        				.setMessage(getResources().getString(
        						R.string.hint_query_must_update)
        						+ "(" + contentStr + ")")
        						.setPositiveButton("确定",
        								new DialogInterface.OnClickListener() {
        							public void onClick(
        									DialogInterface dialog,
        									int whichButton) {
        								// Confirm opens the update URL in a viewer, finishes this
        								// activity and then ends the whole process with
        								// System.exit(0).
        								Uri uri = Uri.parse(strUrl);
        								Intent intent = new Intent(
        										Intent.ACTION_VIEW, uri);
        								startActivity(intent);
        								MoreActivity.this.finish();

        								System.exit(0);
        							}
        						})
        						.setNegativeButton("取消",
        								new DialogInterface.OnClickListener() {
        									public void onClick(
        											DialogInterface dialog,
        											int whichButton) {
        									}
        								}).show();

        			}
        		} else {
        			showToastInfo(MoreActivity.this, "当前版本为最新版本", Toast.LENGTH_SHORT);
        		}
        		
        	}
		} 
    }

	/**
	 * Required by BaseActivity; this screen ignores the result.
	 */
	@Override
    protected void handleResult(EpaymentXMLData xmlData) {
        
    }
    
    // 设备自动配置进度条
   	private void setProgressDialog() {
   		progressDialog = new ProgressDialog(this);
   		progressDialog.setCancelable(true);
   		progressDialog.setCanceledOnTouchOutside(false);
   		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
   		progressDialog.setTitle("设备自动配置中...");
   		progressDialog.setIndeterminate(false);
   		progressDialog.show();
   	}

	@Override
	public void onDevicePlugged() {		
		// 插入设备
		MyBaseEmvswipeLister.emvSwipeController.startAutoConfig();
		return;
	}

	@Override
	public void onDeviceUnplugged() {

	}

	@Override
	public void onError(EmvSwipeController.Error errorState) {
		
		// 设备自动配置返回进度条
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if (MyBaseEmvswipeLister.emvSwipeController != null) {
			MyBaseEmvswipeLister.emvSwipeController.stopAudio();
			MyBaseEmvswipeLister.emvSwipeController.resetEmvSwipeController();
			MyBaseEmvswipeLister.emvSwipeController = null;
		}
		return;
	}

	@Override
	public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {

	}

	@Override
	public void onRequestFinalConfirm() {

	}

	@Override
	public void onRequestOnlineProcess(String tlv) {

	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> appList) {

	}

	@Override
	public void onRequestSetAmount() {

	}

	@Override
	public void onRequestTerminalTime() {

	}

	@Override
	public void onReturnKsn(Hashtable<String, String> ksnTable) {

	}

	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult result) {

	}

	@Override
	public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData) {

	}

	@Override
	public void onWaitingForCard() {

	}

	/**
	 * Reports the end of auto-config. The progress dialog is always dismissed. On success, a
	 * non-empty trackConfiguration sets EMV_CONFIG to 1 in mSettings and overwrites settings.txt
	 * in the controller's folder under external storage, creating the folder when it is missing.
	 * On failure the controller is torn down as in onError.
	 */
	@Override
	// 设备自动配置
	public void onReturnAutoConfigResult(boolean isSuccessful, String trackConfiguration) {
		// 设备自动配置返回进度条
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		System.out.println("自动配置结果:" + isSuccessful);
		if (isSuccessful){
			try {
				showToastInfo(MoreActivity.this, "自动配置成功", Toast.LENGTH_SHORT);
				// Empty configuration means only the success toast is shown; no flag or file is
				// written.
				if (!trackConfiguration.equals("")) {
					mSettings.edit().putInt("EMV_CONFIG", 1).commit();
					String filename = "settings.txt";
					String outputDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + "com.bbpos.emvswipe" + "/";
					File directory = new File(outputDirectory);
					if (!directory.isDirectory()) {
						directory.mkdirs();
					}
					// Second argument false truncates any earlier file rather than appending to
					// it.
					FileOutputStream fos = new FileOutputStream(outputDirectory + filename, false);
					fos.write(trackConfiguration.getBytes());
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
			}
		}else {
			showToastInfo(MoreActivity.this, "自动配置失败", Toast.LENGTH_SHORT);
			if (MyBaseEmvswipeLister.emvSwipeController != null) {
				MyBaseEmvswipeLister.emvSwipeController.stopAudio();
				MyBaseEmvswipeLister.emvSwipeController.resetEmvSwipeController();
				MyBaseEmvswipeLister.emvSwipeController = null;
			}
		}
	}

	@Override
	public void onReturnEmvCardNumber(String cardNumber) {

	}

	@Override
	public void onReturnAutoConfigProgress(double percentage) {
		// Truncates the fraction, so 42.7 percent becomes 42 on the bar.
		if (progressDialog != null) {
			progressDialog.setProgress((int)percentage);
		}
	}

	@Override
	public void onRequestPinEntry() {
		
	}


}
