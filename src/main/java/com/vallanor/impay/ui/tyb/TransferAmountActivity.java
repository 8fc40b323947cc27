/*
 * Lets the user choose a receiving bank card, enter a transfer amount and pass an order on to
 * CommonPayMethodActivity. The card comes from the "bank" extra, or from a round trip: a
 * GetBankCardList request whose reply reaches handleResult, which opens RecvBankListActivity,
 * whose "bank" result lands in onActivityResult. The bindType extra decides which layout rows are
 * hidden and which product, merchant and product ids go into the inherited payInfo. A result code
 * of 128 from a child screen is passed upward and closes this screen as well.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class TransferAmountActivity extends BaseActivity {

	/** 收款人姓名, 收款银行, 收款城市, 收款账号 */
	private TextView tv_realName, tv_bankName, tv_bankProvinceCity,
			tv_bankAccount;
	/** 转账金额 */
	private EditText et_btcAmount;
	private TextView tv_fast, tv_common, tv_type_fast, tv_type_common;
	/**
	 * Container that is hidden whenever bindType is "05", "06" or "07".
	 */
	private LinearLayout linearLayout01;
	/** 快速转账，普通转账 */
	private RadioButton rdbtn_fast, rdbtn_common, rdbtn_type_fast,
			rdbtn_type_common;
	/** 下一步按钮 */
	private Button btn_next;
	/** 按钮监听器 */
	private ButtonOnClickListener listener_btn = null;

	/** 所选收款银行卡信息 */
	private BankInfo bank = null;
	/** 账户类型 */
	private String bindType = "";
	/** 所选的账户名称 */
	private String cardName = "";
	/** 所选账户银行账号 */
	private String cardNum = "";

	

	/** 按钮点击事件 */
	class ButtonOnClickListener implements View.OnClickListener {
		/**
		 * Branches on the clicked view's id; ids not named here do nothing.
		 */
		@Override
		public void onClick(View v) {
			// 收款银行信息点击
			if (v.getId() == R.id.tv_bankName
					|| v.getId() == R.id.tv_bankCity
					|| v.getId() == R.id.tv_bankAccount) {
				// Only fills the request and starts it; the reply arrives asynchronously in
				// handleResult rather than here.
				payInfo.setDoAction("GetBankCardList");
				payInfo.setCardType("02");
				payInfo.setCardIdx("00");
				payInfo.setCardNum("20");
				startAction(
						getResources().getString(R.string.msg_wait_to_query),
						false);
			}
			// 下一步按钮
			else if (v.getId() == R.id.btn_next) {
				// Keep this check order: the parse below only runs once an empty amount, one
				// starting with "." or one without digits has been rejected.
				if (bank == null) {
					showToastInfo(TransferAmountActivity.this, getResources()
							.getString(
									R.string.hint_please_choose_bank_info_first),
							Toast.LENGTH_SHORT);
				} else if (et_btcAmount.getText().toString().length() == 0) {
					showToastInfo(TransferAmountActivity.this, MessageFormat
							.format(getResources().getString(
									R.string.hint_sth_is_null), getResources()
									.getString(R.string.hint_transfer_amount)),
							Toast.LENGTH_SHORT);
				} else if (et_btcAmount.getText().toString().startsWith(".") || !et_btcAmount.getText().toString().matches(".*\\d.*")) {
					showToastInfo(TransferAmountActivity.this, getResources()
							.getString(R.string.hint_btc_ok_amount),
							Toast.LENGTH_SHORT);
				} else if (Double.parseDouble(et_btcAmount.getText().toString()
						.replace("￥", "").replace(",", "")) - 200000 > 0) {
					// The test is strictly greater, so exactly 200000 passes; "250,000" parses to
					// 250000, 250000 - 200000 = 50000 > 0, so the limit toast shows.
					showToastInfo(TransferAmountActivity.this, getResources()
							.getString(R.string.pay_amount_limit_over),
							Toast.LENGTH_SHORT);
				} else {
					// The field is rewritten with the formatted amount first, so the transact
					// amount read below is the formatted text, not what was typed.
					et_btcAmount.setText(MoneyEncoder.EncodeFormat(et_btcAmount
							.getText().toString()));
					payInfo.setDoAction("SubmitOrder");

					// A null, empty or unknown bindType falls through to the last branch, the only
					// one that reads the fast/common radio choice.
					if ("07".equals(bindType)) {
						payInfo.setProductType("极速转账");
						payInfo.setTransactAmount(et_btcAmount.getText()
								.toString());
						payInfo.setMerchantId("0003000008");
						payInfo.setProductId("0000000000");
					} else if ("06".equals(bindType)) {
						payInfo.setProductType("ATM转账");
						payInfo.setTransactAmount(et_btcAmount.getText()
								.toString());
						payInfo.setMerchantId("0007000002");
						payInfo.setProductId("0000000000");
					} else if ("05".equals(bindType)) {
						payInfo.setProductType("极速转账");
						payInfo.setTransactAmount(et_btcAmount.getText()
								.toString());
						payInfo.setMerchantId("0002000005");
						payInfo.setProductId("0000000002");
					} else {
						payInfo.setProductType("转账还款");
						payInfo.setTransactAmount(et_btcAmount.getText()
								.toString());
						payInfo.setMerchantId("0002000003");
						if (rdbtn_fast.isChecked()) {
							payInfo.setProductId("0000000001");
						} else {
							payInfo.setProductId("0000000000");
						}
					}

					// The remark is comma-joined with one empty field after the branch id, for
					// example "name,city,bank,branch,,cardNum,cardName"; a null cardNum or
					// cardName is concatenated as the text "null".
					payInfo.setOrderDesc(bank.getAccountNo());
					payInfo.setOrderRemark(bank.getRealName() + ","
							+ bank.getBankCityId() + "," + bank.getBankId()
							+ "," + bank.getBankBranchId() + "," + ","
							+ cardNum + "," + cardName);
					Intent intent = new Intent();
					intent.setClass(TransferAmountActivity.this,
							CommonPayMethodActivity.class);
					intent.putExtra("payInfo", payInfo);
					// The same request code 0 is used for the card list, so onActivityResult tells
					// results apart only by result code and data.
					startActivityForResult(intent, 0);
				}
			}
			// 快速转账
			else if (v.getId() == R.id.tv_fast
					|| v.getId() == R.id.rdbtn_fast) {
				// 选择快速转账
				rdbtn_fast.setChecked(true);
				// The two radio buttons are not grouped here, so each click sets both to keep
				// exactly one checked.
				rdbtn_common.setChecked(false);
			}
			// 普通转账
			else if (v.getId() == R.id.tv_common
					|| v.getId() == R.id.rdbtn_common) {
				// 选择普通转账
				rdbtn_fast.setChecked(false);
				rdbtn_common.setChecked(true);
			}
		}
	}

	/** Activity返回 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK carrying data is treated as a card pick and needs a "bank" extra, since
		// its fields are read straight away.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				bank = (BankInfo) data.getSerializableExtra("bank");
				tv_bankName.setText(MessageFormat.format(getResources()
						.getString(R.string.text_param1), bank.getBankName()));
				tv_bankProvinceCity.setText(MessageFormat.format(getResources()
						.getString(R.string.text_param2),
						bank.getBankProvince(), bank.getBankCity()));
				// After a pick only getLastNo is shown, while onCreate shows the full
				// getAccountNo.
				tv_bankAccount.setText(MessageFormat.format(getResources()
						.getString(R.string.text_param1), bank.getLastNo()));
			}

		}
		else if (resultCode == 128) {
			// Forwarding 128 and finishing lets a deeper screen close this one and its caller in
			// turn.
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_amount);
		this.initTitle(R.string.title_transfer_amount);
		// Set up before any click can call startAction.
		initNetwork();
		listener_btn = new ButtonOnClickListener();

		tv_realName = (TextView) findViewById(R.id.tv_name);
		tv_realName.setText(MessageFormat.format(getResources().getString(
				R.string.text_param1), ""));
		tv_bankName = (TextView) findViewById(R.id.tv_bankName);
		tv_bankName.setText(MessageFormat.format(getResources().getString(
				R.string.text_param1), ""));
		tv_bankProvinceCity = (TextView) findViewById(R.id.tv_bankCity);
		tv_bankProvinceCity.setText(MessageFormat.format(getResources()
				.getString(R.string.text_param2), "", ""));
		tv_bankAccount = (TextView) findViewById(R.id.tv_bankAccount);
		tv_bankAccount.setText(MessageFormat.format(getResources().getString(
				R.string.text_param1), ""));
		et_btcAmount = (EditText) findViewById(R.id.et_amount);
		linearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(listener_btn);
		tv_fast = (TextView) findViewById(R.id.tv_fast);
		tv_common = (TextView) findViewById(R.id.tv_common);
		tv_fast.setOnClickListener(listener_btn);
		tv_common.setOnClickListener(listener_btn);
		tv_type_fast = (TextView) findViewById(R.id.tv_fast);
		tv_type_common = (TextView) findViewById(R.id.tv_common);
		tv_type_fast.setOnClickListener(listener_btn);
		tv_type_common.setOnClickListener(listener_btn);
		rdbtn_fast = (RadioButton) findViewById(R.id.rdbtn_fast);
		rdbtn_fast.setChecked(false);
		rdbtn_fast.setOnClickListener(listener_btn);
		rdbtn_common = (RadioButton) findViewById(R.id.rdbtn_common);
		// Common transfer is the default choice.
		rdbtn_common.setChecked(true);
		rdbtn_common.setOnClickListener(listener_btn);
		rdbtn_type_fast = (RadioButton) findViewById(R.id.rdbtn_fast);
		rdbtn_type_fast.setChecked(false);
		rdbtn_type_fast.setOnClickListener(listener_btn);
		rdbtn_type_common = (RadioButton) findViewById(R.id.rdbtn_common);
		rdbtn_type_common.setChecked(true);
		rdbtn_type_common.setOnClickListener(listener_btn);

		// Missing extras leave bindType, cardName and cardNum null, which is why the bindType
		// checks below test for null.
		try {
			bank = (BankInfo) getIntent().getSerializableExtra("bank");
			bindType = getIntent().getStringExtra("bindType");
			cardName = getIntent().getStringExtra("cardName");
			cardNum = getIntent().getStringExtra("cardNum");
		} catch (Exception e) {
		}
		// "07" hides two relative layouts and two separators as well as the container; "06" also
		// hides relativeLayout4 and view3; "05" hides only the container and the first two rows.
		if (bindType != null && !bindType.equals("")&& bindType.equals("07")) {
			linearLayout01.setVisibility(View.GONE);
			findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
			findViewById(R.id.view1).setVisibility(View.GONE);
			findViewById(R.id.view2).setVisibility(View.GONE);
		} else if (bindType != null && !bindType.equals("")&& bindType.equals("06")){
			linearLayout01.setVisibility(View.GONE);
			findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout4).setVisibility(View.GONE);
			findViewById(R.id.view3).setVisibility(View.GONE);
			findViewById(R.id.view1).setVisibility(View.GONE);
			findViewById(R.id.view2).setVisibility(View.GONE);
		}else if (bindType != null && !bindType.equals("")&& bindType.equals("05")){
			linearLayout01.setVisibility(View.GONE);
			findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
		} else {
			// Any other bindType shows both rows, which hold the fast/common radio choice used at
			// submit time.
			findViewById(R.id.relativeLayout1).setVisibility(View.VISIBLE);
			findViewById(R.id.relativeLayout2).setVisibility(View.VISIBLE);
		}

		// With no "bank" extra the fields keep the blank text set above until the user picks a
		// card.
		if (bank != null) {
			tv_realName.setText(MessageFormat.format(
					getResources().getString(R.string.text_param1),
					bank.getRealName()));
			tv_bankName.setText(MessageFormat.format(
					getResources().getString(R.string.text_param1),
					bank.getBankName()));
			tv_bankProvinceCity.setText(MessageFormat.format(
					getResources().getString(R.string.text_param2),
					bank.getBankProvince(), bank.getBankCity()));
			tv_bankAccount.setText(MessageFormat.format(
					getResources().getString(R.string.text_param1),
					bank.getAccountNo()));
		}
	}

	@Override
	protected void onDestroy() {
		clear();
		listener_btn = null;
		super.onDestroy();
	}

	@Override
	protected void handleResult(final EpaymentXMLData xmlData) {
		// The card list from the reply goes to RecvBankListActivity together with a fixed bindType
		// of "02", the same value as the card type requested on the bank click.
		Intent it = new Intent(TransferAmountActivity.this,
				RecvBankListActivity.class);
		it.putExtra("bankInfo", xmlData.getCardInfoList());
		it.putExtra("bindType", "02");
		startActivityForResult(it, 0);
	}
}
