/*
 * Shows an order's product and amount and lets the user pick one of three payment rows, tagged 1
 * to 3, with the radio images and the index field tracking the choice. onCreate fills the views
 * from the PayInfo passed in the intent and, by merchant and product ids, hides rows and may
 * preselect a different default. The pay button, tag 5, queues the order fields through
 * sumbitOrder or sumbitGameOrder and calls startAction, or opens a card list for row 3; a chosen
 * card comes back through onActivityResult and is submitted the same way. handleResult then
 * branches on payInfo's doAction: after RequestOrder it copies the order details and opens the
 * next screen for a result.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.blue.BlueSearchCheckAcivity;
import com.vallanor.impay.data.CardInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

/**
 * 选择付款渠道
 * 处理对各种渠道的选择
 */
public class CommonPayMethodActivity extends BaseActivity {

	private Button			btn_pay;
	private TextView		tv_product;
	private TextView		tv_account;
	private TextView		tv_amount;
	private TextView		tv_balance;
	private TextView		text_method2;

	private ImageView		ivAlipay;

	private RelativeLayout	tv_method1;
	private RelativeLayout	tv_method2;
	private RelativeLayout	tv_method3;

	private ImageView		imgView1;
	private ImageView		imgView2;
	private ImageView		imgView3;
	private TextView		tv_account_title;

	/**
	 * Selected payment: 1 to 3 from the row tags, or 4 from a tag-4 view; it decides which payTool
	 * code the pay button submits and which screen follows the order. onCreate sets it to 1 before
	 * the merchant rules may change it.
	 */
	private int				index				= 0;
	private TextViewOnClickListener	listener_tv			= null;

	/**
	 * Card returned by the card list, kept so that onDestroy can clear it.
	 */
	private CardInfo		cardInfo			= null;

