/*
 * Collects a public-utility bill number, and for some item types an amount, then queries the bill
 * and opens the bill-detail screen. onCreate reads the item passed in the "detailbean" extra and
 * lays out the form by its input type. The button listener checks the input, fills the inherited
 * request map and calls startAction. The reply comes back through handleResult, which opens the
 * detail activity with the first returned user record. onActivityResult handles both scanner
 * results and results that carry city, type and unit extras, and passes result code 128 up by
 * finishing with the same code.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.PublicFeeItemDetailbean;
import com.vallanor.impay.data.PublicFeeUserDetailbean;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.protocol.PublicFeeInfoRespone;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.simple.parser.ParseException;

/**
 * 功能：输入公用事业缴费信息界面
 */
public class PublicUtilityPayInfoActivity extends BaseActivity {
	private EditText mEtCode;

	private EditText mEtMoney;

	private Button mBtnNext;

	private Button mBtnScan;

	private TextView mTvCity;

	private TextView mTvType;

	private TextView mTvUnit;

	private TextView mTvAgreeBtn;

	private LinearLayout mLlItem;

	private RelativeLayout mL2Item;

	private RelativeLayout mRelativeLayoutAgree;

	private ButtonOnClickListener listener_btn = null;

	private PublicFeeItemDetailbean detailbean;

