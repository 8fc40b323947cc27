/*
 * Lets the user pay a public bill by scanning its barcode. Picking a bill category loads that
 * category's billing organisations from the server, and the user picks one. A scanned barcode must
 * have the organisation's length and is sliced at the positions its rules give to fill the amount
 * and billing month; the month can also come from a year-month picker. addOrderMale packs
 * everything into the inherited payInfo and hands off to CommonPayMethodActivity. Requests go
 * through BaseActivity, and the action set on payInfo before startAction decides what handleResult
 * does with the response.
 */
package com.vallanor.impay.malepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.simple.parser.ParseException;

/**
 * Description:公共缴费
 */

public class MalePayActivity extends BaseActivity {
	private TextView tv_male_type, tv_male_trading, tv_male_code, tv_male_date, tv_male_money;
	private EditText ed_order_num;
	private Button btn_male_type, btn_male_trading, btn_male_code, btn_male_date, btn_order_num, btn_next;
	private EditOnclick editOnclick;
	/**
	 * Order matters: the type dialog maps the chosen position to a bill_type code. Index 0 matches
	 * the default bill_type and the initial load in onCreate.
	 */
	private String[] male_type = new String[] { "电费", "通信类", "水费", "煤气", "其他业务" };
	private String[] male_trading = new String[] { "条形码(账单号码)" };
	/**
	 * Names in the same order as maleListInfos, so a dialog index picks the matching entry.
	 * addMaleCode fills it, and each organisation-list response empties it first.
	 */
	private String[] male_code_name;
	private ArrayList<MaleListInfo> maleListInfos;
	/**
	 * Selected organisation, whose clength, cmoney and cdate drive barcode checking and slicing.
	 * addOrderMale refuses to submit while it is null.
	 */
	private MaleListInfo maleListInfo = null;
	private String bill_type = "04";
	/**
	 * Shared by the month picker and dealCodeData. After a month is picked, one- and two-digit
	 * barcode years are expanded against the picked year instead of the current one.
	 */
	private Calendar cal = Calendar.getInstance();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the barcode scanner started from EditOnclick.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String barcode = data.getStringExtra("barcode");
					// A blank result or "-1" from the scanner counts as nothing scanned. With no
					// organisation selected, the number is shown but not parsed.
					if (!StringUtils.isBlank(barcode) && !barcode.equals("-1")) {
						ed_order_num.setText(barcode);
						if (maleListInfo != null) {
							// clength is a string, so the length is compared as text. On a
							// mismatch, amount and month are cleared, so addOrderMale asks for a
							// scan instead of submitting stale values.
							if (maleListInfo.getClength().equals(barcode.length() + "")) {
								dealCodeData(barcode);
							} else {
								tv_male_money.setText("");
								tv_male_date.setText("");
								showToastInfo(MalePayActivity.this, "请扫描正确有效条形码", Toast.LENGTH_LONG);
							}
						}
					} else {
						showToastInfo(this, getResources().getString(R.string.msg_error_scan_nothing), Toast.LENGTH_SHORT);
					}
				}
			}
		} else if (128 == resultCode) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void dealCodeData(String code) {
		try {
			String cdate = maleListInfo.getCdate();
			String cmoney = maleListInfo.getCmoney();
			// cmoney and cdate hold inclusive index ranges written "start-end". For example,
			// "10-17" takes barcode characters 10 through 17. A value without "-" skips that
			// field.
			if (cmoney.contains("-")) {

				String[] value = cmoney.split("-");
				// The end index gets +1 because substring's end is exclusive. Non-numeric bounds
				// or a range past the barcode's end throw, and the catch leaves the rest of the
				// parse undone.
				String money = code.substring(Integer.valueOf(value[0]), Integer.valueOf(value[1]) + 1);
				tv_male_money.setText(MoneyEncoder.decodeFormat(money));
			}
			if (cdate.contains("-")) {

				String[] value = cdate.split("-");
				String date = code.substring(Integer.valueOf(value[0]), Integer.valueOf(value[1]) + 1);
				// Three characters are one year digit plus a two-digit month. In 2024,
				// substring(3,4) yields 4, so digit 3 (≤4) gives 2020+3 = 2023. Digit 7 (>4) falls
				// in the previous decade: 2010+7 = 2017.
				if (date.length() == 3) {
					String year = date.substring(0, 1);
					String month = date.substring(1, 3);
					int currentYear = cal.get(Calendar.YEAR);
					String myyear = (currentYear + "").substring(3, 4);
					String newyear;
					if (Integer.valueOf(year) <= Integer.valueOf(myyear)) {
						int yearNum = currentYear - Integer.valueOf(myyear);
						newyear = (Integer.valueOf(year) + yearNum) + "";
					} else {
						int yearNum = currentYear - Integer.valueOf(myyear) - 10;
						newyear = Integer.valueOf(year) + yearNum + "";
					}
					tv_male_date.setText((newyear) + "年" + month + "月");
				} else if (date.length() == 4) {
					String year = date.substring(0, 2);
					String month = date.substring(2, 4);
					int currentYear = cal.get(Calendar.YEAR);

					if (currentYear > 2000 && currentYear < 3000) {
						String newyear = (currentYear + "").substring(0, 2);
						String myyear = newyear + year;
						tv_male_date.setText(myyear + "年" + month + "月");
					}
				} else if (date.length() == 6) {
					String year = date.substring(0, 4);
					String month = date.substring(4, 6);
					tv_male_date.setText(year + "年" + month + "月");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Only the organisation-list response is handled here. getDataMaleList set this action
		// before startAction.
		if (payInfo.getDoAction().equals("ChargeOrganizationCode")) {

			String jsonStr = mEXMLData.getJSONData();
			QueryMaleInfoResponse queryUserResponse = new QueryMaleInfoResponse();
			// The old list, selection and label are cleared first, so a failed or empty response
			// leaves nothing selected and blocks submission. The JSON is read from the inherited
			// mEXMLData, not the xmlData parameter.
			male_code_name = new String[0];
			maleListInfo = null;
			tv_male_code.setText("");
			try {
				queryUserResponse.parseResponse(jsonStr);
				maleListInfos = queryUserResponse.getMalesListInfo();
				if (maleListInfos != null && maleListInfos.size() > 0) {
					addMaleCode(maleListInfos);

				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the dialog's names in list order and preselects the first organisation. A null or
	 * empty list changes nothing.
	 */
	private void addMaleCode(ArrayList<MaleListInfo> maleListInfos) {
		if (maleListInfos != null && maleListInfos.size() > 0) {
			male_code_name = new String[maleListInfos.size()];
			for (int i = 0; i < maleListInfos.size(); i++) {
				male_code_name[i] = maleListInfos.get(i).getName();
			}
			tv_male_code.setText(male_code_name[0] + "");
			maleListInfo = maleListInfos.get(0);
			return;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.male_receive_pay);
		String titleStr = this.getIntent().getStringExtra("title");
		initTitle(titleStr);
		initNetwork();
		initNotice(Constants.INTRO_CODE_GONGJIAO);

		editOnclick = new EditOnclick();
		tv_male_type = (TextView) findViewById(R.id.tv_male_type);
		tv_male_trading = (TextView) findViewById(R.id.tv_male_trading);
		tv_male_code = (TextView) findViewById(R.id.tv_male_code);
		ed_order_num = (EditText) findViewById(R.id.ed_order_num);

		tv_male_date = (TextView) findViewById(R.id.tv_male_date);
		tv_male_money = (TextView) findViewById(R.id.tv_male_money);
		btn_next = (Button) findViewById(R.id.btn_next);

		btn_male_type = (Button) findViewById(R.id.btn_male_type);
		btn_male_trading = (Button) findViewById(R.id.btn_male_trading);
		btn_male_code = (Button) findViewById(R.id.btn_male_code);
		btn_order_num = (Button) findViewById(R.id.btn_order_num);
		btn_male_date = (Button) findViewById(R.id.btn_male_date);

		// The bill number takes no typed input and is filled from the scan result in
		// onActivityResult.
		ed_order_num.setInputType(InputType.TYPE_NULL);
		ed_order_num.setCursorVisible(false);

		tv_male_type.setText(male_type[0] + "");
		tv_male_trading.setText(male_trading[0] + "");
		// The initial load uses "04", the code paired with male_type[0] shown just above.
		getDataMaleList("04");
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addOrderMale();
			}
		});
		tv_male_type.setOnClickListener(editOnclick);
		tv_male_trading.setOnClickListener(editOnclick);
		tv_male_code.setOnClickListener(editOnclick);
		tv_male_date.setOnClickListener(editOnclick);

		btn_male_trading.setOnClickListener(editOnclick);
		btn_male_type.setOnClickListener(editOnclick);
		btn_male_code.setOnClickListener(editOnclick);
		btn_order_num.setOnClickListener(editOnclick);
		btn_male_date.setOnClickListener(editOnclick);
	}

	/**
	 * Depth-first search of the view tree that returns the first DatePicker found, or null.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;

				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * The action must be set before startAction, because handleResult chooses what to do by
	 * comparing payInfo's action.
	 */
	private void getDataMaleList(String bill_type) {
		payInfo.setDoAction("ChargeOrganizationCode");
		AddHashMap("bill_type", bill_type);
		startAction(getResources().getString(R.string.msg_wait_to_load), false);
	}

	class EditOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_male_type || v.getId() == R.id.btn_male_type) {

				// Choosing a type maps the item position to a bill_type code and reloads the
				// organisation list for that code.
				new AlertDialog.Builder(MalePayActivity.this).setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).setItems(male_type, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tv_male_type.setText(male_type[which]);
						dialog.dismiss();
						bill_type = "04";
						if (which == 0) {
							bill_type = "04";
						} else if (which == 1) {
							bill_type = "02";
						} else if (which == 2) {
							bill_type = "03";
						} else if (which == 3) {
							bill_type = "05";
						} else {
							bill_type = "LC";
						}
						getDataMaleList(bill_type);
					}
				}).show();

			} else if (v.getId() == R.id.tv_male_trading || v.getId() == R.id.btn_male_trading) {

				// male_trading has a single entry, so choosing it only closes the dialog.
				new AlertDialog.Builder(MalePayActivity.this).setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).setItems(male_trading, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

			} else if (v.getId() == R.id.tv_male_code || v.getId() == R.id.btn_male_code) {
				// Until a list has loaded, male_code_name is empty and the dialog has no items. A
				// choice indexes maleListInfos in the same order.
				new AlertDialog.Builder(MalePayActivity.this).setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).setItems(male_code_name, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (maleListInfos != null && (maleListInfos.get(which) != null)) {
							maleListInfo = maleListInfos.get(which);
							tv_male_code.setText(maleListInfo.getName());
						}
						dialog.dismiss();
					}
				}).show();

			} else if (v.getId() == R.id.tv_male_date || v.getId() == R.id.btn_male_date) {
				showDateDialog();
			} else if (v.getId() == R.id.btn_order_num) {// 扫描条形码
				// The result comes back in onActivityResult under request code 100.
				Intent intent = new Intent(MalePayActivity.this, ScanActivity.class);
				startActivityForResult(intent, 100);
			}
		}
	}

	private void showDateDialog() {
		OnDateSetListener datep = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// Storing the date makes the dialog reopen at it and sets the year that
				// dealCodeData expands short years against.
				cal.set(year, monthOfYear, dayOfMonth);

				// monthOfYear is 0-based. The month here is zero-padded, like the barcode
				// paths.
				tv_male_date.setText(year + "年" + (monthOfYear < 9 ? "0" : "") + (monthOfYear + 1) + "月");

			}
		};

		CustomerDatePickerDialog mDialog = new CustomerDatePickerDialog(this, datep, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		mDialog.show();

	}

	/**
	 * onDateChanged only defers to the parent; all the customisation is in show.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
		}

		@Override
		public void show() {
			super.show();
			// hide the day field so that only year and month can be picked
			DatePicker dp = findDatePicker((ViewGroup) this.getWindow().getDecorView());
			// Searched after super.show, once the dialog's views exist. The day spinner is a
			// private field whose name depends on the platform level, so it is read by reflection.
			// If the field is missing or inaccessible, the error is printed and the day stays
			// visible.
			if (dp != null) {
				Class dpClass = dp.getClass();
				try {
					if (Build.VERSION.SDK_INT > 14) {
						Field field = dpClass.getDeclaredField("mDaySpinner");
						field.setAccessible(true);
						LinearLayout dayPicker = (LinearLayout) field.get(dp);
						dayPicker.setVisibility(View.GONE);
					} else {
						Field field = dpClass.getDeclaredField("mDayPicker");
						field.setAccessible(true);
						LinearLayout dayPicker = (LinearLayout) field.get(dp);
						dayPicker.setVisibility(View.GONE);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 提交缴费订单
	 */
	private void addOrderMale() {

		// Requires a selected organisation and a month text holding both 年 and 月, as set by
		// dealCodeData or the picker.
		if (maleListInfo != null) {
			if (tv_male_date.getText().toString().contains("年") && tv_male_date.getText().toString().contains("月")) {
				// Strips the markers, so "2023年07月" becomes "202307".
				String date = tv_male_date.getText().toString().replace("年", "").replace("月", "");
				payInfo.setDoAction("SubmitOrder");
				payInfo.setProductType("公共缴费");
				payInfo.setTransactAmount(tv_male_money.getText().toString());
				payInfo.setMerchantId("0004000000");
				payInfo.setProductId("0000000000");
				payInfo.setOrderDesc(ed_order_num.getText().toString());
				// Pipe-separated remark: bill type, the constant 3, organisation code, bill number
				// and month, with a trailing pipe, e.g. "04|3|<code>|<barcode>|202307|".
				payInfo.setOrderRemark(bill_type + "|" + 3 + "|" + maleListInfo.getCode() + "|" + ed_order_num.getText().toString() + "|" + date + "|");
				Intent intent = new Intent();
				intent.setClass(this, CommonPayMethodActivity.class);
				intent.putExtra("payInfo", payInfo);
				startActivityForResult(intent, 0);
			} else {
				showToastInfo(this, "请扫描条形码", Toast.LENGTH_SHORT);
			}
		} else {
			showToastInfo(this, "请获取公司信息列表并扫描条形码", Toast.LENGTH_SHORT);
		}

	}

}
