/*
 * Runs a payment screen in one of two modes, chosen by the "flag" extra ("1" or "3"), and submits
 * an order for that mode. The amount, agent and remark come from the extras when a psamid extra is
 * present. When payInfo's action is "YJGetPsamStatus", handleResult fills them and dataMap from
 * the reply instead. Pressing pay sets the action to "RequestOrder", queues the order fields and
 * calls startAction. The reply fills payInfo and opens BlueSearchCheckAcivity or
 * CommonPayConfirmActivity, depending on the stored swiper_mode. A 129 result from that screen
 * shows a success toast and closes this one.
 */
package com.vallanor.impay.laterpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.blue.BlueSearchCheckAcivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.tyb.CommonPayConfirmActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TerminalRegisterActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgView1;
	private Button btn_pay;

	private TextView tv_product;
	private TextView TextView09;
	private TextView tvHint;
	private TextView tv_account;
	private TextView tv_amount;
	private TextView tvAgentName;
	private TextView tv_account_title;

	/**
	 * Order amount string, taken from the "price" extra or from termDevType2 in a status reply. It
	 * is shown through MoneyEncoder.getPrice and sent as orderAmt.
	 */
	private String price = "";
	/**
	 * Sent as orderDesc in the order request; it stays "" unless an extra or a status reply sets
	 * it.
	 */
	private String branchremark = "";
	String psamid = "";
	String agent = "";
	/**
	 * Holds the fields of a status reply under their JSON names.
	 */
	Map<String, String> dataMap;
	private String terminalFlag = "";// 1: 终端激活，3：终端收款

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminal_reg);
		initTitle(R.string.terminal_activate);
		initNetwork();

		Intent intent = getIntent();
		dataMap = new HashMap<String, String>();
		imgView1 = (ImageView) findViewById(R.id.img_bankcard);
		imgView1.setImageResource(R.drawable.card_radio_a);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		tv_product = (TextView) findViewById(R.id.tv_product);
		TextView09 = (TextView) findViewById(R.id.TextView09);
		tvHint = (TextView) findViewById(R.id.tvHint);

		terminalFlag = intent.getStringExtra("flag");
		// Flag values other than "1" or "3" leave the title, the product label and the hint as the
		// layout defines them.
		if (terminalFlag.equals("1")) {
			tv_product.setText("后付费支付");
		} else if (terminalFlag.equals("3")) {
			initTitle("终端收款");
			tv_product.setText("终端收款");
			TextView09.setText("收款帐号:");
			tvHint.setVisibility(View.VISIBLE);
		}

		tv_account = (TextView) findViewById(R.id.tv_account);
		// The account shows the stored BINDPHONENUM setting, or "" if none is saved.
		tv_account.setText(mSettings.getString("BINDPHONENUM", ""));
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tvAgentName = (TextView) findViewById(R.id.tvAgentName);

		imgView1 = (ImageView) findViewById(R.id.img_bankcard);
		imgView1.setImageResource(R.drawable.card_radio_a);
		// The pay tool starts as "01", the same value onClick passes to sumbitOrder.
		payInfo.setPayTool("01");

		psamid = intent.getStringExtra("psamid");

		// Amount, agent and remark are read from the extras only when psamid is non-empty;
		// otherwise price and branchremark stay "" until a status reply fills them.
		if (!TextUtils.isEmpty(psamid)) {
			price = intent.getStringExtra("price");
			tv_amount.setText("￥" + MoneyEncoder.getPrice(price));

			agent = intent.getStringExtra("agent");
			tvAgentName.setText(agent);

			branchremark = intent.getStringExtra("branchremark");

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only code 129 is acted on: the toast text follows terminalFlag, and the screen then
		// closes. Any other code keeps it open.
		if (resultCode == 129) {
			if (terminalFlag.equals("1")) {
				showToastInfo(this, "终端激活成功!", Toast.LENGTH_LONG);
			} else if (terminalFlag.equals("3")) {
				showToastInfo(this, "终端收款成功!", Toast.LENGTH_LONG);
			}

			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

		// Any result value other than "0000" shows the network-failure toast, whatever action was
		// sent; on success, the branch follows the action last stored in payInfo.
		if (xmlData.getResultValue().equals("0000")) {
			String jsonObject = xmlData.getJSONData();
			if ("YJGetPsamStatus".equals(payInfo.getDoAction())) {
				try {
					if (jsonObject != null && !jsonObject.equals("")) {
						JSONObject json = new JSONObject(jsonObject);
						dataMap.put("psamid", json.getString("psamid"));
						// termDevType2 overwrites price, so a later pay press sends this value as
						// orderAmt.
						price = json.getString("termDevType2");
						dataMap.put("termDevType2", price);
						tv_amount.setText("￥" + MoneyEncoder.getPrice(price));
						String flag = json.getString("flag");
						dataMap.put("flag", flag);
						String describe = json.getString("describe");
						dataMap.put("describe", describe);
						dataMap.put("branchbalance", json.getString("branchbalance"));
						dataMap.put("branchid", json.getString("branchid"));
						// This local shadows the agent field, which keeps whatever the extra set.
						String agent = json.getString("branchname");
						dataMap.put("branchname", agent);
						tvAgentName.setText(agent);
						dataMap.put("termDevType", json.getString("termDevType"));
						branchremark = json.getString("branchremark");
						dataMap.put("branchremark", branchremark);
						// A flag of "0" shows the describe text and closes the screen; any other
						// flag leaves it open for payment.
						if (flag.equals("0")) {

							showToastInfo(TerminalRegisterActivity.this, describe, Toast.LENGTH_SHORT);
							finish();
						}

					}
				} catch (Exception e) {
				}
			} else if ("RequestOrder".equals(payInfo.getDoAction())) {
				// The merchant and product ids repeat the values sumbitOrder sent for the same
				// terminalFlag.
				if (terminalFlag.equals("1")) {
					payInfo.setMerchantId("0009000001");
					payInfo.setProductId("0000000000");
				} else if (terminalFlag.equals("3")) {
					payInfo.setMerchantId("0011000001");
					payInfo.setProductId("0000000000");
				}
				// The amount for display goes through MoneyEncoder.decodeFormat, while the raw
				// realAmt is stored separately in payInfo.
				String price = MoneyEncoder.decodeFormat(xmlData.getRealAmt());
				System.out.println("--->price:" + price);
				payInfo.setTransactAmount(price);
				payInfo.setOrderId(xmlData.getOrderId());
				payInfo.setRealAmt(xmlData.getRealAmt());
				payInfo.setMerchantName(xmlData.getRealName());

				// Only for this product type is orderDesc replaced by the order id; for any other
				// type it keeps its earlier value.
				if ("即付宝刷卡器".equals(payInfo.getProductType())) {
					payInfo.setOrderDesc(xmlData.getOrderId());
				}
				isRunning = false;
				LogUtil.printError(payInfo.getOrderDesc());
				// 根据刷卡器类型选择支付页面
				if (mSettings.getInt("swiper_mode", 0) == 3006) { // 蓝牙刷卡器
					Intent it = new Intent(this, BlueSearchCheckAcivity.class);
					it.putExtra("payInfo", payInfo);

					// commit writes from_terminal_reg synchronously, so the flag is stored before
					// the next screen starts; both branches set it.
					mSettings.edit().putBoolean("from_terminal_reg", true).commit();

					startActivityForResult(it, 0);

				} else {
					Intent it = new Intent(this, CommonPayConfirmActivity.class);
					it.putExtra("payInfo", payInfo);

					mSettings.edit().putBoolean("from_terminal_reg", true).commit();

					startActivityForResult(it, 0);
				}

			}
		} else {
			showToast("网络异常查询失败");
		}
	}

	@Override
	protected void onDestroy() {

		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:

			// The action must be set before startAction so the reply takes the "RequestOrder"
			// branch of handleResult; sumbitOrder queues the parameters first.
			payInfo.setDoAction("RequestOrder");
			sumbitOrder("01");
			startAction(getResources().getString(R.string.msg_wait_to_load), false); // 正在加载提示
			break;
		default:
			break;
		}
	}

	/**
	 * Queues the order request fields. With a terminalFlag other than "1" or "3", no merchantId or
	 * productId is added, and price and branchremark are sent as they are, "" included.
	 */
	private void sumbitOrder(String payTool) {
		// 构造传输数据
		payInfo.setPayTool(payTool);
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		if (terminalFlag.equals("1")) {
			AddHashMap("merchantId", "0009000001");
			AddHashMap("productId", "0000000000");
		} else if (terminalFlag.equals("3")) {
			AddHashMap("merchantId", "0011000001");
			AddHashMap("productId", "0000000000");
		}

		AddHashMap("orderAmt", price);
		AddHashMap("orderDesc", branchremark);
		AddHashMap("orderRemark","");
		AddHashMap("payTool", payTool);
	}

}
