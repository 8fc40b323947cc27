/*
 * Lists the user's bound bank cards of one kind, given by the "bindType" extra, builds a row for
 * each card from a JSON response, and lets the user add, choose or delete a card. The first list
 * comes from the "bankInfo" extra; later lists come from "GetBankCardList2" queries sent by
 * onRestart and handleResult through the base activity's network calls. A long press sends
 * "BankCardUnBind"; any response that is not a list query triggers a new list query, and the
 * "delete" flag makes the next list response show a success toast. bindType picks the title, the
 * notice and the screen a tapped card opens, and "05" is queried as "02".
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

public class RecvBankListActivity extends BaseActivity {
	private Button btn_add;
	private ArrayList<BankInfo> bankInfoList= new ArrayList<BankInfo>();
	private LinearLayout container;
	private EpaymentXMLData mEXMLData;
	private String bindType;
	/**
	 * Running total of capre.getBankCount() over every setBankUI call; the "no record" toast
	 * appears only while the total is zero.
	 */
	private int bankNum= 0;
	private ButtonOnLongClickListener long_listener_btn= null;
	/**
	 * Row index of the last long-pressed card, read later by the delete dialog's confirm button.
	 */
	private int tag= 0;
	private String flag= "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that ends with result code 128 makes this screen end with the same code,
		// passing it further back.
		if (resultCode == 128) {
			this.setResult(128);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_manage);
		initNetwork();
		long_listener_btn= new ButtonOnLongClickListener();
		
		btn_add= (Button) findViewById(R.id.btn_add);
		// 添加新账户
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "04" opens credit card binding; every other type opens the bank detail form with
				// the name and amount extras passed through.
				if (bindType.equals("04")) {
					Intent it= new Intent(RecvBankListActivity.this,
							CreditCardBindActivity.class);
					startActivityForResult(it, 0);
				} else {
					Intent it= new Intent(RecvBankListActivity.this,
							BankDetailActivity.class);
					it.putExtra("bindType", bindType);
					it.putExtra("realName", getIntent().getStringExtra("realName"));
					it.putExtra("cashAmt", getIntent().getStringExtra("cashAmt"));
					startActivityForResult(it, 0);
				}
			}
		});
		
		container= (LinearLayout) findViewById(R.id.llsub01);
		String bankInfos= getIntent().getStringExtra("bankInfo");
		bindType= getIntent().getStringExtra("bindType");
		LogUtil.printInfo(bankInfos);
		// Without the extra, no rows are built until a query response arrives.
		if (bankInfos != null) {
			setBankUI(bankInfos);
		}
		if(bindType.equals("04")) {
			// 添加新账号
			btn_add.setText(R.string.button_credit_card);
			// 您所绑定的信用卡
			initTitle(R.string.title_credit_card_list);
	        /** 文字说明功能代码 */
	        initNotice(Constants.INTRO_CODE_CREDITCARD);
		}else if(bindType.equals("02")){
			btn_add.setText(R.string.button_transfer);
			// 已登记收款账户
			initTitle(R.string.title_recv_account);
	        /** 文字说明功能代码 */
	        initNotice(Constants.INTRO_CODE_TRANSFER);
		}else if(bindType.equals("03")){
			btn_add.setText(R.string.button_pay_loan);
			// 还款账户
			initTitle(R.string.title_pay_loan_account);
	        /** 文字说明功能代码 */
	        initNotice(Constants.INTRO_CODE_LOADREPAY);
		}else if(bindType.equals("05")){
			btn_add.setText(R.string.button_transfer);
			// 高额转账
			initTitle(R.string.hint_high_transfer);
	        /** 文字说明功能代码 */
	        initNotice(Constants.INTRO_HIGH_CODE_TRANSFER);
		}else {
			btn_add.setText(R.string.button_btc);
			// 商户提现
			initTitle(R.string.title_business_to_cash);
	        /** 文字说明功能代码 */
	        initNotice(Constants.INTRO_CODE_BTC);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		// Coming back to this screen sends a fresh list query, so cards added or removed in child
		// screens show up.
		payInfo.setDoAction("GetBankCardList2");
		payInfo.setCardIdx("00");
		payInfo.setCardNum("05");
		payInfo.setCardType(bindType);
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		// Type "05" is sent to the server as "02", while payInfo keeps "05".
		if(bindType.equals("05")) {
			AddHashMap("bindType","02");
		}else {
			AddHashMap("bindType", bindType);
		}
		AddHashMap("cardIdx", "00");
		AddHashMap("cardNum", "05");
		isRunning= false;
		startAction(getResources().getString(R.string.msg_wait_to_query), false);
		super.onRestart();
	}
	
	class ButtonOnLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// setBankUI stores the row index as an Integer tag on the account text, which is the
			// view that gets this listener.
			tag= (Integer) v.getTag();
			
			new AlertDialog.Builder(RecvBankListActivity.this)
					.setTitle(R.string.hint_info)
					.setMessage(R.string.hint_delete)
					.setNegativeButton(R.string.button_cancel, null)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The list may have been rebuilt between the long press and
									// the confirmation, so an index beyond it sends nothing.
									if (tag >= 0 && tag < bankInfoList.size()) {
										flag= "delete";
										payInfo.setDoAction("BankCardUnBind");
										payInfo.setCardIdx(bankInfoList.get(tag).getCardIdx());
										AddHashMap("mobileNo",payInfo.getPhoneNum());
										AddHashMap("cardIdx", bankInfoList.get(tag).getCardIdx());				
										startAction(getResources().getString(R.string.msg_wait_to_delete), false);										
									}
								}
							}).show();
			return true;
		}

	}
	
	private void setBankUI(String resultStr) {
		// Old rows are removed and the container is hidden first; a parse failure returns here and
		// leaves the list empty and hidden.
		container.removeAllViews();
		container.setVisibility(View.GONE);
		if (bankInfoList != null)
			bankInfoList.clear();
		BankQueryResponseMessage capre= new BankQueryResponseMessage();
		try {
			capre.parseResponse(resultStr);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		// The container becomes visible only when the parsed list is not null.
		bankNum += capre.getBankCount();
		if (bankNum == 0) {
			showToastInfo(this, getResources().getString(R.string.msg_error_no_transaction_record), Toast.LENGTH_SHORT);
		} else {
			if (capre.getBankInfoList() != null) {
				container.setVisibility(View.VISIBLE);
				bankInfoList.addAll(capre.getBankInfoList());
				if (bankInfoList!= null && bankInfoList.size()> 0) {
					for (int i= 0; i < bankInfoList.size(); i++) {
						BankInfo banks= bankInfoList.get(i);
						View banksView= getLayoutInflater().inflate(
								R.layout.list_item_bank, null);
						ImageView img_bank= (ImageView) banksView
								.findViewById(R.id.img_bank);
						if (!StringUtils.isBlank(banks.getBankId())) {
							// The icon is looked up by name "bank_" plus the bank id;
							// getIdentifier returns 0 when no such drawable exists, so bank_000 is
							// used instead. Rows with a blank id keep the layout's image.
							int id= getResources().getIdentifier("bank_" + banks.getBankId(), "drawable", getPackageName());
							if (id == 0) {
								id= getResources().getIdentifier("bank_000", "drawable", getPackageName());
							}
							img_bank.setImageResource(id);
						}
						// Each view in the row is tagged with the card's index, which the click
						// and long-click handlers use to find the BankInfo.
						img_bank.setTag(i);
						ImageView img_arrow= (ImageView) banksView.findViewById(R.id.img_arrow);
						img_arrow.setTag(i);
						TextView tv_bankAccount= (TextView) banksView.findViewById(R.id.tv_bank_account);
						tv_bankAccount.setTag(i);
						String accountNo= banks.getAccountNo();
						// 卡号只显示前6位和后2位，中间用*代替
						if (accountNo.length() > 8) {
							int num = (accountNo.length() - 8);
							accountNo= accountNo.substring(0, 6);
							for (int j = 0; j<num; j++) {
								accountNo = (accountNo + "*");
							}
							accountNo += banks.getAccountNo().substring(banks.getAccountNo().length()-2, banks.getAccountNo().length());
						}
						tv_bankAccount.setText(banks.getBankName() + "\n"
								+ accountNo + " " + banks.getRealName());
						tv_bankAccount.setOnLongClickListener(long_listener_btn);
						tv_bankAccount.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent it;
								// The launching intent is reused as the result so the chosen card
								// goes back under "bank".
								it= getIntent();
								it.putExtra("bank", (Serializable) bankInfoList.get((Integer) v.getTag()));
								// A screen that asked for an account (startActivityForResult) takes it back.
								if (getCallingActivity() != null) {
									setResult(RESULT_OK, it);
									finish();
								} else if (bindType.equals("04")) {
									it= new Intent(RecvBankListActivity.this,
											CreditCardRepayActivity.class);
									it.putExtra("bank", (Serializable) bankInfoList.get((Integer) v.getTag()));
									startActivityForResult(it, 0);
								} else if (bindType.equals("03")) {
									it= new Intent(RecvBankListActivity.this,
											LoanRepaymentActivity.class);
									it.putExtra("bank", (Serializable) bankInfoList.get((Integer) v.getTag()));
									startActivityForResult(it, 0);
								} else if (bindType.equals("02")|| bindType.equals("05")) {
									it= new Intent(RecvBankListActivity.this,
											TransferAmountActivity.class);
									it.putExtra("bindType", bindType);
									it.putExtra("bank", (Serializable) bankInfoList.get((Integer) v.getTag()));
									startActivityForResult(it, 0);
								} else {
									it= new Intent(RecvBankListActivity.this,
											BusinessToCashActivity.class);
									it.putExtra("realName", getIntent().getStringExtra("realName"));
									it.putExtra("cashAmt", getIntent().getStringExtra("cashAmt"));
									it.putExtra("bank", (Serializable) bankInfoList.get((Integer) v.getTag()));
									startActivityForResult(it, 0);
								}
							}
						});
						container.addView(banksView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}
			}
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Keeps the response on the field before deciding which request it answers.
		mEXMLData= xmlData;
		if ("GetBankCardList2".equals(payInfo.getDoAction())) {
			// Set only by the delete dialog, so the toast appears once, on the list that follows
			// an unbind.
			if ("delete".equals(flag)) {
				flag= "";
				showToastInfo(this, getString(R.string.msg_success_delete), Toast.LENGTH_SHORT);
			}
			setBankUI(xmlData.getJSONData());
			isRunning= false;
		}else {
			// Any other response, such as the unbind result, leads to a fresh list query with the
			// same parameters that onRestart uses.
			payInfo.setDoAction("GetBankCardList2");
			payInfo.setCardIdx("00");
			payInfo.setCardNum("05");
			payInfo.setCardType(bindType);
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			if(bindType.equals("05")) {
				AddHashMap("bindType","02");
			}else {
				AddHashMap("bindType", bindType);
			}
			AddHashMap("cardIdx", "00");
			AddHashMap("cardNum", "05");
			isRunning= false;
			startAction(getResources().getString(R.string.msg_wait_to_query), false);
		}
	}

}
