/*
 * Lists twelve fixed banks and, on a tap, shows a bottom popup of that bank's service rows.
 * Tapping a service row then either opens an SMS compose screen with a preset number and body, or
 * starts CardAssistantQueryActivity with the bank name and the row position. The tapped position
 * is kept in curBankIndex, and initServiceList fills serviceMapList for it before showFunction
 * builds the popup, so the popup listener later reads both. onCreate derives an operator code from
 * the SIM subscriber ID prefix, which picks the SMS number for index 11. Index 7 first asks
 * whether the service is already opened, offering the query screen or a phone call as alternatives
 * to the popup.
 */
package com.vallanor.impay.cardassistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信用卡助手
 */
public class CardAssistantMainActivity extends BaseActivity {

	/**
	 * Main list with one row per bankArr entry.
	 */
	private ListView listView;

	/**
	 * Footer row holding a cancel button, attached to each popup list that has no footer yet.
	 */
	private View footView;

	private SimpleAdapter listItemAdapter;
	
	/**
	 * Entry order fixes the indices 0 to 11 that initServiceList and both click listeners test, so
	 * reordering names changes which services, numbers and SMS bodies each bank gets.
	 */
	private String[] bankArr = { "平安银行", "兴业银行","中信银行", "光大银行",
			 "民生银行", "浦发银行",
			"华夏银行", "工商银行","中国银行", "建设银行", "交通银行", "招商银行" };

	/**
	 * Choices in the "not opened" dialog for index 7: position 0 opens the query screen, any other
	 * position places a call.
	 */
	private String[] methodArr = { "短信开通", "电话开通" };

	private LayoutInflater layoutInflater;

	// -------弹出窗口菜单-----------
	private PopupWindow popup;

	private View popView;

	private ViewFlipper viewFilpper;

	private ListView serviceListView;

	/**
	 * One map per bank with the bank name under "key", bound to the main list.
	 */
	private List<Map<String, Object>> detailMapList = new ArrayList<Map<String, Object>>();

	/**
	 * Service rows of the last tapped bank; refilled by initServiceList and bound to each new
	 * popup list by showFunction.
	 */
	private List<Map<String, Object>> serviceMapList = new ArrayList<Map<String, Object>>();

	private TelephonyManager telephonyManager;

	/**
	 * One shared listener instance, attached to every newly built popup list.
	 */
	private OnListItemClickListener list_itemListener = null;

	/**
	 * Position of the last tapped bank, -1 until the first tap; used to index bankArr and to
	 * choose a branch in both dialogs and the popup listener.
	 */
	private int curBankIndex = -1;
	