	private ArrayList<PublicFeeUserDetailbean> list;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null) {
				// A blank barcode extra means the result carries city, type and unit instead of a
				// scan, so the three labels are refreshed from it.
				if (StringUtil.isBlank(data.getStringExtra("barcode"))) {
					mTvCity.setText(data.getStringExtra("city"));
					mTvType.setText(data.getStringExtra("type"));
					mTvUnit.setText(data.getStringExtra("unit"));
					// The amount field is hidden only when the city label equals this one name;
					// any other city shows it again, so the field follows the latest returned
					// city.
					if (mTvCity.getText().toString().equals("沈阳")) {
						mEtMoney.setVisibility(View.GONE);
					} else {
						mEtMoney.setVisibility(View.VISIBLE);
					}
				} else {
					// A barcode of "-1" marks a scan that found nothing; any other non-blank value
					// goes into the bill-number field as it is.
					if ("-1".equals(data.getStringExtra("barcode"))) {
						Toast.makeText(PublicUtilityPayInfoActivity.this, getResources().getString(R.string.msg_error_scan_nothing),
								Toast.LENGTH_SHORT).show();
					} else {
						mEtCode.setText(data.getStringExtra("barcode"));
					}
				}
			}
		} else if (resultCode == 128) {
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.public_utility_pay);
		// The keyboard starts hidden; the click listener also hides it before each action.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initTitle(R.string.title_pay_bill);
		initNetwork();
		initNotice(Constants.INTRO_CODE_PUBLIPAY);
		listener_btn = new ButtonOnClickListener();
		// The item must arrive in the "detailbean" extra: it is used below without a null check,
		// and its company id is later sent with the query.
		detailbean = (PublicFeeItemDetailbean) getIntent().getSerializableExtra("detailbean");
		mL2Item = (RelativeLayout) findViewById(R.id.rlsub02);
		mL2Item.setOnClickListener(listener_btn);
		mEtMoney = (EditText) findViewById(R.id.et_money);
		mTvCity = (TextView) findViewById(R.id.tv_param01_content);
		mTvType = (TextView) findViewById(R.id.tv_param02_content);
		mTvUnit = (TextView) findViewById(R.id.tv_param03_content);
		mBtnScan = (Button) findViewById(R.id.btn_scan);
		mEtCode = (EditText) findViewById(R.id.et_code);
		mTvAgreeBtn = (TextView) findViewById(R.id.tv_agree_btn);
		mRelativeLayoutAgree = (RelativeLayout) findViewById(R.id.rl_agree);
		mTvCity.setText(detailbean.getCity());
		mTvType.setText(detailbean.getItemName());
		mTvUnit.setText(detailbean.getCorporation());
		mTvAgreeBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTvAgreeBtn.setText("《缴费服务协议》");
		// Input type "1" shows the extra row and leaves the other fields as the layout has them;
		// any other type shows the amount and bill-number fields, hides the scan button, and makes
		// the amount required on submit.
		if (detailbean.getInputType().equals("1")) {
			mL2Item.setVisibility(View.VISIBLE);
		} else {
			mEtMoney.setVisibility(View.VISIBLE);
			mBtnScan.setVisibility(View.GONE);
			mEtCode.setVisibility(View.VISIBLE);
			mEtCode.setHint(R.string.text_pub_hint);
		}
		mRelativeLayoutAgree.setVisibility(View.VISIBLE);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(listener_btn);
		mBtnScan.setOnClickListener(listener_btn);
	}

	@Override
	protected void onDestroy() {
		clear();
		listener_btn = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with RESULT_OK instead of the default cancel result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		LogUtil.printInfo(xmlData.getTransSet());
		String detail = xmlData.getTransSet();
		// The list starts empty, so when parsing throws, the check below stops quietly instead of
		// failing on null.
		list = new ArrayList<PublicFeeUserDetailbean>();
		PublicFeeInfoRespone res = new PublicFeeInfoRespone();
		try {
			res.parseResponse(detail);
			list = res.getList();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// No records, or a parse failure, leaves the user on this screen with no message.
		if (list == null || list.isEmpty()) {
			return;
		}
		Intent intent = new Intent(getApplicationContext(), PublicUtilityPayDetailActivity.class);
		// Only the first record is passed on; with request code 0, a 128 result from the detail
		// screen also closes this one through onActivityResult.
		intent.putExtra("userDetailbean", list.get(0));
		startActivityForResult(intent, 0);
	}

	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm;
			// peekDecorView returns null before the window's view exists, and the token is null
			// when the view is detached; both checks guard the keyboard call.
			View view = getWindow().peekDecorView();
			if (view != null) {
				if (view.getWindowToken() != null) {
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			if (v.getId() == R.id.btn_next) { // 下一步
				if (mEtCode.getText().toString().equals("")) {
					Toast.makeText(
							PublicUtilityPayInfoActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(
									R.string.hint_bill_code)), Toast.LENGTH_SHORT).show();
				} else {
					// This is the index of the first dot, or -1 if there is none. The check below
					// accepts no dot, or a dot two or three places from the end. So "12.5" (dot at
					// 2, length 4) and "12.50" pass, while "12.345" and "12." are rejected with
					// the empty-amount message.
					int index = mEtMoney.getText().toString().indexOf(".");
					if (!detailbean.getInputType().equals("1")) {
						if (mEtMoney.getText().toString().equals("")) {
							Toast.makeText(
									PublicUtilityPayInfoActivity.this,
									MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(
											R.string.hint_bill_amount)), Toast.LENGTH_SHORT).show();
							return;
						} else {
							// at most two decimal places
							if (index == -1
									|| index == mEtMoney.getText().toString().length() - 2 || index == mEtMoney.getText().toString().length() - 3) {
								// A valid amount is rewritten in place through
								// MoneyEncoder.EncodeFormat before the query starts.
								mEtMoney.setText(MoneyEncoder.EncodeFormat(mEtMoney.getText().toString()));
							} else {
								Toast.makeText(
										PublicUtilityPayInfoActivity.this,
										MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(
												R.string.hint_bill_amount)), Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					// The request is built in the inherited payInfo and AddHashMap state: the bill
					// number comes from the field and the company id from the item passed in. The
					// reply arrives in handleResult.
					payInfo.setDoAction("QueryPublicUtilities");
					AddHashMap("uuid", "");
					AddHashMap("billKey", mEtCode.getText().toString());
					AddHashMap("companyId", detailbean.getCompanyId());
					AddHashMap("fieldSet", "");
					startAction(getResources().getString(R.string.msg_wait_to_query), false);
				}
			} else if (v.getId() == R.id.btn_scan) {
				Intent intent = new Intent(PublicUtilityPayInfoActivity.this, ScanActivity.class);
				intent.putExtra("type", "PublicUtility");
				// Request code 2 is not checked in onActivityResult; scan results are told apart
				// by their non-blank barcode extra.
				startActivityForResult(intent, 2);
			}
		}
	}
}
