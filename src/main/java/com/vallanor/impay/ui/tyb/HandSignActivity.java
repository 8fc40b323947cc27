/*
 * Collects the cardholder's handwritten signature and sends it with a card payment. The OK button
 * turns the SignView drawing into PNG bytes. It then puts the card, order and amount from payInfo,
 * plus the Base64 signature, into a JFPalCardPay request and starts it. On result "0000",
 * handleResult copies the slip details from the reply's JSON into payInfo and opens
 * ShowSalesSlipActivity with the signature bytes and payInfo. The page then finishes with result
 * 128. SignView keeps the stroke path and the signed flag that the OK button checks.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名页；cityLocationInfo 保存最近一次定位，每个请求都带上它
 * 持卡人签名后连同签名发出刷卡支付，成功后以应答中的卡号、终端号、参考号、类型和日期显示签购单并以 128 返回
 */
public class HandSignActivity extends BaseActivity {

	// Starts empty: every request reads it before the first location fix arrives.
	public static LocationInfo cityLocationInfo = new LocationInfo();

	private SignView signView;
	/**
	 * Kept from the OK press so the same bytes can be handed to the sales slip once the reply
	 * arrives.
	 */
	private byte[] signature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_sign);
		initTitle(R.string.title_hand_sign);
		// Replaces the inherited payInfo with the one the caller passed, so the request carries
		// the caller's card and order.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		initNetwork();

		signView = new SignView(this);
		((FrameLayout) findViewById(R.id.fl_sign)).addView(signView);
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signView.clear();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any touch on the pad counts as signed, and Clear resets the flag.
				if (!signView.signed) {
					showToast(getResources().getString(R.string.msg_error_sign_first));
					return;
				}
				signature = signView.toPng();
				payInfo.setDoAction("JFPalCardPay");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("cardInfo", payInfo.getCardNum());
				AddHashMap("cardPassword", payInfo.getCardPwd());
				AddHashMap("merchantId", payInfo.getMerchantId());
				AddHashMap("productId", payInfo.getProductId());
				AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
				AddHashMap("orderId", payInfo.getOrderId());
				AddHashMap("signature", Base64Utils.encode(signature));
				startAction(getResources().getString(R.string.msg_wait_to_pay), false);
			}
		});
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// BaseActivity hands JFPalCardPay of merchant 0002000002 over whatever its result code.
		if (!strException.equals("")) {
			showToast(strException);
		} else if (!"0000".equals(xmlData.getResultValue())) {
			showToast(getResources().getString(R.string.msg_error) + xmlData.getResultMessage());
		} else {
			// the slip shows the card, terminal, reference, type and date the payment's reply gives
			try {
				JSONObject slip = new JSONObject(xmlData.getJSONData());
				// optString yields "" for a missing key, so the slip shows a blank instead of
				// failing.
				payInfo.setCardNumId(slip.optString("cardNo"));
				payInfo.setTermId(slip.optString("termId"));
				payInfo.setSystemId(slip.optString("sysRefNo"));
				payInfo.setTranType(slip.optString("tranType"));
				payInfo.setTranDate(slip.optString("tranDate"));
				payInfo.setTranTime(slip.optString("tranTime"));
			} catch (JSONException e) {
				// On a parse error the slip still opens, carrying whatever fields were set before
				// the failure.
				e.printStackTrace();
			}
			Intent it = new Intent(this, ShowSalesSlipActivity.class);
			it.putExtra("bitmap", signature);
			it.putExtra("payInfo", payInfo);
			startActivity(it);
			// 128 is the code the calling pages check to close themselves after a completed
			// payment.
			setResult(128);
			finish();
		}
	}

	/** 签名板：手指划过处留下笔迹 */
	static class SignView extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint();
		boolean signed = false;

		SignView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A down event starts a new stroke. Every other action, including move and up, extends
			// it with a straight segment to the new point.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			signed = true;
			invalidate();
			return true;
		}

		void clear() {
			path.reset();
			signed = false;
			invalidate();
		}

		byte[] toPng() {
			// createBitmap rejects a zero size, so a view that has not been laid out still gives a
			// 1x1 image.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// White fill first, since an ARGB_8888 bitmap starts transparent and the strokes are
			// black.
			canvas.drawColor(Color.WHITE);
			draw(canvas);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return out.toByteArray();
		}
	}
}