	/**
	 * Operator code set from the SIM prefix: 1, 2 or 3, or 0 when no prefix matches or no
	 * subscriber ID is returned. Only the value 2 is tested, to choose the SMS number for index
	 * 11.
	 */
	private int operator = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_card_helper_main);

		initTitle(R.string.title_creditcard_helper);

		initNotice(Constants.INTRO_CODE_CARDASSISTANT);

		initFootView();

		listView = (ListView) findViewById(R.id.lv_passenger);

		initListView();

		telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Each tap records the bank and fills its service rows first, so the popup or dialog that
		// follows sees the current bank.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				curBankIndex = arg2;

				initServiceList(arg2);
				
				// Only index 7 goes through the opened/not-opened dialog; its positive button
				// shows the same popup as the other banks.
				if( arg2 == 7 ){
					new AlertDialog.Builder(CardAssistantMainActivity.this)
					.setTitle(R.string.hint_info)
					.setMessage(R.string.hint_if_opened)
					.setPositiveButton(R.string.button_opened,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									showFunction();
								}
							})
					.setNegativeButton(R.string.button_not_open,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									
									new AlertDialog.Builder(
											CardAssistantMainActivity.this)
											.setTitle(
													R.string.msg_please_choose)
											.setIcon(
													android.R.drawable.ic_dialog_info)
											.setItems(
													methodArr,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															
															// Query code 4 is one past the four row positions (0
															// to 3) that initServiceList fills for index 7, so
															// it cannot coincide with a row tapped in the popup.
															if( which == 0 ){
																Intent it = new Intent(CardAssistantMainActivity.this,CardAssistantQueryActivity.class);
																it.putExtra("bank", bankArr[curBankIndex]);
																it.putExtra("query", 4);
																CardAssistantMainActivity.this.startActivity(it);
															
															}else{
																
																// ACTION_CALL places the call directly instead of
																// only opening the dialer.
																Intent intent = new Intent(Intent.ACTION_CALL,
																		Uri.parse("tel:95588"));
																startActivity(intent);
															}
															dialog.dismiss();
														}
													})
											.show();
									
								}
							})
					.show();
				
				}else{
					
					showFunction();
				}
				
			}
		});
		
		list_itemListener = new OnListItemClickListener();
		
		// A null subscriber ID leaves operator at 0 and shows a toast asking for a SIM card.
		String IMSI = telephonyManager.getSubscriberId();
		
		if( IMSI != null ){
			
			// Prefixes are tested in order; an ID matching none of them leaves operator at 0.
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				operator = 1;//移动
			} else if (IMSI.startsWith("46001")) {
				operator = 2;//联通
			} else if (IMSI.startsWith("46003")) {
				operator = 3;//电信
			}
			
		}else{
			
			showToastInfo(this, "请插入SIM卡", Toast.LENGTH_SHORT);
		}

	}

	@Override
	protected void onDestroy() {

		// Releases the bank names and the main list's row maps before the base class tears down.
		bankArr = null;

		if (detailMapList != null && !detailMapList.isEmpty()) {
			detailMapList.clear();
		}

		detailMapList = null;

		super.onDestroy();
	}

	/**
	 * Rebuilds detailMapList from bankArr and binds it. With twelve fixed names the list is
	 * non-empty, so the GONE branch runs only if bankArr has no entries.
	 */
	private void initListView() {
		if (detailMapList != null) {
			detailMapList.clear();
		}

		for (int i = 0; i < bankArr.length; i++ ) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", bankArr[i]);
			
			detailMapList.add(map);
		}
		
		if (detailMapList != null && detailMapList.size() != 0) {
			listView.setVisibility(View.VISIBLE);
			listItemAdapter = new SimpleAdapter(this, detailMapList,
					R.layout.list_item_assistant_bank, new String[] {
							"key" }, new int[] { R.id.tv_bank_account });
			listView.setAdapter(listItemAdapter);
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears serviceMapList and refills it with the fixed service rows for index. Each index 0 to
	 * 11 adds at least one row, which showFunction needs because it measures row 0; any other
	 * index leaves the list empty. Row order matters because the popup listener maps the row
	 * position to an SMS body or to the query code.
	 */
	public void initServiceList(int index) {

		if (serviceMapList != null) {
			serviceMapList.clear();
		}

		if (index == 0) { // 平安

			// Positions 0 to 3 here each send their own SMS body in the popup listener and never
			// open the query screen.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询可用额度(仅移动和联通)");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询当期账单(仅移动和联通)");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询最近还款记录(仅移动和联通)");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询优惠活动(仅移动和联通)");

			serviceMapList.add(map);
		} else if (index == 1) { // 兴业

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询账单、积分");

			serviceMapList.add(map);
		} else if (index == 2) { // 中信

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询账单及还款日期");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询可用额度");

			serviceMapList.add(map);
		} else if (index == 3) { // 光大

			// The last row, position 4, is caught by the popup listener and sent as an SMS; rows 0
			// to 3 go to the query screen.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询本期账单");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询交易明细");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询当前信用额度");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询总欠款");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询当前积分");

			serviceMapList.add(map);

		} else if (index == 4) { // 民生

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询账单");

			serviceMapList.add(map);
			
			map = new HashMap<String, Object>();
			map.put("key", "查询余额");

			serviceMapList.add(map);
			
			map = new HashMap<String, Object>();
			map.put("key", "查询额度");

			serviceMapList.add(map);
		} else if (index == 5) { // 浦发

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询积分");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询当期账单");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询当前欠款");

			serviceMapList.add(map);

		} else if (index == 6) { // 华夏

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询余额（仅联通）");

			serviceMapList.add(map);
		} else if (index == 7) { // 工行

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询信用额度");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询余额");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询还款金额");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询还款日期");

			serviceMapList.add(map);

		} else if (index == 8) { // 中行

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询可用额度（中国）");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询账面余额（中国）");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询账面余额（美国）");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询可用额度（美国）");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询账面余额（日本）");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询可用额度（日本）");

			serviceMapList.add(map);

		} else if (index == 9) { // 建行

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询最近一期账单");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询信用额度");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询余额");

			serviceMapList.add(map);

		} else if (index == 10) { // 交行

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询当日交易");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询积分");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询信用额度");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "激活信用卡");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询未出账单");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询本期账单");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询欠款");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询额度");

			serviceMapList.add(map);

		} else if (index == 11) { // 招行

			// Positions 0 to 2 each map to a separate SMS body in the popup listener; none of them
			// reaches the query screen.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", "查询可用积分");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询可用额度");

			serviceMapList.add(map);

			map = new HashMap<String, Object>();
			map.put("key", "查询当期账单");

			serviceMapList.add(map);

		}

	}

	private void initFootView() {

		// Built anew for every popup. Its cancel button dismisses whichever popup the
		// field holds at click time.
		footView = this.getLayoutInflater().inflate(
				R.layout.list_item_button_reverse, null);
		View next_page = footView.findViewById(R.id.tv_cancel);
		next_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popup.dismiss();
			}
		});
	}

	/**
	 * Builds a new full-screen popup on each call, shows it at the bottom of linearLayout1 and
	 * binds serviceMapList, so initServiceList must already have run for the current bank. The
	 * list height is then set by hand from the first row's measured height.
	 */
	void showFunction() {
		LogUtil.printError("show");
		layoutInflater = getLayoutInflater();
		popView = layoutInflater.inflate(
				R.layout.popwindow_assistant, null);
		// The trailing true makes the popup focusable; popup is replaced on each call, so the
		// field holds only the newest instance.
		popup = new PopupWindow(popView, FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, true);

		viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);

		viewFilpper.setInAnimation(AnimationUtils.loadAnimation(this,
				com.vallanor.impay.ui.xinfutong.R.drawable.animation_in_from_bottom));

		// 10 * 60 * 1000 ms is 600000 ms, ten minutes between automatic flips.
		viewFilpper.setFlipInterval(10 * 60 * 1000);

		popup.setFocusable(true);

		popup.showAtLocation((View) this.findViewById(R.id.linearLayout1),
				Gravity.BOTTOM, 0, 0);

		viewFilpper.startFlipping();

		serviceListView = (ListView) popView.findViewById(R.id.listView2);

		// A freshly inflated popView's list has no footer, so this branch attaches a new footView
		// on each call; the check stops a second footer if the same list were used again.
		if (serviceListView.getFooterViewsCount() == 0) {
			initFootView();
			serviceListView.addFooterView(footView);
		}

		serviceListView.setOnItemClickListener(list_itemListener);

		serviceListView.setSelector(R.color.TRANSPRENT);

		SimpleAdapter itemAdapter = new SimpleAdapter(this, serviceMapList,
				R.layout.list_item_button, new String[] { "key" },
				new int[] { R.id.tv_bank_service });

		serviceListView.setAdapter(itemAdapter);

		int totalHeight = 0;

		// measure the first row and assume every row (plus the footer) has its height
		View listItem = itemAdapter.getView(0, null, serviceListView);
		// measure(0, 0) passes unspecified specs, so the row reports its natural height.
		listItem.measure(0, 0);
		totalHeight += listItem.getMeasuredHeight()
				* (itemAdapter.getCount() + 1);

		ViewGroup.LayoutParams params = serviceListView.getLayoutParams();
		// getCount includes the footer, so the divider term covers rows plus one. Example: index 3
		// has 5 rows; with a 80 px row and a 2 px divider, height = 80 * 6 + 2 * 6 = 492 px.
		params.height = totalHeight
				+ (serviceListView.getDividerHeight() * (serviceListView
						.getCount()));
		serviceListView.setLayoutParams(params);

	}

	/**
	 * Called right after the popup is dismissed; the next showFunction call recreates every one of
	 * these.
	 */
	public void cleanViews() {
		serviceListView = null;
		layoutInflater = null;
		viewFilpper = null;
		popup = null;
		popView = null;
	}

	/**
	 * Handles a tap on a popup row: closes and releases the popup, then dispatches on curBankIndex
	 * and the row position. Special cases return early; any other combination falls through to
	 * CardAssistantQueryActivity.
	 */
	class OnListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			
			popup.dismiss();
			cleanViews();	
			
			// Only this one row of index 3 is sent as an SMS; its other rows reach the query
			// screen.
			if( curBankIndex == 3 && arg2 == 4 ){ //光大,积分
				
				Uri uri = Uri.parse("smsto:95595");
				
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				
				it.putExtra("sms_body", "积分");
				
				CardAssistantMainActivity.this.startActivity(it);
				
				return;
			}

			// For index 11 the SMS number depends on operator: code 2 gets one number, any other
			// code, including 0, gets the other. A position outside 0 to 2 sends nothing but still
			// returns.
			if( curBankIndex == 11 ){ // 招行
				
				if (arg2 == 0) {
					
					Uri uri;
					
					if( operator == 2 ){
						uri = Uri.parse("smsto:95555");
					}else{
						uri = Uri.parse("smsto:1065795555");
					}
						
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					
					it.putExtra("sms_body", "#JF");
					
					CardAssistantMainActivity.this.startActivity(it);
					
					
				}else if (arg2 == 1) {
					
					Uri uri;
					
					if( operator == 2 ){
						uri = Uri.parse("smsto:95555");
					}else{
						uri = Uri.parse("smsto:1065795555");
					}
					
									
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					
					it.putExtra("sms_body", "#ED");
					
					CardAssistantMainActivity.this.startActivity(it);
					
				}else if (arg2 == 2) {
					
					Uri uri;
					
					if( operator == 2 ){
						uri = Uri.parse("smsto:95555");
					}else{
						uri = Uri.parse("smsto:1065795555");
					}

					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					
					it.putExtra("sms_body", "#ZD");
					
					CardAssistantMainActivity.this.startActivity(it);
					
				}
				
				return;
			}
			
			// Each row of index 0 sends a fixed SMS body to the same number; like index 11, this
			// bank never reaches the query screen.
			if ( curBankIndex == 0 ) { // 平安
				
				if (arg2 == 0) {
					
					Uri uri = Uri.parse("smsto:95511");
					
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					
					it.putExtra("sms_body", "8601");
					
					CardAssistantMainActivity.this.startActivity(it);
					
					
				}else if (arg2 == 1) {
					
					Uri uri = Uri.parse("smsto:95511");
									
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					
					it.putExtra("sms_body", "8602");
					
					CardAssistantMainActivity.this.startActivity(it);
					
				}else if (arg2 == 2) {
					
					Uri uri = Uri.parse("smsto:95511");

					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					
					it.putExtra("sms_body", "8603");
					
					CardAssistantMainActivity.this.startActivity(it);
					
				}else if (arg2 == 3) {
					
					Uri uri = Uri.parse("smsto:95511");

					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					
					it.putExtra("sms_body", "8604");
					
					CardAssistantMainActivity.this.startActivity(it);
					
				}
				
				return;
				
				
			}
			
			// Remaining banks pass the bank name and the row position as the query code for
			// CardAssistantQueryActivity to act on.
			Intent it = new Intent(CardAssistantMainActivity.this,CardAssistantQueryActivity.class);
			it.putExtra("bank", bankArr[curBankIndex]);
			it.putExtra("query", arg2);
			CardAssistantMainActivity.this.startActivity(it);
			
			
		}

	}

	/**
	 * Empty: this screen does nothing with an EpaymentXMLData result.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		
	}
	

}
