/*
 * Lets the user pick a Bluetooth card reader, connects to it through the shared controller in
 * MyMposEmvswipeLister, and then runs a card check, either a swipe or a chip read. The card data
 * is sent to the server as a balance query or a card payment, or only the card number is handed
 * back to the caller. The controller reports progress through the CMbosSwiperStateListener methods
 * this activity implements. Many of those callbacks post Message codes to updateUI, which switches
 * panels and dialogs on the main thread. The doAction of payInfo, fixed by payInfoAdd, picks the
 * branch taken in startEmvCheck, onRequestSetAmount, returnDataDeal and handleResult. Outcomes
 * return to the caller as result codes 128 or 129.
 */
package com.vallanor.impay.blue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.wisepad.WisePadController;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.swiper.CMbosSwiperStateListener;
import com.vallanor.impay.swiper.MyMposEmvswipeLister;
import com.vallanor.impay.ui.tyb.HandSignActivity;
import com.vallanor.impay.ui.tyb.LoginActivity;
import com.vallanor.impay.ui.tyb.MoiveActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.itron.android.ftf.Util;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The activity is its own reader listener, so creatWiseController registers it as both the context
 * and the callback target for the shared controller.
 */
public class BlueSearchCheckAcivity extends BaseActivity implements
		View.OnClickListener, CMbosSwiperStateListener {
	/**
	 * Message codes for updateUI. handleMessage compares msg.what against these fields, so each
	 * value only has to differ from the others.
	 */
	private int CONNECT_SUCCESS = 0;
	private int CONNECT_FAILE = 1;
	private int CONNECT_DEVICE_TIMEOUT = 3;
	private int CONNECT_DEVICE_WAIT = 4;
	private int CONNECT_DEVICE_SUCCESS = 7;
	private int CONNECT_START = 5;
	private int CONNECT_PROMPT = 6;
	private int CONNECT_QUERY = 8;
	/**
	 * Rows shown in lv_buletooth, each keyed by "name" and "state" for the SimpleAdapter. This
	 * list is kept in the same order as foundDevices, so a tapped row position picks the matching
	 * device.
	 */
	private List<Map<String, String>> list;
	private SimpleAdapter adapter = null;
	private boolean isPrintable = false;
	/**
	 * A child screen that returns this code makes onActivityResult close this screen as well,
	 * without setting a result.
	 */
	public static final int RESULT_QUIT_COMMONPAYCONFIRM = 101;
	/**
	 * Card number as masked by the reader. onRequestOnlineProcess fills it for chip reads and
	 * onReturnCheckCardResult fills it for swipes; the balance panel displays it.
	 */
	private String maskedPAN = "";
	/**
	 * True when the phone reports Bluetooth LE. Scanning, connecting and stopping then use the v4
	 * controller calls; otherwise they use the v2 calls.
	 */
	private boolean isBule4;
	/**
	 * Name filter passed to both scanBTv2 and scanBTv4.
	 */
	protected static final String[] DEVICE_NAMES = new String[] { "M360" };
	private LinearLayout llBankcard, line_start;
	private RelativeLayout buletooth_show_line, rel_swiper;
	private ListView lv_buletooth;
	private Button btn_ok, bluetooth_stop_btn, bluetooth_start_btn;
	/**
	 * The one progress dialog in use. showConnectMsg replaces it and disMissDilog closes it.
	 */
	private ProgressDialog dialogShow;
	/**
	 * The most recent prompt from startShuaka. It is kept so a second prompt is not stacked on top
	 * and so onWaitingForCard can close it.
	 */
	private AlertDialog errDialog;
	private TextView tv_bankcard_balance, tv_bankcard_id, tv_bule2;

	// 连接刷卡器是否成功
	public Handler updateUI = new Handler() {
		// The Handler is a field created with the activity, so it runs on the main thread. Reader
		// callbacks post here when they need to change views or dialogs.
		public void handleMessage(Message msg) {
			// 开始检测刷卡或插卡
			if (msg.what == CONNECT_START) {
				showConnectMsg((String) msg.obj);
				try {
					// Waits one second after the LE link comes up before asking the reader to
					// check the card.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				startEmvCheck();
			}
			// 成功等待连接刷卡器
			else if (msg.what == CONNECT_SUCCESS) {
				disMissDilog();
				showConnectMsg("设备处理中...");
			}
			// 蓝牙连接失败
			else if (msg.what == CONNECT_FAILE) {
				disMissDilog();
				showToastInfo(BlueSearchCheckAcivity.this,
						"连接失败蓝牙", Toast.LENGTH_SHORT);
			}
			// 启动失败请求和提示
			else if (msg.what == CONNECT_PROMPT) {
				disMissDilog();
				showToastInfo(BlueSearchCheckAcivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT);
			}
			// 获取数据成功,成功回掉
			else if (msg.what == CONNECT_DEVICE_SUCCESS) {
				connectView();
				disMissDilog();
				returnDataDeal();
			}
			// 超时
			else if (msg.what == CONNECT_DEVICE_TIMEOUT) {
				connectView();
				disMissDilog();
				showToastInfo(BlueSearchCheckAcivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT);
			}
			// 等待用户刷卡或插卡
			else if (msg.what == CONNECT_DEVICE_WAIT) {
				disMissDilog();
				waitView();
			}
			// 只返回卡号
			if (msg.what == CONNECT_QUERY) {
				// This branch uses its own if rather than else-if. The codes are distinct, so at
				// most one branch still runs for each message.
				System.out.println("接收卡号:");
				if (dialogShow != null && dialogShow.isShowing()) {
					dialogShow.dismiss();
				}
				String obj1 = (String) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("result", obj1);
				// Result code 129, with the card number under "result", hands the number back to
				// the caller, and the card-number flow ends here.
				setResult(129, intent);
				finish();
			}
		};
	};

	@Override
	public void onError(String errorCode, String errorMsg) {
		// String-coded errors show a dialog whose OK button closes the activity.
		errShuaka(errorMsg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blue_device_list);
		// payInfo must be in the starting intent, because payInfoAdd calls its setters and getters
		// directly.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		initNetwork();
		buletooth_show_line = (RelativeLayout) findViewById(R.id.buletooth_show_line);
		llBankcard = (LinearLayout) findViewById(R.id.llBankcard);
		line_start = (LinearLayout) findViewById(R.id.line_start);
		lv_buletooth = (ListView) findViewById(R.id.lv_buletooth);
		bluetooth_stop_btn = (Button) findViewById(R.id.bluetooth_stop_btn);
		bluetooth_start_btn = (Button) findViewById(R.id.bluetooth_start_btn);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		rel_swiper = (RelativeLayout) findViewById(R.id.rel_swiper);
		dialogShow = new ProgressDialog(this);
		foundDevices = new ArrayList<BluetoothDevice>();
		tv_bankcard_balance = (TextView) findViewById(R.id.tv_bankcard_balance);
		tv_bankcard_id = (TextView) findViewById(R.id.tv_bankcard_id);
		tv_bule2 = (TextView) findViewById(R.id.tv_bule2);
		isBule4 = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
		// Only phones without Bluetooth LE get the hint about long-pressing the reader's Bluetooth
		// button before the first pairing.
		if (!isBule4) {
			tv_bule2.setText("温馨提示:您的手机(首次)蓝牙连接需要先长按POS机蓝牙按钮,设备提示（蓝牙匹配中）方可连接蓝牙");
		}
		bluetooth_stop_btn.setOnClickListener(this);
		bluetooth_start_btn.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		list = new ArrayList<Map<String, String>>();
		adapter = new SimpleAdapter(this, list, R.layout.blue_device_item,
				new String[] { "name", "state" }, new int[] {
						R.id.bluetooth_name_tv, R.id.bluetooth_state_tv });
		lv_buletooth.setAdapter(adapter);
		// The order matters. payInfoAdd fixes doAction and the title, creatWiseController sets up
		// the shared controller, and promptForConnection then uses that controller to scan or to
		// start a card check.
		payInfoAdd();
		creatWiseController();
		promptForConnection();
		lv_buletooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes foundDevices, which must hold devices in the same order as the
				// rows in list. An LE connect is reported through onBTv4Connected and a classic
				// connect through onBTv2Connected.
				if (isBule4) {
					MyMposEmvswipeLister.wisePadController
							.connectBTv4(foundDevices.get(position));
				} else {
					showConnectMsg("蓝牙连接中...");
					MyMposEmvswipeLister.wisePadController
							.startBTv2(foundDevices.get(position));
				}
			}
		});
	}

	// 得到刷卡器控制实例
	private void creatWiseController() {
		// Registers this activity as the listener of the controller kept in
		// MyMposEmvswipeLister.wisePadController, which the rest of the class calls directly.
		MyMposEmvswipeLister.getInstall().getInstallEmvseipe(this, this);
	}

	// 判断回掉跳转启动
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 128 from a child screen is passed up to this screen's caller before closing.
		// Result 101 closes this screen without setting a result.
		if (resultCode == 128) {
			setResult(128);
			finish();
		} else if (resultCode == RESULT_QUIT_COMMONPAYCONFIRM) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 保存通上级上传来的数据
	private void payInfoAdd() {
		// Pay tool "01" is set for every flow started here.
		payInfo.setPayTool("01");
		// BankCardNum keeps its action and the default title, and BankCardBalance gets the balance
		// title. Any other action is rewritten to JFPalCardPay, so later code only ever sees one
		// of these three values.
		if (payInfo.getDoAction().equals("BankCardNum")) {

		} else if (payInfo.getDoAction().equals("BankCardBalance")) {
			payInfo.setDoAction("BankCardBalance");
			this.initTitle(R.string.title_query_balance);
		} else {
			payInfo.setDoAction("JFPalCardPay");
			this.initTitle(R.string.title_pay_by_bank_card);
		}
	}

	protected void onResume() {
		super.onResume();
		// When the reader is still linked from an earlier screen, the device list is skipped and
		// the start panel is shown.
		if(!MyMposEmvswipeLister.isConntectBule){
			connectView();
		}else{
			startView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 按钮监听
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bluetooth_start_btn:
			// Start clears the rows and foundDevices together so their indexes stay aligned, then
			// scans again. The button stays disabled until Stop enables it again.
			bluetooth_start_btn.setEnabled(false);
			list.clear();
			foundDevices.clear();
			adapter.notifyDataSetChanged();
			promptForConnection();
			break;
		case R.id.bluetooth_stop_btn:
			// Stop ends the scan that matches the phone's Bluetooth type and empties both lists.
			stopScanBTv();
			list.clear();
			foundDevices.clear();
			adapter.notifyDataSetChanged();
			bluetooth_start_btn.setEnabled(true);
			bluetooth_stop_btn.setEnabled(true);
			break;
		case R.id.btn_ok:
			// The confirm button starts a card check on the reader that is already connected.
			showConnectMsg("设备处理中...");
			startEmvCheck();
			break;
		default:
			break;
		}
	}

	// 等待连接刷卡器
	private void showConnectMsg(String msg) {
		// Both branches show a new cancelable progress dialog with the given text and store it in
		// dialogShow. Cancelling it only closes it. Nothing is shown once the activity is
		// finishing.
		if (!this.isFinishing()) {
			if (dialogShow != null && !dialogShow.isShowing()) {
				dialogShow = ProgressDialog.show(this, null, msg, true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
			} else {
				dialogShow = ProgressDialog.show(this, null, msg, true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
			}
		}
	}

	// 请求数据带上级
	private void returnDataDeal() {
		// The card password is fixed to "000000" and the card id is set to the order id before any
		// request is built.
		payInfo.setCardPwd("000000");
		payInfo.setCardId(payInfo.getOrderId());
		// Balance queries send the mobile number, card data, password and order id. Payments for
		// product "0000000005", and JFPalCardPay for merchant "0002000002", go to HandSignActivity
		// instead. Every other case becomes a JFPalCardPay request that also carries the merchant,
		// the product and the amount.
		if (payInfo.getDoAction().equals("BankCardBalance")) {
			LogUtil.printInfo("支付BankCardBalance");
			payInfo.setDoAction("BankCardBalance");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("cardInfo", payInfo.getCardNum());
			AddHashMap("cardPassword", payInfo.getCardPwd());
			AddHashMap("orderId", payInfo.getOrderId());
			startAction(getResources().getString(
					R.string.msg_wait_to_query_balance), false);
		} else if (payInfo.getProductId().equals("0000000005")) {
			Intent it = new Intent(BlueSearchCheckAcivity.this,
					HandSignActivity.class);
			it.putExtra("payInfo", payInfo);
			// Request code 0. The signature screen's result comes back through onActivityResult,
			// where 128 or 101 closes this screen.
			startActivityForResult(it, 0);
		} else if (payInfo.getMerchantId().equals("0002000002")
				&& "JFPalCardPay".equals(payInfo.getDoAction())) {
			Intent it = new Intent(BlueSearchCheckAcivity.this,
					HandSignActivity.class);
			it.putExtra("payInfo", payInfo);
			startActivityForResult(it, 0);
		} else {
			payInfo.setDoAction("JFPalCardPay");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("cardInfo", payInfo.getCardNum());
			AddHashMap("cardPassword", payInfo.getCardPwd());
			AddHashMap("merchantId", payInfo.getMerchantId());
			AddHashMap("productId", payInfo.getProductId());
			// The amount text goes through MoneyEncoder.encodeToPost before it is added to the
			// request.
			AddHashMap("orderAmt",
					MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
			AddHashMap("orderId", payInfo.getOrderId());
			startAction(getResources().getString(R.string.msg_wait_to_pay),
					false);
		}
	}

	private void disMissDilog() {
		// The dialog is left alone while the activity is finishing, so no dialog call is made on a
		// closing window.
		if (!this.isFinishing() && dialogShow != null && dialogShow.isShowing()) {
			dialogShow.dismiss();
		}
	}

	// 有数据返回则进来
	protected void handleResult(EpaymentXMLData xmlData) {
		// A balance reply switches to the bank card panel and shows the masked number and the
		// decoded balance value.
		if (payInfo.getDoAction().equals("BankCardBalance")) {
			bankCardMoney();
			// In swiper mode 3006, when the card data has the "FA" prefix that
			// onRequestOnlineProcess adds for chip reads, the reader is sent the online result
			// "8A023030". Swiped "FB" data skips this step.
			int deviceType = mSettings.getInt("swiper_mode", 0);
			if (deviceType == 3006) {
				if (MyMposEmvswipeLister.wisePadController != null) {
					if (payInfo.getCardNum() != null
							&& payInfo.getCardNum().startsWith("FA")) {
						MyMposEmvswipeLister.wisePadController
								.sendOnlineProcessResult("8A023030");

					}
				}

			}
			// 查询余额返回
			tv_bankcard_id.setText(MessageFormat.format(getResources()
					.getString(R.string.text_param1), maskedPAN));
			tv_bankcard_balance.setText(MessageFormat.format(getResources()
					.getString(R.string.text_param1),
					MoneyEncoder.decodeFormat(xmlData.getBalanceValue())));
		} else if (payInfo.getDoAction().equals("JFPalCardPay")
				&& payInfo.getMerchantId().equals("0002000002")) {
			// mEXMLData and strException come from BaseActivity. A non-empty strException is shown
			// as a toast instead of reading a result.
			if (mEXMLData != null && strException.equals("")) {
				// With no result code, or with any code other than 0000, 0001 and 0002, FA card
				// data in mode 3006 gets a null online result and a toast is shown. 0000 shows the
				// success dialog. 0001 and 0002 show the expired dialog that leads to login.
				if (mEXMLData.getResultValue() == null) {
					int deviceType = mSettings.getInt("swiper_mode", 0);
					if (deviceType == 3006) {
						if (MyMposEmvswipeLister.wisePadController != null) {
							if (payInfo.getCardNum() != null
									&& payInfo.getCardNum().startsWith("FA")) {
								MyMposEmvswipeLister.wisePadController
										.sendOnlineProcessResult(null);
							}
						}

					}
					showToast(getResources().getString(
							R.string.msg_error_net_no_response));
				} else if (mEXMLData.getResultValue().equals("0000")) {
					showOtherPaySuccess(xmlData);
				} else if (!mEXMLData.getResultValue().equals("0002")
						&& !mEXMLData.getResultValue().equals("0001")) {
					int deviceType = mSettings.getInt("swiper_mode", 0);
					if (deviceType == 3006) {
						if (MyMposEmvswipeLister.wisePadController != null) {
							if (payInfo.getCardNum() != null
									&& payInfo.getCardNum().startsWith("FA")) {
								MyMposEmvswipeLister.wisePadController
										.sendOnlineProcessResult(null);

							}
						}

					}
					showToast(getResources().getString(R.string.msg_error)
							+ mEXMLData.getResultMessage());
				} else {
					showOtherPayFaile(xmlData);
				}
				// cleanValue runs after every result-code branch, before the next reply is
				// handled.
				mEXMLData.cleanValue();
			} else {
				showToast(strException);
			}
		} else {// 交易成功
			showOtherPaySuccess(xmlData);
		}
	}

	// 交易失败
	private void showOtherPayFaile(final EpaymentXMLData xmlData) {
		// OK opens LoginActivity for a result, with request code 0. The dialog shows the
		// authorization-expired text, and it is skipped while the activity is finishing.
		if (!this.isFinishing()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.hint_info)
					.setIcon(R.drawable.icon_failed)
					.setMessage(R.string.hint_auth_is_expire)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {

									Intent it = new Intent(
											BlueSearchCheckAcivity.this,
											LoginActivity.class);
									startActivityForResult(it, 0);
								}
							}).show();
		}
	}

	// 交易成功
	private void showOtherPaySuccess(final EpaymentXMLData xmlData) {
		if (!this.isFinishing()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.hint_info)
					.setIcon(R.drawable.icon_success)
					.setMessage(R.string.msg_success_pay)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									// In mode 3006, FA card data sends "8A023030" to the reader
									// before leaving, the same step a balance reply takes.
									int deviceType = mSettings.getInt(
											"swiper_mode", 0);
									if (deviceType == 3006) {
										if (MyMposEmvswipeLister.wisePadController != null) {
											if (payInfo.getCardNum() != null
													&& payInfo.getCardNum()
															.startsWith("FA")) {
												MyMposEmvswipeLister.wisePadController
														.sendOnlineProcessResult("8A023030");
											}
										}

									}
									// Result 129 tells the caller the payment succeeded.
									// Merchant-specific follow-up then runs before this screen
									// closes.
									setResult(129);
									moiveOrEshop(xmlData);
									BlueSearchCheckAcivity.this.finish();
								}
							}).show();
		}
		if (isPrintable
				&& !StringUtils.isBlank(mEXMLData.getPrintInfo())) {

		}
	}

	// 等待刷卡界面
	private void waitView() {
		// Each of waitView, connectView, startView and bankCardMoney makes exactly one of the four
		// panels visible and hides the other three.
		rel_swiper.setVisibility(View.VISIBLE);
		buletooth_show_line.setVisibility(View.GONE);
		llBankcard.setVisibility(View.GONE);
		line_start.setVisibility(View.GONE);
	}

	// 连接刷卡器界面
	private void connectView() {
		System.out.println("蓝牙列表");
		rel_swiper.setVisibility(View.GONE);
		line_start.setVisibility(View.GONE);
		llBankcard.setVisibility(View.GONE);
		buletooth_show_line.setVisibility(View.VISIBLE);
	}

	// 检测刷卡蓝牙已连接
	private void startView() {
		rel_swiper.setVisibility(View.GONE);
		line_start.setVisibility(View.VISIBLE);
		llBankcard.setVisibility(View.GONE);
		buletooth_show_line.setVisibility(View.GONE);
	}

	// 余额的时候界面
	private void bankCardMoney() {
		rel_swiper.setVisibility(View.GONE);
		line_start.setVisibility(View.GONE);
		llBankcard.setVisibility(View.VISIBLE);
		buletooth_show_line.setVisibility(View.GONE);
	}

	// 电影电商的跳转本地支付环节
	private void moiveOrEshop(EpaymentXMLData xmlData) {
		// For merchant "0005000001", the print info from the reply is posted to MoiveActivity's
		// static handler, which must already exist because obtainMessage is called on it directly.
		if (payInfo.getMerchantId().equals("0005000001")) {
			Message msg = MoiveActivity.handler.obtainMessage();
			msg.obj = xmlData.getPrintInfo();
			MoiveActivity.handler.sendMessage(msg);
		} else if (payInfo.getMerchantId().equals("0001000003")) {

		}
	}

	// 如果蓝牙没有配对进行搜索
	public void promptForConnection() {
		// When the reader is already linked, scanning is skipped and the card check starts at
		// once.
		if (!MyMposEmvswipeLister.isConntectBule) {
			connectView();
			// Classic Bluetooth lists the bonded devices first as paired rows, then starts a v2
			// scan with timeout 120 whose finds onBTv2DeviceListRefresh appends. LE only starts a
			// v4 scan, and onBTv4DeviceListRefresh later fills its list.
			if (!isBule4) {
				foundDevices.clear();
				list.clear();
				adapter.notifyDataSetChanged();
				Object[] pairedObjects = BluetoothAdapter.getDefaultAdapter()
						.getBondedDevices().toArray();
				BluetoothDevice[] pairedDevices = new BluetoothDevice[pairedObjects.length];
				// Each bonded device goes into foundDevices in the same order its row is added
				// below, which keeps row positions and device indexes aligned.
				for (int i = 0; i < pairedObjects.length; i++) {
					pairedDevices[i] = (BluetoothDevice) pairedObjects[i];
					foundDevices.add((BluetoothDevice) pairedObjects[i]);
				}
				for (int j = 0; j < pairedDevices.length; ++j) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", pairedDevices[j].getName());
					map.put("state", "已配对的装置");
					list.add(map);
				}
				MyMposEmvswipeLister.wisePadController.scanBTv2(DEVICE_NAMES,
						120);
				adapter.notifyDataSetChanged();
			} else {
				System.out.println("开始搜索蓝牙4");
				MyMposEmvswipeLister.wisePadController.scanBTv4(DEVICE_NAMES,
						120);
			}
		} else {
			startView();
			startEmvCheck();
		}
	}

	/**
	 * Devices in the same order as the rows of list. onItemClick passes foundDevices.get(position)
	 * to the controller to connect.
	 */
	private List<BluetoothDevice> foundDevices;

	/**
	 * Stops the scan type that promptForConnection started, chosen by isBule4.
	 */
	public void stopScanBTv() {
		if (!isBule4) {
			MyMposEmvswipeLister.wisePadController.stopScanBTv2();
		} else {
			MyMposEmvswipeLister.wisePadController.stopScanBTv4();
		}
	}

	// 开始检测刷卡或插卡
	private void startEmvCheck() {
		// Nothing starts while the activity is finishing or while payInfo or its action is
		// missing.
		if (!this.isFinishing() && payInfo != null
				&& payInfo.getDoAction() != null) {
			// BankCardNum only reads the stripe number, which comes back in
			// onReturnMagStripeCardNumber. BankCardBalance asks for a swipe or insert with timeout
			// "40", the hex order id and the log number. A payment first sets the amount on the
			// reader, and onReturnAmountConfirmResult then starts the card check.
			if (payInfo.getDoAction().equals("BankCardNum")) {
				System.out.println("获取卡号");
				MyMposEmvswipeLister.wisePadController.getMagStripeCardNumber();
			} else if (payInfo.getDoAction().equals("BankCardBalance")
					|| payInfo.getDoAction().equals("BankCardNum")) {
				Hashtable<String, Object> data = new Hashtable<String, Object>();
				data.put("checkCardMode",
						WisePadController.CheckCardMode.SWIPE_OR_INSERT);
				data.put("checkCardTimeout", "40");
				data.put(
						"orderID",
						CryptoUtils.getInstance().toHexString(
								payInfo.getOrderId().getBytes(), ""));
				// getTransLogNo also calls setTransLogUpdate(false) and copies the log number into
				// payInfo, so each check request also changes that state.
				data.put("randomNumber", CryptoUtils.getInstance()
						.toHexString(getTransLogNo(), ""));
				MyMposEmvswipeLister.wisePadController.checkCard(data);
			} else {
				showToastInfo(this, "请MPOS设备确认金额", Toast.LENGTH_SHORT);
				// The reader receives the amount without the yen sign or commas. For example,
				// "￥1,234.50" becomes "1234.50".
				MyMposEmvswipeLister.wisePadController.setAmount(
						deleMoneySymbol(payInfo.getTransactAmount()), "", "156",
						WisePadController.TransactionType.GOODS,
						new WisePadController.CurrencyCharacter[] { WisePadController.CurrencyCharacter.YEN });
			}
		}
	}

	// 获取流水号
	private byte[] getTransLogNo() {
		// Converts the hex log number from CryptoUtils into bytes and logs each byte. Callers
		// hex-encode these bytes again for the reader's randomNumber field.
		byte[] temp = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());

		for (int i = 0; i < temp.length; i++) {
			LogUtil.printInfo(Integer.toHexString(temp[i]));
		}
		// The log number is read again after this call, and that string is the one stored in
		// payInfo.
		CryptoUtils.getInstance().setTransLogUpdate(false);

		LogUtil.printError(CryptoUtils.getInstance().getTransLogNo());
		payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
		return temp;
	}

	// 刷卡提示,确认后回到初始界面
	private void startShuaka(String mssg) {
		// Only one such prompt is shown at a time. OK returns to the device list or the start
		// panel, depending on whether the reader is still linked.
		if (!this.isFinishing()) {
			if (errDialog == null || !errDialog.isShowing()) {
				errDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.hint_info)
						.setIcon(R.drawable.icon_success).setMessage(mssg)
						.setPositiveButton(R.string.button_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										startNewView();
									}
								}).show();
			}
		}
	}

	// 去掉金额符号
	private String deleMoneySymbol(String money) {
		// money must not be null. The sign is removed first, then every comma: "￥12,000" gives
		// "12000", and "8.00" comes back unchanged.
		String synbolMoney = money;
		if (money.contains("￥")) {
			synbolMoney = money.replace("￥", "");
		}
		if (synbolMoney.contains(",")) {
			synbolMoney = synbolMoney.replaceAll(",", "");
		}
		System.out.println("交易金额多少:" + synbolMoney);
		return synbolMoney;
	}

	// 刷卡失败
	private void errShuaka(String mssg) {
		// Unlike startShuaka, OK here finishes the activity, so this dialog ends the whole flow.
		if (!this.isFinishing()) {
			new AlertDialog.Builder(this).setTitle(R.string.hint_info)
					.setIcon(R.drawable.icon_success).setMessage(mssg)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									BlueSearchCheckAcivity.this.finish();
								}
							}).show();
		}
	}

	private void startNewView() {
		// Shows the device list when no reader is linked, or the start panel when one is, so the
		// user can try again.
		if (!MyMposEmvswipeLister.isConntectBule) {
			connectView();
		}else{
			startView();
		}
	}

	@Override
	public void onBTv2Connected(BluetoothDevice bluetoothDevice) {
		// A classic Bluetooth connect goes straight to the card check after a one-second pause. An
		// LE connect goes through updateUI with CONNECT_START instead.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		startEmvCheck();
	}

	@Override
	public void onBTv2Detected() {

	}

	@Override
	public void onBTv2DeviceListRefresh(List<BluetoothDevice> devices) {
		// Each refresh appends to both lists in the same order, after the paired rows added by
		// promptForConnection.
		if (list != null) {
			for (int i = 0; i < devices.size(); ++i) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", devices.get(i).getName());
				map.put("state", "新发现的装置");
				list.add(map);
				foundDevices.add(devices.get(i));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBTv2Disconnected() {
	}

	@Override
	public void onBTv2ScanStopped() {

	}

	@Override
	public void onBTv2ScanTimeout() {

	}

	@Override
	public void onBTv4Connected() {
		// Posts CONNECT_START so the handler shows the connecting text and then starts the card
		// check on the main thread.
		updateUI.sendMessage(updateUI.obtainMessage(CONNECT_START, "蓝牙连接中..."));
	}

	@Override
	public void onBTv4DeviceListRefresh(List<BluetoothDevice> devices) {
		// An LE refresh replaces both lists with the full set it receives, so row i always shows
		// devices.get(i).
		foundDevices.clear();
		foundDevices.addAll(devices);
		if (list != null) {
			list.clear();
			System.out.println("蓝牙4设备数量:" + devices.size());
			for (int j = 0; j < devices.size(); ++j) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", devices.get(j).getName());
				map.put("state", "可连接的装置");
				list.add(map);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBTv4Disconnected() {
	}

	@Override
	public void onBTv4ScanStopped() {
	}

	@Override
	public void onBTv4ScanTimeout() {
	}

	@Override
	public void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {

	}

	@Override
	public void onError(WisePadController.Error errorState) {
		// CMD_NOT_AVAILABLE is ignored. Most device and input errors show a startShuaka prompt
		// that returns to the list or the start panel. An uninitialised link rescans, an already
		// started link goes straight to the card check, and an LE-unsupported error only shows a
		// toast.
		if (errorState == WisePadController.Error.CMD_NOT_AVAILABLE) {

		} else if (errorState == WisePadController.Error.TIMEOUT) {
			startShuaka(getString(R.string.device_no_response));
		} else if (errorState == WisePadController.Error.DEVICE_RESET) {
			startShuaka(getString(R.string.device_reset));
		} else if (errorState == WisePadController.Error.UNKNOWN) {
			startShuaka(getString(R.string.unknown_error));
		} else if (errorState == WisePadController.Error.DEVICE_BUSY) {
			startShuaka(getString(R.string.device_busy));
		} else if (errorState == WisePadController.Error.INPUT_OUT_OF_RANGE) {
			startShuaka(getString(R.string.out_of_range));
		} else if (errorState == WisePadController.Error.INPUT_INVALID_FORMAT) {
			startShuaka(getString(R.string.invalid_format));
		} else if (errorState == WisePadController.Error.INPUT_ZERO_VALUES) {
			startShuaka(getString(R.string.zero_values));
		} else if (errorState == WisePadController.Error.INPUT_INVALID) {
			startShuaka(getString(R.string.input_invalid));
		} else if (errorState == WisePadController.Error.CASHBACK_NOT_SUPPORTED) {
			startShuaka(getString(R.string.cashback_not_supported));
		} else if (errorState == WisePadController.Error.CRC_ERROR) {
			startShuaka(getString(R.string.crc_error));
		} else if (errorState == WisePadController.Error.COMM_ERROR) {
			startShuaka(getString(R.string.comm_error));
		} else if (errorState == WisePadController.Error.FAIL_TO_START_BTV2) {
			startShuaka(getString(R.string.fail_to_start_bluetooth_v2));
		} else if (errorState == WisePadController.Error.FAIL_TO_START_BTV4) {
			startShuaka(getString(R.string.fail_to_start_bluetooth_v4));
		} else if (errorState == WisePadController.Error.FAIL_TO_START_AUDIO) {
			startShuaka(getString(R.string.fail_to_start_audio));
		} else if (errorState == WisePadController.Error.INVALID_FUNCTION_IN_CURRENT_MODE) {
			startShuaka(getString(R.string.invalid_function));
		} else if (errorState == WisePadController.Error.COMM_LINK_UNINITIALIZED) {
			promptForConnection();
		} else if (errorState == WisePadController.Error.BTV2_ALREADY_STARTED) {
			startEmvCheck();
		} else if (errorState == WisePadController.Error.BTV4_ALREADY_STARTED) {
			showToastInfo(
					this,
					getString(R.string.bluetooth_4_already_started),
					Toast.LENGTH_SHORT);
			startEmvCheck();
		} else if (errorState == WisePadController.Error.BTV4_NOT_SUPPORTED) {
			showToastInfo(
					this,
					getString(R.string.bluetooth_4_not_supported),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onRequestDisplayText(WisePadController.DisplayText displayText) {

	}

	/**
	 * 让用户确认交易,最后一布
	 */
	@Override
	public void onRequestFinalConfirm() {
		// The reader's final confirmation is answered yes at once; no user prompt is shown here.
		MyMposEmvswipeLister.wisePadController.sendFinalConfirmResult(true);
	}

	@Override
	public void onRequestInsertCard() {
	}

	/**
	 * 刷卡器返回数据
	 */
	@Override
	public void onRequestOnlineProcess(String tlv) {
		// Decodes the reader's TLV into a table and keeps only finalMessage and maskedPAN. The
		// keys are unique, so sorting them does not change which values are picked.
		String finalMessage = "";
		Hashtable<String, String> decodeData = WisePadController
				.decodeTlv(tlv);

		Object[] keys = decodeData.keySet().toArray();
		Arrays.sort(keys);
		// 解析返回数据
		for (Object key : keys) {
			String value = decodeData.get(key);
			// If finalMessage is absent it stays "", and the data is rejected with a dialog that
			// closes the activity.
			if (key.equals("finalMessage")) {
				finalMessage = value;
			} else if (key.equals("maskedPAN")) {
				maskedPAN = value;
			}
		}
		// 开始向服务器请求数据
		if (!finalMessage.equals("")) {
			// The "FA" prefix marks EMV card data, and handleResult checks for it.
			// CONNECT_DEVICE_SUCCESS then runs returnDataDeal to contact the server.
			payInfo.setCardNum("FA" + finalMessage);
			updateUI.sendMessage(updateUI.obtainMessage(CONNECT_DEVICE_SUCCESS,
					"处理完成..."));
		} else {
			errShuaka("数据不合法");
		}
	}

	@Override
	public void onRequestPinEntry() {

	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> appList) {
		// The first application in the list is always chosen, without asking the user.
		MyMposEmvswipeLister.wisePadController.selectApplication(0);
	}

	@Override
	public void onRequestSetAmount() {
		// Balance and card-number flows send amount "0" as an INQUIRY, and payments send the
		// cleaned amount as GOODS. Both use the currency values "156" and YEN.
		if (payInfo.getDoAction().equals("BankCardBalance")
				|| payInfo.getDoAction().equals("BankCardNum")) {
			MyMposEmvswipeLister.wisePadController.setAmount("0", "", "156",
					WisePadController.TransactionType.INQUIRY,
					new WisePadController.CurrencyCharacter[] {WisePadController.CurrencyCharacter.YEN });
		} else {
			MyMposEmvswipeLister.wisePadController.setAmount(
					deleMoneySymbol(payInfo.getTransactAmount()), "", "156",
					WisePadController.TransactionType.GOODS,
					new WisePadController.CurrencyCharacter[] { WisePadController.CurrencyCharacter.YEN });
		}
	}

	@Override
	public void onRequestTerminalTime() {
		// Local time as twelve digits: two each for year, month, day, hour (24-hour clock), minute
		// and second.
		String terminalTime = new SimpleDateFormat("yyMMddHHmmss")
				.format(Calendar.getInstance().getTime());
		MyMposEmvswipeLister.wisePadController.sendTerminalTime(terminalTime);
	}

	@Override
	public void onReturnAmount(Hashtable<String, String> amountData) {

	}

	@Override
	public void onReturnAmount(String amount, String currencyCode) {

	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {

	}

	/**
	 * 刷卡器获取卡号 判断是IC还是MAG
	 */
	@Override
	public void onReturnMagStripeCardNumber(WisePadController.CheckCardResult result,
			String cardnumber) {
		// Only MCR and TRACK2_ONLY results hand the number to the caller through CONNECT_QUERY. A
		// bad swipe prompts a retry, and every other result does nothing.
		System.out.println("卡号信息");
		// 刷卡
		if (result == WisePadController.CheckCardResult.NONE
				|| result == WisePadController.CheckCardResult.ICC
				|| result == WisePadController.CheckCardResult.NOT_ICC) {
		} else if (result == WisePadController.CheckCardResult.BAD_SWIPE) {
			startShuaka(getString(R.string.bad_swipe));
		} else if (result == WisePadController.CheckCardResult.MCR) {
			updateUI.sendMessage(updateUI.obtainMessage(CONNECT_QUERY,
					cardnumber));
		} else if (result == WisePadController.CheckCardResult.NO_RESPONSE) {
		} else if (result == WisePadController.CheckCardResult.TRACK2_ONLY) {
			updateUI.sendMessage(updateUI.obtainMessage(CONNECT_QUERY,
					cardnumber));
		}
	}

	@Override
	public void onReturnTransactionResult(WisePadController.TransactionResult result,
			Hashtable<String, String> decodeData) {
		// Terminated, declined and cancelled results end the flow through errShuaka. Any other
		// result leaves the screen as it is.
		String message = "";
		if (result == WisePadController.TransactionResult.TERMINATED) {
			message = getString(R.string.transaction_terminated);
		} else if (result == WisePadController.TransactionResult.DECLINED) {
			message = getString(R.string.transaction_declined);
		} else if (result == WisePadController.TransactionResult.CANCEL) {
			message = getString(R.string.transaction_cancel);
		}
		// 刷卡拒绝
		if (!message.equals(""))
			errShuaka(message);
	}

	@Override
	public void onWaitingForCard() {
		// Closes the progress dialog and any retry prompt before updateUI switches to the swipe or
		// insert panel.
		disMissDilog();
		if (errDialog != null && errDialog.isShowing()) {
			errDialog.dismiss();
		}
		updateUI.sendMessage(updateUI.obtainMessage(CONNECT_DEVICE_WAIT,
				getResources().getString(R.string.hint_msg_please_swiper)));
	}

	@Override
	public void onReturnCheckCardResult(WisePadController.CheckCardResult result,
			Hashtable<String, String> decodedData) {
		// A timed-out check offers a retry prompt. A chip card starts the EMV flow, whose card
		// data later arrives in onRequestOnlineProcess. A swipe goes to the server directly.
		if (result == WisePadController.CheckCardResult.NONE) { // checkCard 超时
			startShuaka("刷卡或插卡已超时");
		} else if (result == WisePadController.CheckCardResult.ICC) { // IC卡
			updateUI.sendMessage(updateUI.obtainMessage(11, getResources()
					.getString(R.string.hint_msg_connecting)));
			// The same twelve-digit local time format as onRequestTerminalTime.
			String terminalTime = new SimpleDateFormat("yyMMddHHmmss")
					.format(Calendar.getInstance().getTime());
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("emvOption", WisePadController.EmvOption.START);
			data.put("terminalTime", terminalTime);
			data.put("checkCardTimeout", "30");
			data.put("setAmountTimeout", "30");
			data.put("selectApplicationTimeout", "30");
			data.put("finalConfirmTimeout", "30");
			// Each interactive EMV step gets 30, while the online step gets 500 so it can wait for
			// the server reply.
			data.put("onlineProcessTimeout", "500");
			data.put(
					"orderID",
					CryptoUtils.getInstance().toHexString(
							payInfo.getOrderId().getBytes(), ""));
			data.put("randomNumber",
					CryptoUtils.getInstance().toHexString(getTransLogNo(), ""));
			MyMposEmvswipeLister.wisePadController.startEmv(data);
		} else if (result == WisePadController.CheckCardResult.NOT_ICC) {

			startShuaka("无法识别的芯片卡,请确认重试");
		} else if (result == WisePadController.CheckCardResult.BAD_SWIPE) {

			startShuaka("刷卡不良好,请再试刷卡");
		} else if (result == WisePadController.CheckCardResult.MCR) { // 磁条卡
			// finalMessage must be present in decodedData, because equals is called on it. Swiped
			// data becomes "FB" plus finalMessage and goes to the server without the EMV steps, so
			// handleResult sends no online result for it.
			String finalMessage = decodedData.get("finalMessage");
			if (!finalMessage.equals("")) {
				maskedPAN = decodedData.get("maskedPAN");
				payInfo.setCardNum("FB" + finalMessage);
				tv_bankcard_id.setText(MessageFormat.format(getResources()
						.getString(R.string.text_param1), maskedPAN));
				updateUI.sendMessage(updateUI.obtainMessage(
						CONNECT_DEVICE_SUCCESS, null));
			} else {
				errShuaka("数据不合法");
			}
		} else if (result == WisePadController.CheckCardResult.NO_RESPONSE) {
			startShuaka("刷卡或插卡不正常,按开始再试一次");
		} else if (result == WisePadController.CheckCardResult.TRACK2_ONLY) {

			startShuaka("刷卡或插卡不正常,请按开始再试一次");
		} else if (result == WisePadController.CheckCardResult.USE_ICC_CARD) {

			startShuaka("请使用ICC卡");
		}
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean cancelSuccess) {
		// Both outcomes show a dialog whose OK button closes the activity; only the text differs.
		if (cancelSuccess) {
			errShuaka(getResources().getString(
					R.string.cancel_check_card_success));
		} else {
			errShuaka(getResources()
					.getString(R.string.cancel_check_card_fail));
		}
	}

	@Override
	public void onReturnAmountConfirmResult(boolean isSuccess) {
		// Once the amount is confirmed on the reader, the payment continues with the same card
		// check request that the balance flow sends from startEmvCheck.
		if (isSuccess) {
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("checkCardMode",
					WisePadController.CheckCardMode.SWIPE_OR_INSERT);
			data.put("checkCardTimeout", "40");
			data.put(
					"orderID",
					CryptoUtils.getInstance().toHexString(
							payInfo.getOrderId().getBytes(), ""));
			data.put("randomNumber",
					CryptoUtils.getInstance().toHexString(getTransLogNo(), ""));
			MyMposEmvswipeLister.wisePadController.checkCard(data);
		} else {
			// Refusing the amount ends the flow with a dialog that closes the activity.
			errShuaka("金额取消");
		}
	}

}
