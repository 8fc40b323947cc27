/*
 * Shows a card-payment slip: a signature image passed as bytes in the "bitmap" extra, and
 * transaction fields from the serialized "payInfo" extra. The save button renders linearLayout2
 * into a bitmap, stores it with ImageUtils.saveImage25, and closes the screen on success; the add
 * button just closes it. The decoded signature is kept in the bitmap field so it can be recycled
 * when replaced and again in onDestroy.
 */
package com.vallanor.impay.ui.tyb;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.BaseMapActivity;
import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.ImageUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

/**
 * 刷卡付款 签名界面
 */
public class ShowSalesSlipActivity extends BaseMapActivity {
	private TextView tv_sale_slip, tv_trans_method, branchId, systemId,
			tv_pay_account, tv_tran_type, tv_account, tv_amount, tv_name,
			tv_date;
	private ProgressDialog mProDialog;
	private Button mBtnAdd,mBtnSave;
	private ImageView imgView;

	/**
	 * Owns the decoded signature image shown in imgView.
	 */
	Bitmap bitmap = null;

	private LocationInfo cityLocationInfo = null;
	
	private  LinearLayout linearLayout2;
   /**
    * Recycles any earlier signature, then decodes at one eighth of the size in each dimension, so
    * a 1600×800 image becomes 200×100. Null input returns null and leaves the earlier bitmap in
    * place.
    */
   public Bitmap getBitmapFromByte(byte[] temp){ 
	   Bitmap bitmap = null;
       if (temp != null){ 
    	   if(this.bitmap != null && !this.bitmap.isRecycled()){
    		   this.bitmap.recycle();
    	   }
    	   this.bitmap = null;
		   BitmapFactory.Options options = new BitmapFactory.Options();
		   options.inSampleSize = 8;
           this.bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length,options); 
           bitmap = this.bitmap;
       }
       else{ 
           bitmap = null; 
       } 
       return bitmap; 
   }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_slip);
		// Records this screen in the shared static context field of BaseActivity.
		BaseActivity.acticityContext = ShowSalesSlipActivity.this;
		initTitle(R.string.title_sales_slip);
		byte[] data =getIntent().getByteArrayExtra("bitmap");
		imgView=(ImageView) findViewById(R.id.img_signature);
		linearLayout2 =(LinearLayout)findViewById(R.id.linearLayout2);
	
		imgView.setImageBitmap(getBitmapFromByte(data));
		tv_sale_slip = (TextView) findViewById(R.id.tv_sale_slip);
		// MessageFormat fills the {0} placeholder of the resource text with the app name; the next
		// label is built the same way.
		tv_sale_slip.setText(MessageFormat.format(getResources().getString(R.string.text_tran_sales_slip_head),getResources().getString(R.string.app_name)));
		tv_trans_method = (TextView) findViewById(R.id.tv_trans_method);
		tv_trans_method.setText(MessageFormat.format(getResources().getString(R.string.text_tran_sales_slip_method),getResources().getString(R.string.app_name)));
		mBtnAdd =(Button)findViewById(R.id.btn_add);
		mBtnSave =(Button)findViewById(R.id.btn_save);
		mBtnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                
				// Measuring with UNSPECIFIED gives the layout its full natural size, including any
				// part off screen, before it is laid out and drawn into the cache. If the cache is
				// null nothing happens. A null path from saveImage25 shows the insert-SD-card
				// toast and keeps the screen open.
				linearLayout2.setDrawingCacheEnabled(true);  
				linearLayout2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
				linearLayout2.layout(0, 0, linearLayout2.getMeasuredWidth(), linearLayout2.getMeasuredHeight());  
				linearLayout2.buildDrawingCache();  
				Bitmap bitmap = linearLayout2.getDrawingCache();    
				if(bitmap!=null){
			   String imgPath = ImageUtils.saveImage25(ShowSalesSlipActivity.this, bitmap); 
			   if(imgPath!=null){ 
				   Toast.makeText(ShowSalesSlipActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				   finish();
			   }
			   else{
				   Toast.makeText(ShowSalesSlipActivity.this, "请插入SD卡", Toast.LENGTH_SHORT).show();
			   }
				}
			}
		});
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		branchId = (TextView) findViewById(R.id.branchId);
		tv_date = (TextView) findViewById(R.id.tv_date);
		// The transaction type is shown in the view whose id is tv_name.
		tv_tran_type = (TextView) findViewById(R.id.tv_name);
		systemId = (TextView) findViewById(R.id.systemId);
		tv_pay_account = (TextView) findViewById(R.id.tv_pay_account);
		payInfo = (PayInfo) getIntent().getSerializableExtra(
				"payInfo");
		// Without the "payInfo" extra the text fields keep their layout text.
		if (payInfo != null) {
			initData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		bitmap = null;
		super.onDestroy();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}

	/**
	 * Puts the order description, card number, terminal id, system id and transaction type into
	 * their views. The real amount is decoded by MoneyEncoder, and the date and time are joined
	 * with one space.
	 */
	private void initData() {
			//专属商户名称
			if(!StringUtils.isBlank(payInfo.getMerchantName())&&!"null".equals(payInfo.getMerchantName())){
			}
			tv_account.setText(payInfo.getOrderDesc());
			tv_pay_account.setText(payInfo.getCardNumId());
			branchId.setText(payInfo.getTermId());
			tv_amount.setText(MoneyEncoder.decodeFormat(payInfo.getRealAmt()));
			systemId.setText(payInfo.getSystemId());
			tv_tran_type.setText(payInfo.getTranType());
			tv_date.setText(payInfo.getTranDate() + " " + payInfo.getTranTime());
	}

	@Override
	protected boolean isRouteDisplayed() {

		return false;
	}
}
