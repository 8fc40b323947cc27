/*
 * Shows the card chosen on the previous screen, asks the server which repayment modes that card
 * supports, then builds a repayment order from the entered amount and chosen mode. onCreate reads
 * a CreditCardInfo ("creditcard") or, failing that, a BankInfo ("bank") extra, fills the inherited
 * payInfo and request parameters, and starts a "QueryCreditInfo" action. handleResult maps the
 * response code and pay mode to the visible mode rows, error dialogs or a login prompt. The inner
 * listener keeps isOnline and isOffline opposite. On the next button it checks the amount and
 * launches CommonPayMethodActivity with a "RequestOrder" payInfo. Result 128 from any child is
 * passed up to the caller.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

public class CreditCardRepayActivity extends BaseActivity {
	
	private TextView mTvName;//姓名
	private TextView mTvCardId;//卡号
	private TextView mTvOnline;//是否已设置线上还款
	private TextView mTvOffline;//是否已设置线下还款
	private EditText mEtMoney;//还款金额
	private Button mBtnNext;//按钮
	private Button mBtnOnline;//线上还款按钮
	private Button mBtnOffline;//线下还款按钮
	private RelativeLayout mRlOnline;
	private RelativeLayout mRlOffline;
	
	/**
	 * Exactly one of these two flags must be true when an order is built; the next button rejects
	 * both-true and both-false. Online is the default until the server's pay mode changes it.
	 */
	private boolean isOnline=true;//是否线上还款
	private boolean isOffline=false;//是否线下还款
	
	private ButtonOnClickListener	listener_btn=null;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding 128 and finishing lets a result from a later screen close this one as well as
		// each earlier screen that forwards it.
		if(128==resultCode){
            setResult(128);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_repay);
        
        initTitle(R.string.title_credit_card_repay);
        initNetwork();
        listener_btn = new ButtonOnClickListener();
        
		mTvName = (TextView)findViewById(R.id.tv_name);
		mTvCardId = (TextView)findViewById(R.id.tv_cardid);
		
		mTvOnline = (TextView)findViewById(R.id.tv_online);
		mTvOnline.setOnClickListener(listener_btn);
		
		mTvOffline = (TextView)findViewById(R.id.tv_offline);
		mTvOffline.setOnClickListener(listener_btn);
		
		mEtMoney = (EditText)findViewById(R.id.et_amount);
		
		mBtnNext = (Button)findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(listener_btn);
		
		mBtnOnline = (Button)findViewById(R.id.btn_online);
		mBtnOffline = (Button)findViewById(R.id.btn_offline);
		mBtnOnline.setOnClickListener(listener_btn);
		mBtnOffline.setOnClickListener(listener_btn);
		mRlOnline = (RelativeLayout) findViewById(R.id.relativeLayout3);
		mRlOffline = (RelativeLayout) findViewById(R.id.relativeLayout4);

		LogUtil.printInfo("CreditCardRepayActivity:onCreate");
		// The CreditCardInfo extra takes precedence; the BankInfo extra is read only when it is
		// absent. With neither, the labels are not set and no query is started.
		CreditCardInfo ccInfo =  (CreditCardInfo) this.getIntent().getSerializableExtra("creditcard");
		if(ccInfo!=null){
			LogUtil.printInfo("CreditCardRepayActivity: ccInfo");
			mTvName.setText(ccInfo.getRealName());
			mTvCardId.setText(ccInfo.getCardId());
			payInfo.setDoAction("QueryCreditInfo");
			payInfo.setOrderDesc(ccInfo.getCardId());
			LogUtil.printInfo(ccInfo.getLastDay());
			// Only this path sets the comment to the last repayment day; the BankInfo path leaves
			// the comment as it was. The order remark built on the next button includes the
			// comment when it is not blank.
			payInfo.setComment(ccInfo.getLastDay());
	        AddHashMap("mobileNo", payInfo.getPhoneNum());
	        try {
				// The real name is URL-encoded as UTF-8, so characters outside ASCII become %XX
				// escapes in the parameter. If encoding throws, an empty name is sent instead.
				AddHashMap("realName",URLEncoder.encode(ccInfo.getRealName(),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				AddHashMap("realName","");
			}
	        AddHashMap("accountNo",ccInfo.getCardId());

	        // Starts the query with a waiting message; the retry buttons in handleResult restart
	        // it with the same call.
	        startAction(getResources().getString(R.string.msg_wait_to_query), false);
		}else{
			BankInfo bankInfo =  (BankInfo) this.getIntent().getSerializableExtra("bank");
			if(bankInfo!=null){
				LogUtil.printInfo("CreditCardRepayActivity: bankInfo");
				mTvName.setText(bankInfo.getRealName());
				mTvCardId.setText(bankInfo.getAccountNo());
				payInfo.setDoAction("QueryCreditInfo");
				payInfo.setOrderDesc(bankInfo.getAccountNo());
				
				AddHashMap("mobileNo", payInfo.getPhoneNum());
		        try {
					AddHashMap("realName",URLEncoder.encode(bankInfo.getRealName(),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					AddHashMap("realName","");
				}
		        AddHashMap("accountNo",bankInfo.getAccountNo());
		        startAction(getResources().getString(R.string.msg_wait_to_query), false);
			}
		}
		
		LogUtil.printInfo("CreditCardRepayActivity: nothing");

		
	}
	
    @Override
    protected void onDestroy() {
    	clear();
        super.onDestroy();
    }


	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		LogUtil.printInfo("CreditCardRepayActivity: handleMessage");
		// A response is usable only when data is present and the inherited strException is empty.
		// Otherwise the exception text is shown with cancel (result 128, then finish) and retry.
		if(xmlData != null && strException.equals("")){
			// A null result code counts as no response. Cancel sends 128 back and closes. Retry
			// resets isRunning to false and starts the same query again.
			if(xmlData.getResultValue() == null){
				LogUtil.printInfo("CreditCardRepayActivity: msg_error_net_no_response");
				new AlertDialog.Builder(CreditCardRepayActivity.this)
				.setTitle(R.string.hint_info)
				.setMessage(R.string.msg_error_net_no_response)
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(128);
								finish();
							}
						})
				.setPositiveButton(R.string.button_retry,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isRunning = false;
								startAction(getResources().getString(
										R.string.msg_wait_to_query), false);
							}
						}).show();
			} else if(xmlData.getResultValue().equals("0000")){
				LogUtil.printInfo("CreditCardRepayActivity: NET_SUCCESS");
				// Pay mode "02" hides the online row and forces offline. In the dialog, the
				// continue button keeps the user on this screen and cancel closes it without
				// setting a result code.
				if ("02".equals(xmlData.getPayMode())) {
					mRlOnline.setVisibility(View.GONE);
					mRlOffline.setVisibility(View.VISIBLE);
				    isOnline=false;
				    isOffline=true;
				    mBtnOffline.setBackgroundResource(R.drawable.card_radio_a);
					new AlertDialog.Builder(
							CreditCardRepayActivity.this)
							.setTitle(R.string.hint_info)
							.setMessage(
									R.string.msg_error_not_support_online)
							.setPositiveButton(
									R.string.button_go_on,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									})
							.setNegativeButton(
									R.string.button_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				}else if ("01".equals(xmlData.getPayMode())) {
					mRlOnline.setVisibility(View.VISIBLE);
					mRlOffline.setVisibility(View.VISIBLE);
					 mBtnOnline.setBackgroundResource(R.drawable.card_radio_a);
					 mBtnOffline.setBackgroundResource(R.drawable.card_radio);
					 isOnline=true;
					 isOffline=false;
				}else {
					new AlertDialog.Builder(
							CreditCardRepayActivity.this)
							.setTitle(R.string.hint_info)
							.setMessage(
									R.string.msg_error_credit_card_not_support)
							.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
				}
			}else if(xmlData.getResultValue().equals("00B2")){
				LogUtil.printInfo("CreditCardRepayActivity: INVALID_CARD");
				new AlertDialog.Builder(CreditCardRepayActivity.this)
				.setTitle(R.string.hint_info)
				.setMessage(xmlData.getResultMessage())
				.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();				
			}else if(xmlData.getResultValue().equals("0002") || xmlData.getResultValue().equals("0001")){
				LogUtil.printInfo("CreditCardRepayActivity: AUTH_EXPIRED");
				new AlertDialog.Builder(CreditCardRepayActivity.this)
				.setTitle(R.string.hint_info)
				.setMessage(R.string.hint_auth_is_expire)
				.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent it = new Intent(CreditCardRepayActivity.this, LoginActivity.class);
                                startActivityForResult(it, 0);
                            }
                        }).show();				
			} else {
				LogUtil.printInfo("CreditCardRepayActivity: mEXMLData.getResultMessage()"+xmlData.getResultMessage());
				new AlertDialog.Builder(CreditCardRepayActivity.this)
				.setTitle(R.string.hint_info)
				.setMessage(xmlData.getResultMessage())
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(128);
								finish();
							}
						})
				.setPositiveButton(R.string.button_retry,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isRunning = false;
								startAction(getResources().getString(
										R.string.msg_wait_to_query), false);
							}
						}).show();
			}
			// cleanValue runs after every branch for a usable response. The dialogs built above
			// have already read any message they display from xmlData.
			xmlData.cleanValue();
		} else {		
			LogUtil.printInfo("CreditCardRepayActivity: null");
			new AlertDialog.Builder(CreditCardRepayActivity.this)
			.setTitle(R.string.hint_info)
			.setMessage(strException)
			.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							setResult(128);
							finish();
						}
					})
			.setPositiveButton(R.string.button_retry,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							isRunning = false;
							startAction(getResources().getString(
									R.string.msg_wait_to_query), false);
						}
					}).show();
		}
	}

	class ButtonOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.tv_name || view.getId() == R.id.tv_cardid) {
				
			} else if(view.getId() == R.id.btn_next) {
				// Both labels must differ from their resource templates formatted with an empty
				// argument. If either still equals that empty form, the user is asked to choose
				// bank info first.
				if(!mTvName.getText().toString().equals(MessageFormat.format(getResources().getString(R.string.text_real_name),""))  &&
						!mTvCardId.getText().toString().equals(MessageFormat.format(getResources().getString(R.string.text_credit_card_id),""))) {
					if (mEtMoney.getText().toString().length() == 0) {
						Toast.makeText(
								CreditCardRepayActivity.this,
								MessageFormat.format(
										getResources().getString(
												R.string.hint_sth_is_null),
										getResources().getString(
												R.string.hint_repay_amount)),
										Toast.LENGTH_SHORT).show();
					} else if(mEtMoney.getText().toString().startsWith(".") || !mEtMoney.getText().toString().matches(".*\\d.*")) {
						Toast.makeText(
								CreditCardRepayActivity.this,
								getResources().getString(
								R.string.hint_btc_ok_amount), Toast.LENGTH_SHORT).show();
					}else if (Double.parseDouble(mEtMoney.getText().toString()
							.replace("￥", "").replace(",", ""))-500000 > 0) {
						Toast.makeText(
								CreditCardRepayActivity.this,
								getResources().getString(
								R.string.pay_amount_limit_over), Toast.LENGTH_SHORT).show();
					} else if((isOnline&&isOffline)||(!isOnline&&!isOffline)){
						Toast.makeText(
								CreditCardRepayActivity.this,
								getResources().getString(
										R.string.hint_choose_repayment_method), Toast.LENGTH_SHORT).show();
					} else {
						// The field is rewritten in MoneyEncoder's format first, and that
						// formatted text is what becomes the transaction amount.
						mEtMoney.setText(MoneyEncoder.EncodeFormat(mEtMoney
								.getText().toString()));
						payInfo.setDoAction("RequestOrder");
						payInfo.setProductType("信用卡还款");
						payInfo.setMerchantId("0002000001");
						payInfo.setProductId("0000000000");
						// The product id follows the method: online keeps "0000000000", offline
						// uses "0000000001". The card type carries the method name.
						if (isOnline) {
							payInfo.setCardType("online");
							payInfo.setProductId("0000000000");
						}else{
							payInfo.setCardType("offline");
							payInfo.setProductId("0000000001");
						}
						// The remark is the displayed name, four commas, the comment if any, then
						// "|". For example, name N with comment "15" gives "N,,,,15|", and a null
						// or whitespace comment gives "N,,,,|".
						if(StringUtils.isBlank(payInfo.getComment())){
						payInfo.setOrderRemark(mTvName.getText().toString() +
								",,,,"+
								"|");	
						}else{
						payInfo.setOrderRemark(mTvName.getText().toString() +
								",,,,"+payInfo.getComment()+
								"|");	
						LogUtil.printError(payInfo.getComment());
						}
						payInfo.setTransactAmount(mEtMoney.getText().toString());
						Intent intent = new Intent();
						intent.setClass(CreditCardRepayActivity.this,com.vallanor.impay.ui.tyb.CommonPayMethodActivity.class);
						intent.putExtra("payInfo", payInfo);
						// A 128 result from the payment-method screen closes this screen through
						// onActivityResult.
						startActivityForResult(intent, 0);
					}
				} else {
					Toast.makeText(
							CreditCardRepayActivity.this,
							R.string.hint_please_choose_bank_info_first,
							Toast.LENGTH_SHORT).show();
				}
			} else if(view.getId() == R.id.btn_online || view.getId() == R.id.tv_online){
				// Choosing the method already selected does nothing. Otherwise both flags and both
				// button backgrounds switch together, so exactly one method stays selected.
				if (!isOnline) {
					isOnline = true;
					mBtnOnline.setBackgroundResource(R.drawable.card_radio_a);
					isOffline = false;
					mBtnOffline.setBackgroundResource(R.drawable.card_radio);
				}
			} else if(view.getId() == R.id.btn_offline || view.getId() == R.id.tv_offline){
				// Same as the online branch, with offline as the selected method.
				if (!isOffline) {
					isOffline = true;
					mBtnOffline.setBackgroundResource(R.drawable.card_radio_a);
					isOnline = false;
					mBtnOnline.setBackgroundResource(R.drawable.card_radio);
				}
			}
		}
	}
}
