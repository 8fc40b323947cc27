/*
 * Collects a public utility bill (location, bill type, unit, account number and, for some
 * locations, an amount) and hands the order to CommonPayMethodActivity for payment. The selection
 * fields are filled from PublicUtilityItemActivity and the account number from ScanActivity, both
 * through onActivityResult. When the city matches the text_shanghai string, the Next button checks
 * the typed amount and builds the order at once. For any other city it sends a
 * QueryPublicUtilities request through the inherited startAction, and handleResult turns the
 * returned bill detail into the order. The inherited payInfo object is the shared state: each path
 * writes its action, product and order fields there before passing it on in the intent.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.protocol.PublicUtilityItemResponse;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class PublicUtilityPayActivity extends BaseActivity {

	/**
	 * One instance serves the item row and both buttons; it is created in onCreate and released in
	 * onDestroy.
	 */
	private ButtonOnClickListener listener_btn = null;

	private LinearLayout mLlItem;// 公共事业缴费选项

	private TextView mTvCity, mTvType, mTvUnit;// 所在地，缴费类型，缴费单位
	private EditText mEtCode, mEtMoney;// 户号，缴费金额
	private Button mBtnNext, mBtnScan;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picker and scanner results are told apart by the barcode extra, not by request code: a
		// blank barcode means the item picker answered with city, type and unit.
		if (RESULT_OK == resultCode) {
			if (null != data) {
				if (StringUtil.isBlank(data.getStringExtra("barcode"))) {
					mTvCity.setText(data.getStringExtra("city"));
					mTvType.setText(data.getStringExtra("type"));
					mTvUnit.setText(data.getStringExtra("unit"));
					// The amount field is read only on the text_shanghai path, so hiding it for
					// this one city does not change the query path.
					if (mTvCity.getText().toString().equals("沈阳")) {
						mEtMoney.setVisibility(View.GONE);
					} else {
						mEtMoney.setVisibility(View.VISIBLE);
					}

				} else {
					// A barcode of "-1" shows a toast and leaves the account number field
					// unchanged.
					if ("-1".equals(data.getStringExtra("barcode"))) {
						Toast.makeText(this, getResources().getString(R.string.msg_error_scan_nothing), Toast.LENGTH_SHORT).show();
					} else {
						mEtCode.setText(data.getStringExtra("barcode"));
					}
				}
			}
		} else if (128 == resultCode) {
			// A result code of 128 from a child screen is passed up unchanged and this screen
			// closes, so the same code travels on down the back stack.
			setResult(128);
			finish();
		}

		// The superclass still gets every result, including the cases handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_utility_pay);
		// 始终隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initTitle(R.string.title_pay_bill);
		initNetwork();// 网络初始化
		initNotice(Constants.INTRO_CODE_PUBLIPAY);

		// Created before the views are looked up, because the row and both buttons register this
		// same instance.
		listener_btn = new ButtonOnClickListener();

		mLlItem = (LinearLayout) findViewById(R.id.llsub01);
		mLlItem.setOnClickListener(listener_btn);
		mTvCity = (TextView) findViewById(R.id.tv_param01_content);
		mTvType = (TextView) findViewById(R.id.tv_param02_content);
		mTvUnit = (TextView) findViewById(R.id.tv_param03_content);

		mEtCode = (EditText) findViewById(R.id.et_code);
		mEtMoney = (EditText) findViewById(R.id.et_money);

		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(listener_btn);

		mBtnScan = (Button) findViewById(R.id.btn_scan);
		mBtnScan.setOnClickListener(listener_btn);

	}

	@Override
	protected void onDestroy() {
		// clear() runs before the listener is dropped and before the superclass teardown.
		clear();
		listener_btn = null;

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back returns RESULT_OK and returns true, so the default back handling is skipped; every
		// other key goes to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_OK);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void handleResult(EpaymentXMLData paygateData) {

		// The transaction set holds the bill detail text; a blank one is reported as a network
		// failure.
		LogUtil.printInfo(paygateData.getTransSet());
		String detail = paygateData.getTransSet();
		if (StringUtil.isBlank(detail)) {
			Toast.makeText(PublicUtilityPayActivity.this, getResources().getString(R.string.msg_error_net_failed), Toast.LENGTH_SHORT).show();
		} else {
			// 解析详单信息
			PublicUtilityItemResponse itemResponse = new PublicUtilityItemResponse();
			itemResponse.parserPublicUtilityInfo(detail);
			// A blank amount after parsing is also reported as a network failure.
			if (StringUtil.isBlank(itemResponse.getAmount())) {
				Toast.makeText(PublicUtilityPayActivity.this, getResources().getString(R.string.msg_error_net_failed), Toast.LENGTH_SHORT).show();
			} else {
				// An amount of zero or less means nothing is owed; the dialog's OK button closes
				// this screen.
				int amount = Integer.parseInt(itemResponse.getAmount());
				if (amount <= 0) {
					new AlertDialog.Builder(PublicUtilityPayActivity.this).setTitle(R.string.hint_info).setMessage(R.string.msg_success_not_need_to_pay).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
				} else {
					// 缴费金额由分换算为元
					double money = 0.01 * amount;

					// Example: an amount of 1234 gives about 12.34, which
					// MoneyEncoder.EncodeFormat formats before it is stored. This overwrites the
					// QueryPublicUtilities action set before the query.
					payInfo.setDoAction("SubmitOrder");
					payInfo.setProductType(mTvType.getText().toString());
					payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(Double.toString(money)));
					// 公用事业缴费商户号
					payInfo.setMerchantId("0001000004");
					payInfo.setOrderDesc(mEtCode.getText().toString());
					// The whole detail string is carried as the order remark, whereas the
					// text_shanghai path stores the unit name.
					payInfo.setOrderRemark(detail);

					Intent intent = new Intent();
					intent.setClass(PublicUtilityPayActivity.this, CommonPayMethodActivity.class);
					intent.putExtra("payInfo", payInfo);
					// If the payment screen returns 128, onActivityResult closes this screen as
					// well.
					startActivityForResult(intent, 0);

				}
			}
		}
	}

	/**
	 * Each click first hides the soft keyboard, then branches on the view id to submit, open the
	 * item picker or open the scanner.
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 1.获取当前窗口的DecorView
			View view = getWindow().peekDecorView();
			// peekDecorView can return null before the window's decor exists, and the token is
			// null while the view is detached; both cases skip hiding.
			if (view != null && view.getWindowToken() != null) {
				// 2.获取输入法管理器
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 3.调用hideSoftInputFromWindow方法隐藏软键盘
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			if (v.getId() == R.id.btn_next) {
				// The city text picks the flow: this branch takes the amount typed by the user,
				// the else branch asks the server for the amount.
				if (mTvCity.getText().toString().equals(getResources().getString(R.string.text_shanghai))) {
					if ("".equals(mTvCity.getText().toString()) || "".equals(mTvType.getText().toString()) || "".equals(mTvUnit.getText().toString())) {
						Toast.makeText(PublicUtilityPayActivity.this, getResources().getString(R.string.msg_error_public_utility_info_is_null), Toast.LENGTH_SHORT).show();
					} else {
						if (mEtCode.getText().toString().equals("")) {
							Toast.makeText(PublicUtilityPayActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_bill_code)), Toast.LENGTH_SHORT).show();
						} else {
							// The amount may have no dot or have one or two digits after it.
							// Example: "12.5" has length 4 and its dot at 2 = 4-2, so it passes;
							// "12.345" has its dot at 2, which is neither 4 nor 3, so it is
							// rejected with the empty-amount hint.
							int i = mEtMoney.getText().toString().indexOf(".");
							if (mEtMoney.getText().toString().equals("")) {
								Toast.makeText(PublicUtilityPayActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_bill_amount)), Toast.LENGTH_SHORT).show();
							} else {
								if (i == -1 || i == mEtMoney.getText().toString().length() - 2 || i == mEtMoney.getText().toString().length() - 3) {

									// The field is rewritten in formatted form and then read back,
									// so the transaction amount is the formatted text.
									mEtMoney.setText(MoneyEncoder.EncodeFormat(mEtMoney.getText().toString()));

									payInfo.setDoAction("SubmitOrder");
									payInfo.setProductType(mTvType.getText().toString());
									payInfo.setTransactAmount(mEtMoney.getText().toString());
									// 公用事业缴费商户号
									payInfo.setMerchantId("0001000004");
									// 公用事业缴费产品号
									if (mTvUnit.getText().toString().indexOf("自来水") != -1) {
										// The first unit substring that matches decides the
										// product id; if none matches, productId keeps whatever
										// payInfo already held.
										payInfo.setProductId("0000040001");
									} else if (mTvUnit.getText().toString().indexOf("电力") != -1) {
										payInfo.setProductId("0000040002");
									} else if (mTvUnit.getText().toString().indexOf("电信") != -1) {
										payInfo.setProductId("0000040003");
									} else if (mTvUnit.getText().toString().indexOf("联通") != -1) {
										payInfo.setProductId("0000040004");
									} else if (mTvUnit.getText().toString().indexOf("燃气") != -1) {
										payInfo.setProductId("0000040005");
									} else if (mTvUnit.getText().toString().indexOf("移动") != -1) {
										payInfo.setProductId("0000040006");
									}
									payInfo.setOrderDesc(mEtCode.getText().toString());
									// The unit name goes in the remark; handleResult's path puts
									// the bill detail there instead.
									payInfo.setOrderRemark(mTvUnit.getText().toString());

									Intent intent = new Intent();
									intent.setClass(PublicUtilityPayActivity.this, CommonPayMethodActivity.class);
									intent.putExtra("payInfo", payInfo);
									startActivityForResult(intent, 0);
								} else {
									Toast.makeText(PublicUtilityPayActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_bill_amount)), Toast.LENGTH_SHORT).show();
								}
							}
						}

					}
				} else {
					if ("".equals(mTvCity.getText().toString()) || "".equals(mTvType.getText().toString()) || "".equals(mTvUnit.getText().toString())) {
						Toast.makeText(PublicUtilityPayActivity.this, getResources().getString(R.string.msg_error_public_utility_info_is_null), Toast.LENGTH_SHORT).show();
					} else {
						if (mEtCode.getText().toString().equals("")) {
							Toast.makeText(PublicUtilityPayActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_bill_code)), Toast.LENGTH_SHORT).show();
						} else {
							// The query path fills payInfo now, and handleResult later reuses it,
							// replacing the action with SubmitOrder.
							payInfo.setDoAction("QueryPublicUtilities");
							payInfo.setOrderDesc(mEtCode.getText().toString());
							// The remark code and product id come from the pair of type and unit;
							// a pair not listed leaves both fields at their earlier values.
							if (mTvType.getText().toString().equals("手机后付费")) {
								if ("沈阳移动".equals(mTvUnit.getText().toString())) {
									payInfo.setOrderRemark("0002");
									payInfo.setProductId("0000040010");
								} else if ("沈阳电信".equals(mTvUnit.getText().toString())) {
									payInfo.setOrderRemark("0003");
									payInfo.setProductId("0000040011");
								} else if ("沈阳联通".equals(mTvUnit.getText().toString())) {
									payInfo.setOrderRemark("0004");
									payInfo.setProductId("0000040012");
								}
							} else if (mTvType.getText().toString().equals("固话")) {
								if ("沈阳联通".equals(mTvUnit.getText().toString())) {
									payInfo.setOrderRemark("0005");
									payInfo.setProductId("0000040015");
								} else if ("沈阳移动".equals(mTvUnit.getText().toString())) {
									payInfo.setOrderRemark("0006");
									payInfo.setProductId("0000040013");
								} else if ("沈阳电信".equals(mTvUnit.getText().toString())) {
									payInfo.setOrderRemark("0008");
									payInfo.setProductId("0000040014");
								}
							} else if (mTvType.getText().toString().equals("燃气费")) {
								payInfo.setOrderRemark("0021");
								payInfo.setProductId("0000040009");
							} else if (mTvType.getText().toString().equals("电费")) {
								payInfo.setOrderRemark("0023");
								payInfo.setProductId("0000040008");
							} else if (mTvType.getText().toString().equals("水费")) {
								payInfo.setOrderRemark("0024");
								payInfo.setProductId("0000040007");
							}

							// orderContent reads the remark chosen just above, so these calls must
							// follow the type and unit branches.
							AddHashMap("mobileNo", payInfo.getPhoneNum());
							AddHashMap("orderNo", mEtCode.getText().toString());
							AddHashMap("orderContent", payInfo.getOrderRemark());

							// The wait message is shown while the query runs; the bill detail that
							// comes back is what handleResult parses.
							startAction(getResources().getString(R.string.msg_wait_to_query), false);

						}
					}
				}
			} else if (v.getId() == R.id.llsub01) {
				// Request code 1; the picker's city, type and unit come back through the
				// blank-barcode branch of onActivityResult.
				Intent intent = new Intent(PublicUtilityPayActivity.this, PublicUtilityItemActivity.class);
				startActivityForResult(intent, 1);
			} else if (v.getId() == R.id.btn_scan) {
				Intent intent = new Intent(PublicUtilityPayActivity.this, ScanActivity.class);
				// The type extra tells the scanner it was opened for a utility bill; the scanned
				// code returns as the barcode extra.
				intent.putExtra("type", "PublicUtility");
				startActivityForResult(intent, 2);
			}
		}
	}

}