	/**
	 * Reassigned in each merchant branch to whichever rows that branch hides, so what they point
	 * at depends on the path taken; handleResult also reassigns rlLayout1.
	 */
	private RelativeLayout	rlLayout1;
	private RelativeLayout	rlLayout2;

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {

		// Any key press, not only back, reports result 130 and finishes before the default key
		// handling runs.
		LogUtil.printInfo( "Constants.RESULT_BACK_LOTTERY" );
		setResult( 130 );
		finish();

		return super.onKeyDown( keyCode, event );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

		// RESULT_OK means the card list returned a card. If its alias equals the union-account
		// string, the order goes out with payTool 03 and a fixed card id; otherwise with the
		// card's index and id and payTool 04.
		if( resultCode == Activity.RESULT_OK ) {// 银行卡支付
			if( data != null ) {
				cardInfo = (CardInfo) data.getSerializableExtra( "cardInfo" );
				if( cardInfo != null ) {
					if( cardInfo.getCardAliasName().equals( getResources().getString( R.string.text_union_account ) ) ) {
						payInfo.setDoAction( "RequestOrder" );
						payInfo.setCardType( "01" );
						payInfo.setPayTool( "03" );
						payInfo.setCardId( "合并账户" );
						sumbitOrder( "03" );
					}
					else {
						payInfo.setDoAction( "RequestOrder" );
						payInfo.setCardIdx( cardInfo.getCardIdx() );
						payInfo.setCardId( cardInfo.getCardId() );
						payInfo.setPayTool( "04" );
						sumbitOrder( "04" );
					}
					// startAction comes after sumbitOrder has filled the map in both branches, so
					// the queued fields include the chosen payTool.
					startAction( getResources().getString( R.string.msg_wait_to_load ), false );
				}
			}
		}
		else if( resultCode == 128 ) {
			setResult( 128 );
			finish();
		}
		else if( resultCode == 129 ) {
			LogUtil.printInfo( "RESULT_SUCCESS" );
			Intent it = getIntent();
			it.putExtra( "result", "success" );
			setResult( 128, it );
			finish();
		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		setContentView( R.layout.common_pay_method );
		initTitle( R.string.title_order );
		// payInfo is read before everything that uses it; if the extra is absent it stays null and
		// the merchant rules below are skipped.
		payInfo = (PayInfo) getIntent().getSerializableExtra( "payInfo" );

		initNetwork();

		listener_tv = new TextViewOnClickListener();

		tv_method1 = (RelativeLayout) findViewById( R.id.RelativeLayout01 );
		tv_method1.setTag( 1 );
		tv_method1.setOnClickListener( listener_tv );

		tv_method2 = (RelativeLayout) findViewById( R.id.RelativeLayout02 );
		tv_method2.setTag( 2 );
		tv_method2.setOnClickListener( listener_tv );

		tv_method3 = (RelativeLayout) findViewById( R.id.RelativeLayout03 );
		tv_method3.setTag( 3 );
		tv_method3.setOnClickListener( listener_tv );

		text_method2 = (TextView) findViewById( R.id.tv_device_type );

		tv_account_title = (TextView) findViewById( R.id.tv_account_title );
		// The title text is a pattern whose placeholder is filled with the app name.
		tv_account_title.setText( MessageFormat.format( getResources().getString( R.string.text_jfpal_account ), getResources().getString( R.string.app_name ) ) );

		btn_pay = (Button) findViewById( R.id.btn_pay );
		btn_pay.setTag( 5 );
		btn_pay.setOnClickListener( listener_tv );

		tv_product = (TextView) findViewById( R.id.tv_product );

		tv_account = (TextView) findViewById( R.id.tv_account );
		// Defaults to the phone number saved under BINDPHONENUM, empty when unset; two merchant
		// branches below overwrite it with the order description.
		tv_account.setText( mSettings.getString( "BINDPHONENUM", "" ) );

		tv_amount = (TextView) findViewById( R.id.tv_amount );

		tv_balance = (TextView) findViewById( R.id.tv_balance );

		// Row 1 starts checked (card_radio_a) and rows 2 and 3 unchecked, matching index = 1.
		imgView1 = (ImageView) findViewById( R.id.img_bankcard );
		imgView1.setImageResource( R.drawable.card_radio_a );

		imgView2 = (ImageView) findViewById( R.id.img_jfpal );
		imgView2.setImageResource( R.drawable.card_radio );

		imgView3 = (ImageView) findViewById( R.id.img_prepay_card );
		imgView3.setImageResource( R.drawable.card_radio );

		index = 1;
		if( payInfo != null ) {
			if(payInfo.getMerchantId().equals("0001000001")){
				tv_product.setText(payInfo.getOrderDesc()+payInfo.getProductType());
			}else {
				tv_product.setText( payInfo.getProductType() );
			}
			// Adds the yuan sign only when the amount lacks one, e.g. 10.00 shows as ￥10.00 while
			// ￥10.00 stays as is; handleResult reads this text back for the balance check.
			if(payInfo.getTransactAmount().contains("￥")){
				tv_amount.setText( payInfo.getTransactAmount());
			}else{
				tv_amount.setText( "￥" + payInfo.getTransactAmount());
			}
			
			// Per-merchant rules, tested in order so the first match wins; most branches hide rows
			// 2 and 3, leaving only row 1 selectable.
			if( payInfo.getMerchantId().equals( "0002000001" ) ) {
				if(payInfo.getCardType().equals("online")){
				rlLayout1 = (RelativeLayout) findViewById( R.id.RelativeLayout02 );
				rlLayout2 = (RelativeLayout) findViewById( R.id.RelativeLayout03 );
				if( payInfo.getCardType().equals( "online" ) ) {
					rlLayout1.setVisibility( View.GONE );
					rlLayout2.setVisibility( View.GONE );
					imgView1.setVisibility( View.VISIBLE );
					index = 1;
				}
				}
			}
			else if(payInfo.getMerchantId().equals("0003000002") ){
			     
			}else if(payInfo.getMerchantId().equals("0006000001")){
			     rlLayout1 = (RelativeLayout) findViewById( R.id.RelativeLayout02 );
                 rlLayout2 = (RelativeLayout) findViewById( R.id.RelativeLayout03 );
                 rlLayout1.setVisibility(View.GONE);
                 rlLayout2.setVisibility(View.GONE);
			}else if(payInfo.getMerchantId().equals("0007000002")){
				 rlLayout1 = (RelativeLayout) findViewById( R.id.RelativeLayout02 );
            	 rlLayout2 = (RelativeLayout) findViewById( R.id.RelativeLayout03 );
            	 rlLayout1.setVisibility( View.GONE );
            	 rlLayout2.setVisibility( View.GONE );
			}
			else if(payInfo.getMerchantId().equals("0003000008")){
            	 rlLayout1 = (RelativeLayout) findViewById( R.id.RelativeLayout02 );
            	 rlLayout2 = (RelativeLayout) findViewById( R.id.RelativeLayout03 );
            	 rlLayout1.setVisibility( View.GONE );
            	 rlLayout2.setVisibility( View.GONE );
			}
			else if(payInfo.getMerchantId().equals( "0002000003" ) ){
				LogUtil.printInfo( "======MERCHANT_TYPE_TRANSFER====" );
			     rlLayout1 = (RelativeLayout) findViewById( R.id.RelativeLayout02 );
                 rlLayout2 = (RelativeLayout) findViewById( R.id.RelativeLayout03 );
                 rlLayout1.setVisibility(View.GONE);
                 rlLayout2.setVisibility(View.GONE);
            } else if (payInfo.getMerchantId().equals("0002000005")) {
            	LogUtil.printInfo("======MERCHANT_TYPE_TRANSFER====");
                rlLayout1 = (RelativeLayout) findViewById( R.id.RelativeLayout02 );
                rlLayout2 = (RelativeLayout) findViewById( R.id.RelativeLayout03 );
                rlLayout1.setVisibility( View.GONE );
                rlLayout2.setVisibility( View.GONE );
			}
			else if( payInfo.getMerchantId().equals( "0002000004" ) 
					|| payInfo.getProductId().equals("0000040007") 
					|| payInfo.getProductId().equals("0000040008") 
					|| payInfo.getProductId().equals("0000040009")
					|| payInfo.getProductId().equals("0000040010")
					|| payInfo.getProductId().equals("0000040011")
					|| payInfo.getProductId().equals("0000040012")
					|| payInfo.getProductId().equals("0000040013")
					|| payInfo.getProductId().equals("0000040014")
					|| payInfo.getProductId().equals("0000040015")) {
				// 保持默认的付款方式
			}
			else if( payInfo.getMerchantId().equals( "0002000002" ) ) {
				// Here rlLayout1 and rlLayout2 are rows 1 and 2. Two product types hide row 2 and
				// keep index 1; any other type hides row 1, checks row 2 and sets index 2, so the
				// pay button submits payTool 02.
				rlLayout1 = (RelativeLayout) findViewById( R.id.RelativeLayout01 );
				rlLayout2 = (RelativeLayout) findViewById( R.id.RelativeLayout02 );
				if( payInfo.getProductType().equals( "当面付款" ) ) {
					rlLayout2.setVisibility( View.GONE );
					index = 1;
				}
				else if( payInfo.getProductType().equals( "账户收款" ) ) {
					// For this product type the phone number also becomes the order description,
					// which sumbitOrder then sends as orderDesc.
					rlLayout2.setVisibility( View.GONE );
					index = 1;

					// 设置付款账户名称
					payInfo.setOrderDesc( payInfo.getPhoneNum() );
				}
				else {
					rlLayout1.setVisibility( View.GONE );
					imgView2.setImageResource( R.drawable.card_radio_a );
					index = 2;
				}

			}
			else if( payInfo.getMerchantId().equals( "0004000001" ) || payInfo.getMerchantId().equals( "0002000002" ) && payInfo.getProductId().equals( "0000000001" ) ) {
				rlLayout1 = (RelativeLayout) findViewById( R.id.RelativeLayout02 );
				rlLayout2 = (RelativeLayout) findViewById( R.id.RelativeLayout03 );
				rlLayout1.setVisibility( View.GONE );
				rlLayout2.setVisibility( View.GONE );
				imgView1.setVisibility( View.VISIBLE );
				index = 1;
				// Both merchants swap in their own account title and show the order description in
				// place of the bound phone number.
				if( payInfo.getMerchantId().equals( "0004000001" ) ) {
					tv_account_title.setText( R.string.hint_jisheng_account );
					tv_account.setText( payInfo.getOrderDesc() );
				}
				else if( payInfo.getMerchantId().equals( "0002000002" ) ) {
					tv_account_title.setText( MessageFormat.format( getResources().getString( R.string.hint_jfpal_account ), getResources().getString( R.string.app_name ) ) );
					tv_account.setText( payInfo.getOrderDesc() );
				}

			}
		}
	}

	@Override
	protected void onDestroy() {

		// Releases the listener and the returned card's data before the base teardown.
		clear();
		listener_tv = null;
		if( cardInfo != null ) {
			cardInfo.clear();
		}
		cardInfo = null;
		super.onDestroy();
	}

	/**
	 * 提交订单 payTool
	 */
	private void sumbitOrder(String payTool) {

		// Stores payTool on payInfo and queues the order fields through AddHashMap; a blank
		// description or remark is sent as an empty string. The amount is converted by
		// MoneyEncoder.encodeToPost before being queued.
		payInfo.setPayTool( payTool );

		AddHashMap( "mobileNo", payInfo.getPhoneNum() );
		AddHashMap( "merchantId", payInfo.getMerchantId() );
		AddHashMap( "productId", payInfo.getProductId() );
		AddHashMap( "orderAmt", MoneyEncoder.encodeToPost( payInfo.getTransactAmount() ) );
		if( StringUtil.isBlank( payInfo.getOrderDesc() ) ) {
			AddHashMap( "orderDesc", "" );
		}
		else {
			AddHashMap( "orderDesc", payInfo.getOrderDesc() );
		}
		AddHashMap( "payTool", payTool );
		if( StringUtil.isBlank( payInfo.getOrderRemark() ) ) {
			AddHashMap( "orderRemark", "" );
		}
		else {
			AddHashMap( "orderRemark", payInfo.getOrderRemark() );
		}
	}

	/**
	 * 提交游戏充值订单
	 */
	private void sumbitGameOrder(String payTool) {

		// Same fields as sumbitOrder but without the blank checks, plus cardid and cardNum; chosen
		// only when the merchant id is 0003000002.
		payInfo.setPayTool( payTool );

		AddHashMap( "mobileNo", payInfo.getPhoneNum() );
		AddHashMap( "merchantId", payInfo.getMerchantId() );
		AddHashMap( "productId", payInfo.getProductId() );
		AddHashMap( "orderAmt", MoneyEncoder.encodeToPost( payInfo.getTransactAmount() ) );
		AddHashMap( "orderDesc", payInfo.getOrderDesc() );
		AddHashMap( "payTool", payTool );
		AddHashMap( "orderRemark", payInfo.getOrderRemark() );
		AddHashMap( "cardid", payInfo.getCardId() );
		AddHashMap( "cardNum", payInfo.getCardNum() );

	}

	@Override
	protected void handleResult( EpaymentXMLData xmlData ) {

		// The branch follows the doAction set before the request, so every submit path sets
		// RequestOrder before calling startAction.
		if( "RequestOrder".equals( payInfo.getDoAction() ) ) {
			payInfo.setOrderId( xmlData.getOrderId() );
			payInfo.setRealAmt( xmlData.getRealAmt() );
			payInfo.setMerchantName( xmlData.getRealName() );
			
			// For this product type the new order id replaces the order description.
			if("即付宝刷卡器".equals(payInfo.getProductType())){
				payInfo.setOrderDesc( xmlData.getOrderId() );
			}

			isRunning = false;
			LogUtil.printError( payInfo.getOrderDesc() );
			Intent it = new Intent();
			// With swiper_mode 3006 and row 1 selected the Bluetooth search screen opens; any
			// other combination with index 1 to 3 opens the confirm screen.
			if(index != 4){
				if(mSettings.getInt( "swiper_mode", 0 ) ==  3006){
					if(index == 1){
						it.setClass( this, BlueSearchCheckAcivity.class );
					}else{
						it.setClass( this, CommonPayConfirmActivity.class );
					}
				}else{
					it.setClass( this, CommonPayConfirmActivity.class );
				}
			}
			it.putExtra( "payInfo", payInfo );
			// Request code 0 routes the next screen's result back to onActivityResult, which
			// handles codes 128 and 129.
			startActivityForResult( it, 0 );
		}
		else if( "JFPalAcctEnquiry".equals( payInfo.getDoAction() ) ) {
			// Shows the formatted balance, then compares the raw balance string with the displayed
			// amount re-encoded, using String.compareTo. If it is lower while row 2 is selected,
			// row 2 and its label are disabled and greyed, row 1 is checked, index returns to 1
			// and a toast explains why.
			tv_balance.setText( MoneyEncoder.decodeFormat( xmlData.getBalanceValue() ) );
			String balance = xmlData.getBalanceValue();
			String amount = MoneyEncoder.encodeToPost( tv_amount.getText().toString() );

			if( balance.compareTo( amount ) < 0 && index == 2 ) {// 账户余额不足时，集分宝付款不可选
				rlLayout1 = (RelativeLayout) findViewById( R.id.RelativeLayout02 );

				tv_method2.setEnabled( false );
				text_method2.setEnabled( false );
				text_method2.setTextColor( Color.GRAY );

				imgView1.setImageResource( R.drawable.card_radio_a );
				imgView2.setImageResource( R.drawable.card_radio );
				index = 1;
				showToastInfo( this, getResources().getString( R.string.msg_error_not_enough_balance ), Toast.LENGTH_SHORT );
			}
		}
	}

	class TextViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick( View v ) {

			// Tags come from onCreate: 1 to 3 are the payment rows, 5 the pay button. Tags 1 to 3
			// set index and check only the matching radio image; tag 4 sets index 4 and unchecks
			// all three.
			int tag = (Integer) v.getTag();
			LogUtil.printInfo( Integer.toString( tag ) );
			if( tag == 1 ) {
				index = tag;
				imgView1.setImageResource( R.drawable.card_radio_a );
				imgView2.setImageResource( R.drawable.card_radio );
				imgView3.setImageResource( R.drawable.card_radio );
			}
			else if( tag == 2 ) {
				index = tag;
				imgView1.setImageResource( R.drawable.card_radio );
				imgView2.setImageResource( R.drawable.card_radio_a );
				imgView3.setImageResource( R.drawable.card_radio );
			}
			else if( tag == 3 ) {
				index = tag;
				imgView1.setImageResource( R.drawable.card_radio );
				imgView2.setImageResource( R.drawable.card_radio );
				imgView3.setImageResource( R.drawable.card_radio_a );
			}
			else if( tag == 4 ) {
				index = tag;
				imgView1.setImageResource( R.drawable.card_radio );
				imgView2.setImageResource( R.drawable.card_radio );
				imgView3.setImageResource( R.drawable.card_radio );
			}
			else if( tag == 5 ) {

				// Index 1, 2 and 4 submit payTool 01, 02 and 04 directly, index 2 also setting
				// card type 00; index 3 opens the card list, whose choice arrives in
				// onActivityResult.
				if( index == 1 ) {
					payInfo.setDoAction( "RequestOrder" );
					if( payInfo.getMerchantId().equals( "0003000002" ) ) {
						sumbitGameOrder( "01" );
					}
					else {
						sumbitOrder( "01" );
					}
					startAction( getResources().getString( R.string.msg_wait_to_load ), false );
				}
				else if( index == 2 ) {
					payInfo.setDoAction( "RequestOrder" );
					payInfo.setCardType( "00" );
					if( payInfo.getMerchantId().equals( "0003000002" ) ) {
						sumbitGameOrder( "02" );
					}
					else {
						sumbitOrder( "02" );
					}

					startAction( getResources().getString( R.string.msg_wait_to_load ), false );
				}else if ( index == 4 ){
					payInfo.setDoAction( "RequestOrder" );
					if( payInfo.getMerchantId().equals( "0003000002" ) ) {
						sumbitGameOrder( "04" );
					}
					else {
						sumbitOrder( "04" );
					}

					startAction( getResources().getString( R.string.msg_wait_to_load ), false );
				}else {
					Intent it = new Intent( CommonPayMethodActivity.this, CommonPayCardListActivity.class );
					startActivityForResult( it, 0 );
				}
			}
			else {
				// Any other tag opens PurchaseSwapperActivity without waiting for a result.
				Intent it = new Intent( CommonPayMethodActivity.this, PurchaseSwapperActivity.class );
				startActivity( it );
			}
		}
	}
	
}
