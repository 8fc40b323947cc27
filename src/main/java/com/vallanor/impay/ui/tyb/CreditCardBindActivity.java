/*
 * Collects a credit card number (typed twice, or filled in from a card-reading screen), a name and
 * a repayment day, checks them, and passes them as a CreditCardInfo to CreditCardRepayActivity.
 * One inner listener serves every clickable view and dispatches on view id. The bind button runs
 * its checks in order. The day views open a picker over dayArr. The card-number button starts
 * CommonPayConfirmActivity or BlueSearchCheckAcivity, depending on the stored swiper mode. Child
 * screens report back through onActivityResult: result 129 with a "result" extra fills both card
 * fields, and result 128 is passed on to this screen's caller before it finishes.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.blue.BlueSearchCheckAcivity;
import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class CreditCardBindActivity extends BaseActivity {
	
	private EditText mEtCardId;//信用卡号
	private EditText mEtCardIdConfirm;//信用卡号确认
	private EditText mEtName;//姓名
	private Button mBtnBind;//提交绑定按钮
	private Button btn_day,btn_gain_num;
	private TextView tv_day;
	
	/**
	 * Day choices 1 to 28 for the picker; the chosen string is copied as is into tv_day and later
	 * sent on as the card's last day.
	 */
	private final String[] dayArr = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28"};
    
    
	private ButtonOnClickListener	listener_btn;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result 128 from any child is passed unchanged to this activity's caller and closes this
		// screen, so the result unwinds through each screen that forwards it the same way.
		if(resultCode==128){
			setResult(128);
			finish();
		}else if(resultCode==129){
			// Result 129 carries a card number in the "result" extra. Writing it to both fields
			// makes the confirmation check pass without retyping. A missing intent or a null extra
			// leaves the fields untouched.
			if(data!=null){
				String cardnum=data.getStringExtra("result");
				if(cardnum!=null){
					mEtCardId.setText(cardnum);
					mEtCardIdConfirm.setText(cardnum);
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    protected void onDestroy() {
    	listener_btn=null;
        super.onDestroy();
    }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_bind);
        initNetwork();
        
		initTitle(R.string.title_credit_card_bind);
		
		
		// A single listener instance serves all four clickable views; onClick tells them apart by
		// view id.
		listener_btn = new ButtonOnClickListener();
		
		mEtCardId = (EditText)findViewById(R.id.et_cardid);
		mEtCardIdConfirm = (EditText)findViewById(R.id.et_cardid_confirm);
		mEtName = (EditText)findViewById(R.id.et_name);
		tv_day=(TextView) findViewById(R.id.tv_day);
		btn_day=(Button) findViewById(R.id.btn_day);
		btn_gain_num=(Button) findViewById(R.id.btn_gain_num);
		mBtnBind = (Button)findViewById(R.id.btn_ok);
		mBtnBind.setOnClickListener(listener_btn);
		tv_day.setOnClickListener(listener_btn);
		btn_gain_num.setOnClickListener(listener_btn);
		btn_day.setOnClickListener(listener_btn);
		
	}

	
	class ButtonOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Hides the soft keyboard before any branch runs; peekDecorView can return null when
			// the window has no decor yet, and without a window token there is nothing to hide.
			View view = getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			
			// Checks run in a fixed order and only the first failure shows a toast. For example, a
			// 10-digit number fails the under-12 length check before the confirmation field is
			// looked at.
			if (v.getId() == R.id.btn_ok) {
				if (mEtCardId.getText().toString().length() == 0) {
					showToastInfo(CreditCardBindActivity.this, MessageFormat.format(
							getResources().getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_credit_card_id)), Toast.LENGTH_SHORT);
				} else if (mEtCardId.getText().toString().length() < 12) {
					showToastInfo(
							CreditCardBindActivity.this,
							getResources().getString(
									R.string.msg_error_card_number_not_match),Toast.LENGTH_SHORT);
				} else if (mEtCardIdConfirm.getText().toString().length() == 0) {
					showToastInfo(CreditCardBindActivity.this, MessageFormat.format(
							getResources().getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_credit_card_id_confirm)), Toast.LENGTH_SHORT);
				} else if (!mEtCardId.getText().toString()
						.equals(mEtCardIdConfirm.getText().toString())) {
						showToastInfo(
							CreditCardBindActivity.this,
							getResources().getString(
									R.string.hint_credit_card_id_not_match),Toast.LENGTH_SHORT);
				} else if (mEtName.getText().toString().length() == 0) {
					showToastInfo(CreditCardBindActivity.this, MessageFormat.format(
							getResources().getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_name)), Toast.LENGTH_SHORT);
				} else if (!StringUtils.checkChineseName(mEtName.getText().toString())) {
					showToastInfo(
							CreditCardBindActivity.this,
							getResources().getString(
									R.string.check_chinese_not_match),Toast.LENGTH_SHORT);
				} else {
					LogUtil.printInfo(mEtName.getText().toString());
					CreditCardInfo ccInfo =  new CreditCardInfo();
					ccInfo.setCardId(mEtCardId.getText().toString());
					ccInfo.setRealName(mEtName.getText().toString());
					// The text of tv_day is passed on as it stands, whether or not a day was
					// picked in the dialog.
					ccInfo.setLastDay(tv_day.getText().toString());
					Intent it = new Intent(CreditCardBindActivity.this, CreditCardRepayActivity.class);
					it.putExtra("creditcard", ccInfo);
					// Request code 0; a 128 result from the repay screen comes back through
					// onActivityResult above.
					startActivityForResult(it, 0);
				}
			} 	else if(v.getId() == R.id.tv_day || v.getId() == R.id.btn_day){
					  new AlertDialog.Builder(CreditCardBindActivity.this)
					   .setTitle(R.string.msg_please_choose)
					   .setIcon(android.R.drawable.ic_dialog_info)
					   .setItems(dayArr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tv_day.setText(dayArr[which]);
							dialog.dismiss();
						} 
					})
				
					.show();
				}else if(v.getId() == R.id.btn_gain_num){//获取卡号
					
					
					// The swiper mode defaults to 0 when unset. Only the value 3006 routes to
					// BlueSearchCheckAcivity; every other value goes to CommonPayConfirmActivity.
					int mode = mSettings.getInt("swiper_mode", 0);
                        // The inherited payInfo is filled with the "BankCardNum" action, a fixed
                        // order id and the stored bound phone number (empty if none) before it is
                        // handed to the child screen.
                        payInfo.setDoAction("BankCardNum");
                        payInfo.setOrderId("0000000000000000");
                        payInfo.setPhoneNum(mSettings
                                    .getString("BINDPHONENUM", ""));
                        if(mode!=3006){
                        Intent it = new Intent(CreditCardBindActivity.this, CommonPayConfirmActivity.class);
                        it.putExtra("payInfo", payInfo);
                        startActivityForResult(it, 0);
						}else{
						Intent it = new Intent(CreditCardBindActivity.this, BlueSearchCheckAcivity.class);
                        it.putExtra("payInfo", payInfo);
                        startActivityForResult(it, 0);
						
						}
					
					
					}
			
				}

		
		
		
	}


	/**
	 * Left empty, so any response delivered to this screen is ignored.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}

}
