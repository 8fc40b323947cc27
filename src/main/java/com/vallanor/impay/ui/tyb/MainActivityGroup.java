/*
 * Hosts the main screen as a side-menu layout: a horizontal scroll view holds a transparent spacer
 * and the main page, and one child activity, chosen by the "menuIndex" extra, is embedded in the
 * main page's container. On create it reloads the cached instruction notices from
 * SharedPreferences, then starts a worker thread that posts a "GetUserInstruction" request
 * carrying the stored instruction version. The thread leaves the response or an error message in
 * shared fields and sends message 263. The handler then merges the returned notices by code into
 * the cached list and writes both the version and the list back to preferences.
 */
package com.vallanor.impay.ui.tyb;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.widget.MenuHorizontalScrollView;
import com.vallanor.impay.widget.callback.SizeCallBackForMenu;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * @className：MainActivityGroup
 * @description：首页
 */
@SuppressWarnings("deprecation")
public class MainActivityGroup extends ActivityGroup implements View.OnClickListener
{
	// 个人信息
	private RelativeLayout rel_menu_info;
	// 账户信息
	private RelativeLayout rel_menu_checkout;
	// 交易信息
	private RelativeLayout rel_menu_dayreceipt;
	// 咨询电话
	private RelativeLayout rel_menu_enquiry;
	// 更多设置
	private RelativeLayout rel_menu_setup;
	/**
	 * Slides the left menu in and out; onClick and onKeyDown toggle it through clickMenuBtn.
	 */
	private MenuHorizontalScrollView scrollView;
	// 左侧菜单容器
	private View leftmenu;
	// 主界面容器
	private View mainPage;
	private Button leftButton;
	private FrameLayout container;
	private TextView tv_title;

	private RelativeLayout rel_img_home;
	private RelativeLayout rel_img_account;
	private RelativeLayout rel_img_more;

	/**
	 * The "SETTINGINFOS" preferences, read for the bound phone, device data, authFlag and the
	 * cached instruction version and list.
	 */
	private SharedPreferences mSettings;
	private String phone;//绑定手机号
	/**
	 * Request object handed to the balance screen when SwitchActivity is called with index 3.
	 */
	private PayInfo mpayinfo = new PayInfo();
	private int menuindex = 0;
	
