/*
 * Looks up an existing order by its number, or forwards a QR-code request, and sends the user on
 * to pay it. The query button routes input three ways: a QR-code request string goes straight to
 * the SDK pay screen, an all-digit number starts an EnquiryOrder JSON request, and anything else
 * gets a format error. handleResult parses the JSON reply into the inherited payInfo, picks a
 * product-type label from the merchant id, and opens the pay-method screen. The scan button fills
 * the number field through onActivityResult under request code 100.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.OrderInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.protocol.OrderDetailResponse;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.sdk.CommonPayMethodSDKActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.FormatUtils;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.net.URLDecoder;

import org.json.simple.parser.ParseException;

public class QueryOrderActivity extends BaseActivity {
	private EditText et_code;

	private Button btn_scan;

	private Button btn_query;

	private ButtonOnClickListener btn_listener = null;

	private OrderDetailResponse orderResponse = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is only the scanner; for every other request code, a 128 result closes this
		// screen and is passed up.
		switch (requestCode) {
		case 100:
			if (resultCode == RESULT_OK) {// 扫码返回
				if (data != null) {
					String barcode = data.getStringExtra("barcode");
					// Both a blank barcode and "-1" count as nothing scanned; a RESULT_OK with no
					// data is ignored.
					if (!StringUtils.isBlank(barcode) && !barcode.equals("-1")) {
						et_code.setText(barcode);
					} else
						Toast.makeText(QueryOrderActivity.this, getResources().getString(R.string.msg_error_scan_nothing),
								Toast.LENGTH_SHORT).show();

				}
			}
			break;
		default:
			switch (resultCode) {
			case 128:
				setResult(128);
				finish();
				break;
			default:
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.query_order);
		initTitle(R.string.title_query_order);
		initNetwork();
		initNotice(Constants.INTRO_CODE_ORDERPAY);
		btn_listener = new ButtonOnClickListener();
		et_code = (EditText) findViewById(R.id.et_code);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		btn_query = (Button) findViewById(R.id.btn_query);
		btn_scan.setOnClickListener(btn_listener);
		btn_query.setOnClickListener(btn_listener);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// A new response object is made for each reply and kept in a field; a ParseException from
		// parsing skips everything below, prints only the trace, and opens no screen.
		orderResponse = new OrderDetailResponse();
		try {
			orderResponse.parseResponse(xmlData.getJSONData());
			OrderInfo order = orderResponse.getOrder();
			payInfo.setMerchantId(order.getMerchantId());
			payInfo.setOrderId(order.getOrderId());
			payInfo.setOrderDesc(URLDecoder.decode(order.getOrderDesc())); // OrderInfo keeps it encoded already
			payInfo.setProductId(order.getProductId());
			// The remark is cleared so that a value left from an earlier order in the shared
			// payInfo does not carry over.
			payInfo.setOrderRemark("");
			// The merchant id picks the product-type label by exact string match, and the first
			// match wins; an unknown id gives an empty label.
			if (order.getMerchantId().equals("0001000001")) {
				payInfo.setProductType("手机充值");
			} else if (order.getMerchantId().equals("0001000002")) {
				payInfo.setProductType("支付宝充值");
			} else if (order.getMerchantId().equals("0001000003")) {
				payInfo.setProductType("购物");
			} else if (order.getMerchantId().equals("0003000003")) {
				payInfo.setProductType("租车");
			} else if (order.getMerchantId().equals("0002000001")) {
				payInfo.setProductType("信用卡还款");
			} else if (order.getMerchantId().equals("0001000005")) {
				payInfo.setProductType("机票预订");
			} else if (order.getMerchantId().equals("0003000002")) {
				payInfo.setProductType("高尔夫");
			} else if (order.getMerchantId().equals("0003000001")) {
				payInfo.setProductType("酒店预订");
			} else if (order.getMerchantId().equals("0002000002")) {
				payInfo.setProductType("自助付款");
			} else if (order.getMerchantId().equals("0002000004")) {
				payInfo.setProductType("个人还贷");
			} else if (order.getMerchantId().equals("0001000004")) {
				payInfo.setProductType("公用事业缴费");
			} else if (order.getMerchantId().equals("0001000003")) {
				payInfo.setProductType("购买刷卡器");
			} else if (order.getMerchantId().equals("0002000003")) {
				payInfo.setProductType("转账");
			} else {
				payInfo.setProductType("");
			}
			// MoneyEncoder.decodeFormat turns the order's real amount into the form passed to the
			// pay screen.
			payInfo.setTransactAmount(MoneyEncoder.decodeFormat(order.getRealAmt()));
			Intent intent = new Intent();
			intent.setClass(this, CommonPayMethodActivity.class);
			intent.putExtra("payInfo", payInfo);
			// Request code 0 falls in the default branch of onActivityResult, so a 128 result from
			// the pay screen closes this one too.
			startActivityForResult(intent, 0);
			payInfo.setMerchantId(order.getMerchantId());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_query) {
				if (et_code.getText().toString().length() == 0) {
					// An empty field only shows a prompt; nothing is sent.
					Toast.makeText(QueryOrderActivity.this, "请输入订单号", Toast.LENGTH_SHORT).show();
				} else {
					// The QR-code check runs before the digits check, so input that passes both
					// goes to the SDK screen.
					if (FormatUtils.isQrCodeRequest(et_code.getText().toString())) {
						Intent it = new Intent(QueryOrderActivity.this, CommonPayMethodSDKActivity.class);
						it.putExtra("requestUrl", et_code.getText().toString());
						// This screen is started without a result, so a 128 from it does not reach
						// onActivityResult here.
						startActivity(it);
					} else if (FormatUtils.isDigits(et_code.getText().toString())) {
						payInfo.setDoAction("EnquiryOrder");
						// The mobile number comes from the inherited payInfo, not from this
						// screen's input; the order id is the typed digits.
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						AddHashMap("orderId", et_code.getText().toString());
						// This is the JSON form of the request, which matches handleResult reading
						// getJSONData rather than getTransSet.
						startActionForJson(getResources().getString(R.string.msg_wait_to_query), false);
					} else {
						Toast.makeText(QueryOrderActivity.this, getResources().getString(R.string.msg_error_qrcode_format_error),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (v.getId() == R.id.btn_scan) {
				Intent intent = new Intent(QueryOrderActivity.this, ScanActivity.class);
				// Request code 100 sends the result to the barcode branch of onActivityResult.
				startActivityForResult(intent, 100);
			}
		}
	}
}