	private HttpsUtils mHttpsUtil = null;
	/**
	 * Written by the worker thread and read by the handler after message 263; it keeps its earlier
	 * value, null at first, when the request throws.
	 */
	public EpaymentXMLData mEXMLData = null;
	public PayInfo payInfo = null;
	/**
	 * An empty string means the request did not fail; the worker resets it before each request.
	 */
	public String strException = "";
	/**
	 * Checked by the worker before posting its result and by the handler before using it.
	 */
	private boolean isRunning = true;
	/**
	 * Key/value maps built by AddHashMap and attached to payInfo as the request parameters.
	 */
	public ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
	/**
	 * Cached notices, null until they are restored from preferences in onCreate or set by the
	 * first successful response.
	 */
	public ArrayList<NoticeInfo> introList = null;
	
	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there,
	 * where the Toasts and preference writes happen.
	 */
	Handler myMessageHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 263: {

				Thread.currentThread().interrupt();
				if (!isRunning) {
					return;
				}
				// A failed request shows the captured exception text.
				if (mEXMLData == null || !strException.equals("")) {
					Toast.makeText(MainActivityGroup.this, strException,
							Toast.LENGTH_SHORT).show();
				} else {

					// 判断有无返回数据，即对返回码有效与否进行判断
					if (mEXMLData.getResultValue() == null) {
						// A response with no result value shows the no-response message and stops.
						Toast.makeText(
								MainActivityGroup.this,
								getResources().getString(
										R.string.msg_error_net_no_response),
								Toast.LENGTH_SHORT).show();
						break;
					}

					// Only a result value of "0000" goes on; any other value ends handling without
					// a message.
					if (mEXMLData.getResultValue().equals("0000")) {

						// Returns directly, so super.handleMessage is not reached on this path.
						if (mEXMLData.getJSONData() == null) {
							Toast.makeText(MainActivityGroup.this,
									"服务器响应异常", Toast.LENGTH_SHORT).show();
							return;
						} else {
							// 解析使用说明列表
							IntroduceResponse introResponse = new IntroduceResponse();
							try {
								LogUtil.printInfo(mEXMLData.getJSONData());
								introResponse.parseResponse(mEXMLData
										.getJSONData());
								// The parsed payload carries its own result code, which must also
								// be "0000" before anything is stored.
								if (introResponse.getResultCode().equals(
										"0000")) {
									// 保存版本号
									if (!StringUtils.isBlank(introResponse
											.getVersion())) {
										LogUtil.printInfo(introResponse
												.getVersion());
										mSettings
												.edit()
												.putString(
														"introduce_code",
														introResponse
																.getVersion())
												.commit();
									}

									// 保存指示内容,若本地不存在则直接保存，若存在则与本地数据匹配后更新数据
									if (introResponse.getList() != null) {
										// On the first load the response list is adopted as it is.
										if (introList == null) {
											introList = introResponse.getList();
										} else {
											// j lives outside the inner loop so that, after the
											// loop, j == introNum means no cached code matched.
											int j;
											// introNum is taken before any appends, so items
											// appended in this pass are not searched again.
											// Example: cached codes A,B (introNum 2) and response
											// A,C: A matches at j=0 and its content is replaced; C
											// scans j=0..1, leaves j=2, and is appended, giving
											// A,B,C.
											int introNum = introList.size();
											for (int i = 0; i < introResponse
													.getList().size(); i++) {
												for (j = 0; j < introNum; j++) {
													if (introResponse.getList()
															.get(i).getCode()
															.equals(introList
																	.get(j)
																	.getCode())) {
														introList
																.get(j)
																.setContent(
																		introResponse
																				.getList()
																				.get(i)
																				.getContent());
														// Stopping here keeps j below introNum, so the
														// matched item is not appended.
														break;
													}
												}
												if (j == introNum) {
													// 不相等时需要增加一条记录
													introList
															.add(introResponse
																	.getList()
																	.get(i));
												}
											}
										}

										// Serialises the merged list as instrCode/instrContent
										// objects under "resultBean", with a "result" object
										// holding resultCode "0000", and stores it under "intro",
										// which onCreate parses back with IntroduceResponse.
										if (introList != null) {
											// 保存到本地设置
											JSONObject jsonObject = new JSONObject();

											JSONArray array = new JSONArray();
											for (int i = 0; i < introList.size(); i++) {
												NoticeInfo info = introList.get(i);
												LogUtil.printInfo(info.getCode());
												JSONObject json1 = new JSONObject();
												json1.put("instrContent",
														info.getContent());
												json1.put("instrCode",
														info.getCode());
												array.put(json1);
											}
											jsonObject.put("resultBean", array);

											JSONObject json2 = new JSONObject();
											json2.put("resultCode", "0000");
											json2.put("message", "success");
											jsonObject.put("result", json2);

											mSettings
													.edit()
													.putString("intro",
															jsonObject.toString())
													.commit();
											LogUtil.printInfo(jsonObject
													.toString());
										}
									}
								}
							} catch (Exception e) {
								// A parse or JSON error is only printed; preference writes
								// committed earlier in this block stay in place.
								e.printStackTrace();
							}
						}
					}
				}
				break;
			}
			}

			super.handleMessage(msg);
		}
	};
	

    /**
     * A result code of 128 from any started activity, such as MoreActivity started with request
     * code 0, finishes this group; the result still reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (resultCode == 128)
        {
            this.finish();
        }

        super.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {      
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        setContentView(inflater.inflate(R.layout.menu_activity_group, null));
        scrollView = (MenuHorizontalScrollView) findViewById(R.id.mScrollView);
        leftmenu = findViewById(R.id.leftmenu);
        // The main page is inflated on its own and joins the screen through initViews.
        mainPage = inflater.inflate(R.layout.maintab, null);
        leftButton = (Button) mainPage.findViewById(R.id.btn_title_menu);
        tv_title = (TextView) mainPage.findViewById(R.id.tv_title);
        container = (FrameLayout) mainPage.findViewById(R.id.container);
        // The transparent view is passed first and the main page second to initViews.
        View v2 = new View(MainActivityGroup.this);
        v2.setBackgroundColor(Color.TRANSPARENT);

        View[] views = new View[] { v2, mainPage };
        // 初始化唯一入口
        scrollView.initViews(views, new SizeCallBackForMenu(leftButton),
                leftmenu);
        scrollView.setMenuBtn(leftButton);

        // Must be set before SwitchActivity, which reads authFlag and BINDPHONENUM from it.
        mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
        phone = mSettings.getString("BINDPHONENUM", "");
        // Picks the child screen to embed; 0, the home screen, when the extra is absent.
        menuindex = getIntent().getIntExtra("menuIndex", 0);
        // findViewById方法，给左侧menu中各个按钮添加事件
        findViewById();

        // 主页显示子界面
        SwitchActivity(menuindex);

        mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);

        mHttpsUtil = HttpsUtils.getInstance();
        payInfo = new PayInfo();
        payInfo.setIMEI(mSettings.getString("imei", ""));
        payInfo.setIPAddress(mSettings.getString("ip_address", ""));
        payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
        // Restoring the cached list lets the handler merge new notices into it rather than
        // replacing it.
        if (!StringUtils.isBlank(mSettings.getString("intro", ""))) {
            IntroduceResponse introResponse = new IntroduceResponse();
            try {
                introResponse.parseResponse(mSettings.getString("intro", ""));
                introList = introResponse.getList();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        payInfo.setDoAction("GetUserInstruction");
        // 添加交易参数，若本地无版本号则存储值为0.0.0
        params.clear();
        // With no stored version the request sends "0.0.0", and that value is also saved.
        if (StringUtils.isBlank(mSettings.getString("introduce_code", ""))) {
            mSettings.edit().putString("introduce_code", "0.0.0").commit();
        }
        AddHashMap("instrVersion", mSettings.getString("introduce_code", ""));
        payInfo.setParam(params);
        // The request runs off the UI thread; its result comes back through myMessageHandler.
        Thread actionThread = new Thread(new actionThread());
        actionThread.start();
        
    }

    /**
     * 按钮点击处理.
     * @param v 
     */
	@Override
	public void onClick(View v) {
		
			// Every branch but "more" toggles the menu first; home only toggles it.
			switch (v.getId()) {
			case R.id.btn_title_menu:
				// 菜单
				scrollView.clickMenuBtn();
				break;
			
			case R.id.rel_img_home: {
				// 首页
		        getScrollView().clickMenuBtn();        
				break;
			}
		
			case R.id.rel_img_account: {
				 getScrollView().clickMenuBtn();
				// 账户
				startActivity(new Intent(MainActivityGroup.this,
						AccountManageActivity.class));			
				break;
			}
		
			case R.id.rel_img_more: {
				//更多
				startActivityForResult(new Intent(MainActivityGroup.this,MoreActivity.class), 0);
				break;
			}
			
			
			// **菜单界面*************************************
			case R.id.rel_menu_checkout: {
				// 银行卡
				 getScrollView().clickMenuBtn();
				startActivity(new Intent(MainActivityGroup.this,
						MyswiperListActivity.class));
				break;
			}
			case R.id.rel_menu_dayreceipt: {
				// 交易记录
				getScrollView().clickMenuBtn();
				startActivity(new Intent(MainActivityGroup.this,
						TransactionRecordActivity.class));
				break;
			}
			case R.id.rel_menu_enquiry: { // 咨询电话
				 getScrollView().clickMenuBtn();
				// ACTION_CALL dials the number directly rather than opening the dialer.
				startActivity(new Intent(Intent.ACTION_CALL,
						Uri.parse(Constants.CONTACT_TEL)));
				break;
			}
			case R.id.rel_menu_setup: { 
				//系统设置
				getScrollView().clickMenuBtn();
				startActivity(new Intent(MainActivityGroup.this,VersionActivity.class));
				break;
			}
			
		}

	}

	/**
	 * 主界面切换跳转.
	 * @param index
	 */
	void SwitchActivity(int index)
	{
        // Cleared first so the container holds only the newly embedded child window.
        container.removeAllViews();
        Intent intent = new Intent(MainActivityGroup.this, MoreActivity.class);
     
        // Index 0 opens ZHomeActivity. Index 1 opens FillUserInfoActivity when authFlag is "0" or
        // "4", index 3 the balance query. Any other index opens MoreActivity.
        if (index == 0) {
            intent = new Intent(MainActivityGroup.this, ZHomeActivity.class);
        }else if (index == 1) { 
	
        // A missing authFlag counts as "0". Example: index 1 with authFlag "2" keeps the
        // MoreActivity default, as index 2 does.
        String s = mSettings.getString("authFlag", "0");
        if (s.equals("0") || s.equals("4"))
        {      
            intent = new Intent(MainActivityGroup.this, FillUserInfoActivity.class);
        }
      }else if (index == 2) { 
	
	}else if (index == 3){
		intent = new Intent(MainActivityGroup.this, CommonPayConfirmActivity.class);
		mpayinfo.setDoAction("BankCardBalance");
    	// The balance query uses a fixed all-zero order id and the bound phone from preferences.
    	mpayinfo.setOrderId("0000000000000000");
    	mpayinfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
    	intent.putExtra("payInfo", mpayinfo);     
		
	}else{
		 intent = new Intent(MainActivityGroup.this, MoreActivity.class);
	}
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	// Each switch reuses the id "subActivity", so the local activity manager keeps one embedded
	// child under that id.
	Window subActivity = getLocalActivityManager().startActivity("subActivity", intent);

	// The child's decor view fills the container.
	container.addView(subActivity.getDecorView(), LayoutParams.FILL_PARENT,
		LayoutParams.FILL_PARENT);
	
     }

	/**
	 * 左侧menu中各个按钮添加事件.
	 */
	private void findViewById() {
		// A no-arg overload; the calls inside go to Activity.findViewById(int) on the content
		// view.
		leftButton.setOnClickListener(MainActivityGroup.this);
		rel_menu_info = (RelativeLayout) findViewById(R.id.rel_menu_info);
		rel_menu_checkout = (RelativeLayout) findViewById(R.id.rel_menu_checkout);
		rel_menu_dayreceipt = (RelativeLayout) findViewById(R.id.rel_menu_dayreceipt);
		rel_menu_enquiry = (RelativeLayout) findViewById(R.id.rel_menu_enquiry);
		rel_menu_setup = (RelativeLayout) findViewById(R.id.rel_menu_setup);

		rel_img_home = (RelativeLayout) findViewById(R.id.rel_img_home);
		rel_img_account = (RelativeLayout) findViewById(R.id.rel_img_account);
		rel_img_more = (RelativeLayout) findViewById(R.id.rel_img_more);
		// **菜单界面***********************************************
		rel_menu_checkout.setOnClickListener(this);
		rel_menu_dayreceipt.setOnClickListener(this);
		rel_menu_enquiry.setOnClickListener(this);
		
		rel_menu_setup.setOnClickListener(this);

		rel_img_home.setOnClickListener(this);
		rel_img_account.setOnClickListener(this);
		rel_img_more.setOnClickListener(this);
}

	private void initbackg(String pos) {

	}

	

	/**
	 * Used by onClick to toggle the menu.
	 */
	public MenuHorizontalScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(MenuHorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}

	/***
	 * 监听按下返回键
	 * 
	 * @param keyCode
	 * @param event
	 * @return boolean
	 * 
	 *         </br>判断当前按键是否是返回键,如果是，则菜单展开时收起菜单，
	 *         否则交给当前子界面处理。
	 * 
	 *         否则按正常流程处理
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always reported as handled; only other keys take super's return value.
		boolean b = true;

		// 是否按下KEYCODE_BACK键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A static flag of the scroll view; when the menu is open, back closes it instead of
			// reaching the child.
			if (MenuHorizontalScrollView.menuOut) {
				scrollView.clickMenuBtn();
			} else {
				// The child's own return value is not used.
				getLocalActivityManager().getCurrentActivity().onKeyDown(
						keyCode, event);
			}
		} else

		{
			b = super.onKeyDown(keyCode, event);
		}

		return b;

	}
	
	/**
	 * 添加交易参数
	 * 
	 * @param field
	 * @param value
	 */

	public void AddHashMap(String field, String value) {
		// Each parameter is a map with fixed "key" and "value" entries; entries are appended with
		// no duplicate check, so onCreate clears params before adding.
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("key", field);
		map.put("value", value);
		params.add(map);
	}
	
	/**
	 * Runs one request and reports back through message 263.
	 */
	class actionThread implements Runnable {

	  
	    public void run() {

	        // Cleared first so an error from an earlier run is not shown again.
	        strException = "";

	        // 发送交易请求
	        
	        try
	        {
	            mEXMLData = mHttpsUtil.HttpsPost(true, payInfo.getDoAction(), payInfo);


	        } catch (Exception e)
	        {
	           
	       	    // The message comes from the HTTPS helper rather than from the caught exception.
	       	    strException = mHttpsUtil.getExceptionMsg();
	        }

	        if (isRunning)
	        {

	            // The what value 263 must match the handler's case or the result is ignored.
	            Message m = new Message();
	            m.what = 263;
	            myMessageHandler.sendMessage(m);

	        }
	    }

	}

}
