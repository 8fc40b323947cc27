/*
 * Runs the payment-confirmation and bank-card-query screen. It reads a PayInfo from the launching
 * intent, shows either an account-password form or a card-swipe flow, and passes the resulting
 * parameters to the base activity's AddHashMap and startAction, with replies coming back into
 * handleResult. Card reads go through one of five swiper branches picked by the stored
 * "swiper_mode" value (3001 to 3005), and their callbacks post numbered messages to the updateUI
 * handler, which shows dialogs, asks for the PIN or submits the request. PayInfo's doAction string
 * is the shared state: each step sets it before a request, and each callback reads it to choose a
 * branch. A chosen and connected swiper is needed before any card path starts, and the PIN panel
 * must have been shown before the card branches of sentRequest read its field.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bbpos.emvswipe.EmvSwipeController;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.service.HeadsetPlugReceiver;
import com.vallanor.impay.swiper.CBbposSwiperStateListener;
import com.vallanor.impay.swiper.CFskSwiperStateListener;
import com.vallanor.impay.swiper.CMySwiperStateListener;
import com.vallanor.impay.swiper.CRiyuSwiperStateListener;
import com.vallanor.impay.swiper.MyBaseEmvswipeLister;
import com.vallanor.impay.swiper.MyBbposEmvswipeLister;
import com.vallanor.impay.swiper.MyFskEmvswipeLister;
import com.vallanor.impay.swiper.MyRiyuEmvswipeLister;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.itron.android.ftf.Util;
import com.itron.cswiper4.CSwiper;
import com.itron.protol.android.CommandReturn;
import com.galrora.vipos.Swiper;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;

import org.apache.commons.lang.StringUtils;

/**
 * [缴费确认]
 */
public class CommonPayConfirmActivity extends BaseActivity implements
		CBbposSwiperStateListener, CRiyuSwiperStateListener,
		CFskSwiperStateListener, CMySwiperStateListener,
		CSwiper.CSwiperStateChangedListener {
	private ProgressDialog autoDialog;
	private GetKsnThread getksnThread;
	private ButtonOnClickListener btn_clickListener = null;
	/**
	 * Holds the current one-second tick of the SMS-code resend countdown; each tick thread is
	 * replaced by a new one started from myMessageHandler.
	 */
	private Thread waitThread = null;// 点击获取验证码
	private TextView tv_method;// 充值方式
	private TextView tv_amount;// 充值金额
	private TextView tv_prepay_card_id;// 充值卡卡号
	private TextView tv_balance;// 账户余额
	private Button btn_ok;
	private EditText et_pay_pwd;// 缴费用户密码
	private EditText et_password; // 请输入密码 （手机刷卡支付）
	private EditText et_code; // 验证码
	private Button btn_getCode;
	private RelativeLayout rl_account_balance;
	private RelativeLayout rl_pay_pw;// 请输入支付密码布局
	/**
	 * Ticks counted by the resend countdown; it is reset to 0 when a new code notice is confirmed
	 * and compared against 120, so the button text shows 120 minus this value.
	 */
	private int mCount = 0;
	/**
	 * True while the countdown runs; the handler only updates the button while it is set and
	 * clears it when the count reaches 120.
	 */
	private boolean isRunningWait = false;
	/**
	 * Set once a GetMobileMac reply arrives; btn_ok refuses to pay while the code row is visible
	 * and this is still false.
	 */
	private boolean haveGetValidate = false;
	/**
	 * Inline "please swipe" panel; showProgressDialog shows it only for the exact please-swipe
	 * resource string, and most swipe results hide it again.
	 */
	private RelativeLayout dialog;// 刷卡器显示
	/**
	 * Spinner for every other progress message; it is created in onCreate so the isShowing and
	 * dismiss calls have an instance before any swiper callback arrives.
	 */
	private ProgressDialog dialog1;
	/**
	 * Card PIN entry panel, shown by showInputPassword after a successful read and hidden in
	 * onStart, by its cancel button and by its confirm button.
	 */
	private RelativeLayout rel_pass;// 刷卡输入密码
	private TextView tv_bankcard_id;// 充值银行卡卡号
	private TextView tv_bankcard_balance;// 银行卡余额
	private LinearLayout llBankcard, llPay;// 银行卡信息
	private RelativeLayout rlCard;
	private View view03, view04;
	private RelativeLayout rlCode;
	private RelativeLayout rlCardId;
	private View v_balance;

	/**
	 * Only the controller for the current deviceType is assigned, by connectSwiper; stopSwiper
	 * stops whichever of these four are non-null.
	 */
	private Swiper swiperCtrl = null;
	private CSwiper f2fswiper;
	public CSwiperAdapter bBposSwiper;
	/**
	 * FSK controller, set for device type 3002; it also prints the receipt in showOtherPaySuccess
	 * when isPrintable is true.
	 */
	public cmdtest commandtest = null;
	private ScrollView scroll;
	/**
	 * Set only by GetKsnThread from the terminal serial number. It selects the "FD" or "FE" card
	 * prefix in swiperCard, whether message 115 pays at once or opens the signature screen, and
	 * whether a successful payment prints.
	 */
	private boolean isPrintable = false;

	/**
	 * Overwritten in onCreate from the "swiper_mode" setting, where 0 means no swiper type has
	 * been chosen; the number selects the branch in connectSwiper and swiperCard.
	 */
	private int deviceType = 3005;

	byte[] check_key = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00 };
	/**
	 * 1 for account-style payments that use the pay password, 2 for card payment and card queries;
	 * the click listener's fallback branch checks it.
	 */
	private int flag = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen (signature or login, both started with request code 0) that returns 128
		// passes that code on and closes this screen as well.
		if (resultCode == 128) {
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pay_confirm);
		// Keeps the soft keyboard hidden when the screen opens, so the password fields do not
		// raise it before the user taps them.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		dialog1 = new ProgressDialog(this);

		dialog = (RelativeLayout) findViewById(R.id.rel_swiper);
		rel_pass = (RelativeLayout) findViewById(R.id.rel_pass);

		btn_clickListener = new ButtonOnClickListener();// 点击事件
		scroll = (ScrollView) findViewById(R.id.scrollView1);
		// 交易详情
		tv_method = (TextView) findViewById(R.id.tv_method);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_prepay_card_id = (TextView) findViewById(R.id.tv_prepay_card_id);
		// 验证码
		et_code = (EditText) findViewById(R.id.et_validate_code);
		// 获取验证码
		btn_getCode = (Button) findViewById(R.id.btn_get_validate_code);
		btn_getCode.setOnClickListener(btn_clickListener);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(btn_clickListener);
		// 验证码Layout
		rlCode = (RelativeLayout) findViewById(R.id.rlCode);
		// 缴费方式
		llPay = (LinearLayout) findViewById(R.id.linearLayout4);
		// 充值卡id
		rlCard = (RelativeLayout) findViewById(R.id.RelativeLayout02);
		rlCard.setVisibility(View.GONE);
		view03 = findViewById(R.id.View03);
		view03.setVisibility(View.GONE);
		// 卡信息
		rlCardId = (RelativeLayout) findViewById(R.id.rlCardId);
		// 账户余额 view
		v_balance = findViewById(R.id.vBalance);
		// 银行卡id
		tv_bankcard_id = (TextView) findViewById(R.id.tv_bankcard_id);
		// 银行卡余额金额
		tv_bankcard_balance = (TextView) findViewById(R.id.tv_bankcard_balance);
		// 银行卡
		llBankcard = (LinearLayout) findViewById(R.id.llBankcard);

		// payInfo is a field of the base activity; the rest of onCreate dereferences it, so the
		// launching intent must carry a "payInfo" extra.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		// Read before the layout branches below because the card-number query hides btn_ok for
		// some device types.
		deviceType = mSettings.getInt("swiper_mode", 0);

		// 初始化网络
		initNetwork();

		// 初始化界面
		if (payInfo != null) {
			// Balance query: flag 2 and the pay tool forced to "01", so the device check at the
			// end of onCreate runs and the swipe flow is used.
			if (payInfo.getDoAction().equals("BankCardBalance")) {// 查询银行卡
				initTitle(R.string.title_query_bankcard_balance);
				btn_ok.setText(R.string.button_swiper_card);
				rlCode.setVisibility(View.GONE);
				llPay.setVisibility(View.GONE);
				flag = 2;
				payInfo.setPayTool("01");
			} else if (payInfo.getDoAction().equals("BankCardNum")) {// 查询银行卡卡号
				initTitle(R.string.title_query_bankcard_balance);
				btn_ok.setText("获取卡号");
				// For 3001, 3002 and 3003 connectSwiper below starts reading right away, so no
				// button is needed; 3004 and 3005 only connect there and wait for this button to
				// start swiping.
				if (deviceType != 3004 && deviceType != 3005) {
					btn_ok.setVisibility(View.GONE);
				}

				rlCode.setVisibility(View.GONE);
				llPay.setVisibility(View.GONE);
				flag = 2;
				payInfo.setPayTool("01");
				llBankcard.setVisibility(View.GONE);
			} else {// 缴费
				// tv_method shows the order id and tv_amount the real amount formatted by
				// MoneyEncoder.
				tv_method.setText(payInfo.getOrderId());
				tv_amount.setText(MoneyEncoder
						.decodeFormat(payInfo.getRealAmt()));

				rl_pay_pw = (RelativeLayout) findViewById(R.id.relativeLayout33);

				// 请输入支付密码
				et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);

				// Pay tool "02" shows the pay-password and balance rows and queries the balance at
				// once; getBalance switches doAction to JFPalAcctEnquiry for that reply.
				if (payInfo.getPayTool().equals("02")) {// 金付宝账户支付
					initTitle(R.string.title_pay_by_jfpal_account);

					rl_pay_pw = (RelativeLayout) findViewById(R.id.relativeLayout33);
					rl_pay_pw.setVisibility(View.VISIBLE);// 金付宝账户支付

					// 账户余额
					rl_account_balance = (RelativeLayout) findViewById(R.id.rlAccountBalance);
					rl_account_balance.setVisibility(View.VISIBLE);

					view04 = findViewById(R.id.View04);
					view04.setVisibility(View.VISIBLE);

					getBalance();
				} else if ("03".equals(payInfo.getPayTool()) || "04".equals(payInfo.getPayTool())) {// 合并账户、预付卡
					// Paid like the account: SMS code and pay password (flag stays 1).
					initTitle(R.string.title_pay_by_jfpal_account);
					rl_pay_pw.setVisibility(View.VISIBLE);
				} else {// 金付宝卡
					// Every other pay tool (01) is a card payment from here on.
					payInfo.setDoAction("JFPalCardPay");
					flag = 2;
					rlCode.setVisibility(View.GONE);
					initTitle(R.string.title_pay_by_bank_card);

				}
			}
		}

		// 如果是刷卡 - 需要检测是否已连接刷卡设备
		if ("01".equals(payInfo.getPayTool())) {
			// The reader check runs only for pay tool "01". With no plug detected the user is
			// offered the self-check screen or leaves; with deviceType 0 they are told to choose a
			// swiper type; otherwise the reader is connected now.
			if (!HeadsetPlugReceiver.isCheckDevice) {
				buleDeviceDialogShow();
			} else {
				if (deviceType == 0) {
					String message = "未检测到刷卡器，请在(更多-刷卡器自助检测)选择您正确的刷卡器类型";
					pleaseCheckDevice(message);
				} else {
					connectSwiper(deviceType);
				}
			}

		}
	}

	/**
	 * 如果是刷卡 - 刷卡设备未连接的情况，弹对话框
	 */
	private void buleDeviceDialogShow() {
		// Both buttons close this screen; the positive one first opens the swiper self-check
		// screen.
		new AlertDialog.Builder(CommonPayConfirmActivity.this)
				.setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon_success)
				.setMessage("未检测到设备的插入是否选择蓝牙POS连接?")
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// 调转至自助检测界面
								Intent intent = new Intent(
										CommonPayConfirmActivity.this,
										SelfCheckSwiperActivity.class);
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						}).show();

	}

	/**
	 * Sets doAction first so handleResult recognises the reply and writes the balance into
	 * tv_balance. acctType "00" is sent for pay tool "02" and "01" for "03"; the phone number
	 * comes from the "BINDPHONENUM" setting, empty when unset.
	 */
	private void getBalance() {
		payInfo.setDoAction("JFPalAcctEnquiry");
		AddHashMap("mobileNo",
				mSettings.getString("BINDPHONENUM", ""));

		if (payInfo.getPayTool().equals("02")) {
			AddHashMap("acctType", "00");
		} else if (payInfo.getPayTool().equals("03")) {
			AddHashMap("acctType", "01");
		}

		startAction(
				this.getResources().getString(R.string.msg_wait_to_query_balance),
				true);
	}

	@Override
	protected void onDestroy() {
		// Stops any reader before the activity is destroyed so its session does not outlive the
		// screen.
		stopSwiper();
		System.gc();
		super.onDestroy();
	}

	private void stopSwiper() {
		if (f2fswiper != null) {
			f2fswiper.stopCSwiper();
			f2fswiper.deleteCSwiper();
		}

		if (bBposSwiper != null) {
			try {
				// If stopping the BBPOS adapter throws, it is released instead.
				bBposSwiper.stopCSwiper();
			} catch (Exception e) {
				bBposSwiper.releaseCSwiper();
			}
		}
		if (swiperCtrl != null) {
			swiperCtrl.stopSwipe();
		}

		if (commandtest != null) {
			commandtest.stopCSwiper();
		}

	}

	/**
	 * 请求交易
	 */
	private void sentRequest() {
		// Card payments for the listed merchant ids do not send the request here: a PIN of 0 or 6
		// characters opens HandSignActivity with payInfo, and its result comes back through
		// onActivityResult. Any other length shows the length error.
		if ((payInfo.getMerchantId().equals("0002000002") 
				|| payInfo.getMerchantId().equals("0004000001") 
				|| payInfo.getMerchantId().equals("0002000007")
				|| payInfo.getMerchantId().equals("0002000002"))
				&& "JFPalCardPay".equals(payInfo.getDoAction())) {
			
			// et_password is assigned in showInputPassword, so this branch relies on the PIN panel
			// having been shown after a card read.
			int len = et_password.getText().toString().length();

			if (len != 0 && len != 6) {
				showToastInfo(this,
						getResources().getString(R.string.msg_error_bank_pwd_not_match),
						Toast.LENGTH_SHORT);
			}else{
				// 跳转到手机签名界面页面
				Intent it = new Intent(CommonPayConfirmActivity.this,
						HandSignActivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
			}		
		}else if ("JFPalCardPay".equals(payInfo.getDoAction())) {
			int len = et_password.getText().toString().length();

			// Other card payments are sent directly when the PIN has 0 or 6 characters. Example: a
			// 4-digit entry shows the length error; an empty entry is sent with the empty card
			// password stored by the confirm button.
			if (len == 0 || len == 6) {

				payInfo.setDoAction("JFPalCardPay");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("cardInfo", payInfo.getCardNum());
				AddHashMap("cardPassword", payInfo.getCardPwd());
				AddHashMap("merchantId", payInfo.getMerchantId());
				AddHashMap("productId", payInfo.getProductId());
				AddHashMap("orderAmt",
						MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
				AddHashMap("orderId", payInfo.getOrderId());
				startAction(getResources().getString(R.string.msg_wait_to_pay),
						false);
			} else {
				// 刷卡_密码位数不等于0，6，提示“密码长度不对”
				showToastInfo(
						this,
						getResources().getString(
								R.string.msg_error_bank_pwd_not_match),
						Toast.LENGTH_SHORT);
			}
		} else {

			// Account-style payments (doAction other than JFPalCardPay) only need a non-empty pay
			// password; it is stored in payInfo and added as "password" on top of the parameters
			// the click listener already added.
			int len = et_pay_pwd.getText().toString().length();

			if (len == 0) {
				showToastInfo(
						this,
						getResources().getString(
								R.string.msg_error_password_is_null),
						Toast.LENGTH_SHORT);
			} else {
				payInfo.setPwd(et_pay_pwd.getText().toString());
				AddHashMap("password", payInfo.getPwd());
				startAction(getResources().getString(R.string.msg_wait_to_pay),
						false);
			}
		}
	}

	// 显示刷卡输入密码
	void showInputPassword() {
		// Clears the PIN field on every showing so a previous entry is not reused, and binds
		// confirm and cancel to the shared click listener, which tells them apart by view id.
		LogUtil.printError("show input password");
		rel_pass.setVisibility(View.VISIBLE);// 输入密码
		// The field is looked up here, not in onCreate, so et_password stays null until the first
		// card read reaches this method.
		et_password = (EditText) findViewById(R.id.etppw_pwd);
		et_password.setText("");

		// 确定
		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(btn_clickListener);

		// 取消
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(btn_clickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 下面的代码需要，不然，在按返回按钮，退出程序重进后，刷卡密码界面还会出现
		if (rel_pass != null) {
			rel_pass.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Hides whatever is showing, then picks the display by string equality: the exact please-swipe
	 * resource text shows the inline panel, any other text a new cancelable spinner whose cancel
	 * does nothing more. Callers posting message 11 must pass that exact resource string to get
	 * the panel.
	 */
	private void showProgressDialog(String msg) {
		if (dialog != null && dialog.getVisibility() == View.VISIBLE) {
			dialog.setVisibility(View.GONE);
		}
		if (dialog1 != null && dialog1.isShowing()) {
			dialog1.dismiss();
		}

		if (getResources().getString(R.string.hint_msg_please_swiper)
				.equals(msg)) {
			dialog.setVisibility(View.VISIBLE);
		} else {
			dialog1 = ProgressDialog.show(CommonPayConfirmActivity.this, null,
					msg, true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}
	}

	/**
	 * Starts reading a card on a new thread, so the call may block on the reader; results reach
	 * the screen only through updateUI messages or the reader callbacks. The CryptoUtils
	 * transaction log number, as bytes, is the random value handed to the reader and, as a string,
	 * is kept in payInfo.
	 */
	private void swiperCard(final int pos_type) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				int ctrlmode = 3;// 刷卡模式

				// The hex log number is converted to bytes before setTransLogUpdate(false), then
				// read again as a string for payInfo; btn_ok sets the flag to true before each new
				// swipe.
				byte[] random = Util.HexToBin(CryptoUtils.getInstance()
						.getTransLogNo());

				for (int i = 0; i < random.length; i++) {
					LogUtil.printInfo(Integer.toHexString(random[i]));
				}

				CryptoUtils.getInstance().setTransLogUpdate(false);

				LogUtil.printError(CryptoUtils.getInstance().getTransLogNo());

				payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());

				// 3001 gets mode 3, the random bytes, the order id bytes and the value 40; 3003
				// gets the same order id and random value as hex strings; 3004 gets the order id
				// and the log number string.
				if (pos_type == 3001) {
					if (f2fswiper != null) {
						System.out.println("启动普通刷卡指定");
						f2fswiper.startCSwiper(ctrlmode, random, payInfo
								.getOrderId().getBytes(), 40);
					}
				} else if (pos_type == 3003) {
					System.out.println("启动\tBBPOS指定");
					if (bBposSwiper != null) {
						bBposSwiper.startCSwiper(CryptoUtils.getInstance()
								.toHexString(payInfo.getOrderId().getBytes(),
										""), CryptoUtils.getInstance()
								.toHexString(random, ""));
					}
				} else if (pos_type == 3004) {
					System.out.println("启动锐芋");

					if (swiperCtrl != null) {
						swiperCtrl.startSwipe(payInfo.getOrderId(),
								payInfo.getTransLogNo());
					}
				} else if (pos_type == 3002) {
					// The FSK reader is driven synchronously here: show the swipe panel, then
					// either read the card number on another thread or call getcardpsw, which
					// returns the card data or a blank string.
					updateUI.sendMessage(updateUI.obtainMessage(
							11,
							getResources().getString(
									R.string.hint_msg_please_swiper)));
					// FskSwiper
					if (payInfo.getDoAction().equals("BankCardNum")) {
						new TheadNumCard().start();
					} else {
						String result = "";
						if (payInfo.getDoAction().equals("BankCardBalance")) {
							// A balance query sends the amount "000"; a payment sends the real
							// amount in the reader's format from MoneyEncoder.
							result = commandtest.getcardpsw(random,
									payInfo.getOrderId().getBytes(), "000");
						} else {
							LogUtil.printInfo("money:="
									+ MoneyEncoder.encodeForSwiper(payInfo
											.getRealAmt()));
							result = commandtest.getcardpsw(random, payInfo
									.getOrderId().getBytes(), MoneyEncoder
									.encodeForSwiper(payInfo.getRealAmt()));
						}
						// A blank result is reported as a timeout (message 113, reconnect dialog);
						// otherwise the data is prefixed "FD" for a printable reader or "FE" for
						// any other, and message 115 submits it.
						if (StringUtil.isBlank(result)) {
							updateUI.sendMessage(updateUI.obtainMessage(
									113,
									 "操作超时"));
						} else {
							LogUtil.printInfo("刷卡成功");
							if (isPrintable)
								payInfo.setCardNum("FD"
										+ result);
							else
								payInfo.setCardNum("FE" + result);
							updateUI.sendMessage(updateUI
									.obtainMessage(
											115,
											"成功"));
						}
					}

				} else if (pos_type == 3005) {
					// EMV
					sendEnmiverStart();
				}
			}
		}).start();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

		// The reply is routed by the doAction set before the request, so every request path must
		// set doAction before calling startAction.
		if (payInfo.getDoAction().equals("JFPalAcctEnquiry")) {
			tv_balance.setText(MoneyEncoder.decodeFormat(xmlData
					.getBalanceValue()));// 账户余额
		} else if (payInfo.getDoAction().equals("GetMobileMac")) {
			// A GetMobileMac reply marks the code as fetched; pressing OK on the notice greys out
			// the button and starts the 120-step countdown from zero.
			haveGetValidate = true;

			new AlertDialog.Builder(CommonPayConfirmActivity.this)
					.setTitle(R.string.hint_info)
					.setIcon(R.drawable.icon_success)
					.setMessage(R.string.msg_success_get_code)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									btn_getCode.setEnabled(false);
									btn_getCode
											.setBackgroundResource(R.drawable.graybutton);

									mCount = 0;
									isRunningWait = true;

									waitThread = new Thread(
											new waitThread());
									waitThread.start();
								}
							}).show();
		} else if (payInfo.getDoAction()
				.equals("BankCardBalance")) {// 银行卡余额
			// A balance-query reply is shown in the bank-card section, formatted through the
			// text_param1 string.
			llBankcard.setVisibility(View.VISIBLE);
			tv_bankcard_balance.setText(MessageFormat.format((getResources()
					.getString(R.string.text_param1)), MoneyEncoder
					.decodeFormat(xmlData.getBalanceValue())));
		} else if (payInfo.getDoAction().equals("JFPalCardPay")
				&& payInfo.getMerchantId().equals(
						"0002000002")) {// 金付宝卡支付
			
			// Only card payments for merchant id 0002000002 check the result here, using the base
			// activity's mEXMLData and strException: exception text or missing data shows that
			// text, a null code a no-response message, "0000" the success dialog, "0001" or "0002"
			// the expired-login dialog, any other code an error plus the reply's message.
			if (mEXMLData == null || !strException.equals("")) {
				showToast(strException);
			} else {
				if (mEXMLData.getResultValue() == null) {
					showToast(getResources().getString(
							R.string.msg_error_net_no_response));
				} else if (mEXMLData.getResultValue().equals("0000")) {
					showOtherPaySuccess(xmlData);
				} else if (mEXMLData.getResultValue().equals("0002")
						|| mEXMLData.getResultValue().equals("0001")) {
					showOtherPayFaile(xmlData);
				} else {
					showToast((getResources().getString(R.string.msg_error))
							+ mEXMLData.getResultMessage());
				}

				// cleanValue runs after any of the result-code branches, but not when the
				// exception branch above ran.
				mEXMLData.cleanValue();
			}
		} else {
			// Every other doAction, including other merchants' card payments and account payments,
			// goes straight to the success dialog without a result-code check here.
			showOtherPaySuccess(xmlData);
		}
	}
	/**
	 * 提示授权过期，跳转登录
	 * @param xmlData
	 */

	private void showOtherPayFaile(final EpaymentXMLData xmlData) {
		// Opens LoginActivity with request code 0; if it returns 128, onActivityResult closes this
		// screen too.
		new AlertDialog.Builder(CommonPayConfirmActivity.this)
		.setTitle(R.string.hint_info)
		.setIcon(R.drawable.icon_failed)
		.setMessage(R.string.hint_auth_is_expire)
		.setPositiveButton(R.string.button_ok,
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(
					DialogInterface dialog,
					int which) {
				Intent it = new Intent(
						CommonPayConfirmActivity.this,
						LoginActivity.class);
				startActivityForResult(it, 0);
			}
		}).show();
	}
	/**
	 * 交易成功提示
	 * @param xmlData
	 */

	private void showOtherPaySuccess(final EpaymentXMLData xmlData) {
		// The dialog cannot be cancelled and its key listener swallows the search key, so OK is
		// the way out; OK sets result 129, passes the print info on and finishes.
		AlertDialog alertDialog = new AlertDialog.Builder(CommonPayConfirmActivity.this)
		.setTitle(R.string.hint_info)
		.setIcon(R.drawable.icon_success)
		.setMessage(R.string.msg_success_pay)
		.setPositiveButton(R.string.button_ok,
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(
					DialogInterface dialog,
					int which) {

				setResult(129);
				// 电影票打印
				moiveOrEshop(xmlData);
				finish();
			}
		}).show();
		
		alertDialog.setCancelable(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 屏蔽搜索键
	            return keyCode == KeyEvent.KEYCODE_SEARCH;
	        }
	     });
		
		// Printing starts as soon as the dialog appears. isPrintable is set only by GetKsnThread,
		// which is started only for FSK readers after commandtest is assigned, so commandtest
		// exists whenever this branch runs.
		if (isPrintable) {// 可打印型刷卡器
			if (!StringUtils.isBlank(mEXMLData.getPrintInfo()))
				commandtest.printData(mEXMLData.getPrintInfo());
		}
	}

	/**
	 * 电影票打印
	 * 
	 * @param xmlData
	 */
	private void moiveOrEshop(EpaymentXMLData xmlData) {
		// For merchant 0005000001 the print info is handed to MoiveActivity's static handler as
		// the object of a message.
		if (payInfo.getMerchantId().equals("0005000001")) {
			Message msg = MoiveActivity.handler.obtainMessage();
			msg.obj = xmlData.getPrintInfo();
			MoiveActivity.handler.sendMessage(msg); // 交给电影页面的handler处理
		} else if(payInfo.getMerchantId().equals("0001000003")){
			
		}
	}

	/**
	 * Creates the controller for the given type and, for three types, starts reading at once: 3001
	 * and 3003 call swiperCard directly, and 3002 first reads the reader's KSN on GetKsnThread and
	 * swipes when message 114 arrives. 3004 and 3005 only register this activity as listener, and
	 * their swipe starts from btn_ok. Any other value does nothing.
	 */
	public void connectSwiper(int type) {
		// 硬件刷卡器
		if (type == 3001) {

			f2fswiper = CSwiper.GetInstance(CommonPayConfirmActivity.this,
					CommonPayConfirmActivity.this);
			swiperCard(type);
		} else if (type == 3003) {// BBPOS刷卡器

			MyBbposEmvswipeLister myBbposEmvswipeLister = MyBbposEmvswipeLister
					.getInstall();
			bBposSwiper = myBbposEmvswipeLister.getInstallbBbposSwiper(
					CommonPayConfirmActivity.this,
					CommonPayConfirmActivity.this);
			swiperCard(type);
		} else if (type == 3004) {

			MyRiyuEmvswipeLister mRiyu2 = MyRiyuEmvswipeLister.getInstall();
			swiperCtrl = mRiyu2.getInstallRiyuswiper(
					CommonPayConfirmActivity.this,
					CommonPayConfirmActivity.this);

		} else if (type == 3002) {// FSK刷卡器

			MyFskEmvswipeLister swiper = MyFskEmvswipeLister.getInstall();
			commandtest = swiper.getInstallFskswiper(
					CommonPayConfirmActivity.this,
					CommonPayConfirmActivity.this);

			new GetKsnThread(deviceType).start();
		} else if (type == 3005) {// EMV刷卡器

			MyBaseEmvswipeLister swiper = MyBaseEmvswipeLister.getInstall();
			swiper.getInstallEmvseipe(CommonPayConfirmActivity.this,
					CommonPayConfirmActivity.this);

		}

	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			// Back stops any active reader before the default handling runs.
			stopSwiper();
			break;
		default:
			break;
		}

		return super.onKeyDown(keycode, event);
	}

	/**
	 * 显示或隐藏卡号/余额区域
	 * 
	 * @param isShow
	 */
	private void showCardIdLayout(boolean isShow) {
		if (!isShow) {
			rlCardId.setVisibility(View.GONE);
			v_balance.setVisibility(View.GONE);
		} else {
			rlCardId.setVisibility(View.VISIBLE);
			v_balance.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * EMV刷卡器：开始检测卡片
	 */
	private void sendEnmiverStart() {
		try {
			// Does nothing when the shared EMV controller has not been created by
			// connectSwiper(3005). Otherwise it shows the connecting spinner and asks the reader
			// to wait for a card with timeout value 40, the order id in hex and a fresh random
			// value; the answer arrives in onReturnCheckCardResult.
			if (MyBaseEmvswipeLister.emvSwipeController != null) {

				updateUI.sendMessage(updateUI.obtainMessage(
						11,
						getResources().getString(
								R.string.hint_msg_connecting)));

				Hashtable<String, String> data = new Hashtable<String, String>();
				data.put("checkCardTimeout", "40");
				data.put("orderID", CryptoUtils.getInstance().toHexString(
						payInfo.getOrderId().getBytes(), ""));
				// getTransLogNo is called again for the log line below, and each call also stores
				// the number in payInfo.
				data.put("randomNumber", CryptoUtils.getInstance().toHexString(
						getTransLogNo(), ""));
				System.out.println("orderID:"
						+ CryptoUtils.getInstance().toHexString(
								payInfo.getOrderId().getBytes(), ""));
				System.out.println("randomNumber:"
						+ CryptoUtils.getInstance().toHexString(
								getTransLogNo(), ""));
				MyBaseEmvswipeLister.emvSwipeController.checkCard(data);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same steps as the inline code in swiperCard: the hex log number becomes the returned bytes,
	 * the update flag is cleared, and the number is read again and stored in payInfo for the
	 * request.
	 */
	private byte[] getTransLogNo() {
		LogUtil.printInfo("交易金额:" + payInfo.getTransactAmount());
		byte[] random = Util.HexToBin(CryptoUtils.getInstance()
				.getTransLogNo());
		for (int i = 0; i < random.length; i++) {
			LogUtil.printInfo(Integer.toHexString(random[i]));
		}
		CryptoUtils.getInstance().setTransLogUpdate(false);
		LogUtil.printError(CryptoUtils.getInstance().getTransLogNo());
		payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());// 将流水号保存到payInfo中
		return random;
	}

	/**
	 * 获取FSK刷卡器KSN
	 */
	class GetKsnThread extends Thread {
		int pos_type_device = 0;

		public GetKsnThread(int pos_type) {
			pos_type_device = pos_type;
		}

		@Override
		public void run() {
			try {

				// Blocks on the FSK reader's KSN on this background thread. The terminal serial
				// number is hex-encoded; when it is longer than six characters and characters 4
				// and 5 are "11" the reader is treated as not printable, otherwise as printable.
				// Example: "A1B211C3" has "11" at 4..5, so isPrintable becomes false.
				CommandReturn cmdret = commandtest.getKSN();
				if (cmdret != null) {
					String ksn = "PSAM 卡号:"
							+ Util.BcdToString(cmdret.Return_PSAMNo);
					LogUtil.printInfo(ksn + "返回终端号："
							+ Util.BinToHex(cmdret.Return_TerSerialNo, 0,
									cmdret.Return_TerSerialNo.length));

					String sn = Util.BinToHex(cmdret.Return_TerSerialNo, 0,
							cmdret.Return_TerSerialNo.length);
					if (sn.length() > 6 && sn.subSequence(4, 6).equals("11")) {
						LogUtil.printInfo("printable");
						isPrintable = false;
					} else {
						isPrintable = true;
					}

					// Message 114 dismisses the spinner and calls swiperCard; when getKSN returns
					// null or throws, nothing is posted and no swipe is started from here.
					updateUI.sendMessage(updateUI.obtainMessage(
							114,
							Integer.valueOf(1)));
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * [功能描述]:重新获取验证码的倒计时，每秒一次。
	 */
	class waitThread implements Runnable {

		@Override
		public void run() {

			try {
				// Each instance is a single one-second tick that posts 262 to myMessageHandler;
				// the handler starts the next tick, so the countdown is a chain of short threads
				// rather than a loop.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			isRunningWait = true;
			myMessageHandler.sendEmptyMessage(262);
		}
	}

	/**
	 * 注解：更新等待时间显示
	 */
	Handler myMessageHandler = new Handler() {

		// Created as a field while the activity is built on the main thread, so handleMessage runs
		// there and may change the button.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 262:
				Thread.currentThread().interrupt();
				// Example: after the first tick mCount is 1 and the button shows 119; at mCount
				// 111 the remainder 9 is padded to "09"; at 120 no new tick starts and the button
				// is re-enabled with its normal text and background.
				mCount = mCount + 1;
				if (isRunningWait) {
					if (mCount < 120) {
						String s = Integer.toString(120 - mCount);
						if (s.length() == 1) {
							// 个位数时前面补0
							s = "0" + Integer.toString(120 - mCount);
						}
						btn_getCode.setText(getResources().getString(
								R.string.msg_please_waitfor_retry)
								+ s
								+ getResources().getString(R.string.msg_second));
						waitThread = new Thread(new waitThread());
						waitThread.start();
						break;
					}
					btn_getCode.setEnabled(true);
					btn_getCode.setText(R.string.button_get_validate_code);
					btn_getCode.setBackgroundResource(R.drawable.btnsmsbg);
					isRunningWait = false;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}
	};

	@Override
	public void onBbposDecodeCompleted(String formatID, String ksn,
			String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardHolderName, String cardMAC) {
		// Marks the swipe done, stores "FF" plus formatID as the card data, then either returns
		// the masked number (message 9, card-number query) or asks for the PIN (message 10). The
		// second message 12 carries the KSN, but the handler only hides the panel for 12.
		updateUI.sendMessage(updateUI.obtainMessage(
				12, "刷卡成功"));
		updateUI.sendMessage(updateUI.obtainMessage(
				12, ksn));
		LogUtil.printInfo("adapter ksn=" + ksn);
		LogUtil.printInfo("adapter encTracks=" + encTracks);
		LogUtil.printInfo("adapter track1Length="
				+ Integer.toString(track1Length));
		LogUtil.printInfo("adapter track2Length="
				+ Integer.toString(track2Length));
		LogUtil.printInfo("track3Length=" + Integer.toString(track3Length));
		LogUtil.printInfo("randomNumber=" + randomNumber);
		LogUtil.printInfo("maskedPAN=" + maskedPAN);
		LogUtil.printInfo("expiryDate=" + expiryDate);
		LogUtil.printInfo("cardHolderName=" + cardHolderName);
		LogUtil.printInfo("cardMAC=" + cardMAC);
		LogUtil.printInfo("Card_terserilNo=" + ksn);
		LogUtil.printInfo("formatID=" + formatID);

		tv_bankcard_id.setText(MessageFormat.format((getResources()
				.getString(R.string.text_param1)), maskedPAN));// 银行卡卡号

		payInfo.setCardNum("FF" + formatID);
		if (payInfo.getDoAction().equals("BankCardNum")) {
			updateUI.sendMessage(updateUI.obtainMessage(
					9, maskedPAN));

		} else {
			updateUI.sendMessage(updateUI.obtainMessage(
					10, null));
		}
	}

	@Override
	public void onBbposDecodeError() {
		// A decode error posts 112, which calls swiperCard again to retry; a timeout posts 113,
		// whose dialog reconnects.
		updateUI.sendMessage(updateUI.obtainMessage(
				112, "操作超时"));
	}

	@Override
	public void onBbposNoDeviceDetected() {
		updateUI.sendMessage(updateUI.obtainMessage(
				117, "操作超时"));
	}

	@Override
	public void onBbposTimeout() {
		updateUI.sendMessage(updateUI.obtainMessage(
				113, "操作超时"));
	}

	@Override
	public void onBbposWaitingForCardSwipe() {
		updateUI.sendMessage(updateUI.obtainMessage(
				11, getResources().getString(
						R.string.hint_msg_please_swiper)));
	}

	@Override
	public void onBbposWaitingForDevice() {
		updateUI.sendMessage(updateUI.obtainMessage(
				11, getResources().getString(
						R.string.hint_msg_connecting)));
	}

	@Override
	public void onBbposDevicePlugged() {
		updateUI.sendMessage(updateUI.obtainMessage(
				12, "正常"));
	}

	@Override
	public void onBbposInterrupted() {
		this.finish();
	}

	@Override
	public void onBbposDeviceUnplugged() {
		this.finish();
	}

	@Override
	public void onGetKsnCompleted(String ksn) {
		// A non-blank KSN posts 114 with 2 as its object; the handler ignores the object and
		// starts swiping.
		if (!StringUtils.isBlank(ksn)) {
			updateUI.sendMessage(updateUI.obtainMessage(
					114,
					Integer.valueOf(2)));
		}
	}

	// 锐芋KSN
	@Override
	public void onRiyuDetectedComplete(int status, String Logicvv,
			String pubVer) {

	}

	// 锐芋获取卡信息
	@Override
	public void onRiyuGetTrackInfoComplete(int status, String maskedPAN,
			String encTracks) {
		// The masked number is shown whatever the status. On status 0 a card-number query returns
		// it, and a payment or balance query stores "FF" plus the encrypted tracks and asks for
		// the PIN.
		showCardIdLayout(true);
		tv_bankcard_id.setText(MessageFormat.format((getResources()
				.getString(R.string.text_param1)), maskedPAN));// 银行卡卡号
		if (status == 0) {
			if (payInfo.getDoAction().equals("BankCardNum")) {
				updateUI.sendMessage(updateUI.obtainMessage(
						9, maskedPAN));

			} else {
				payInfo.setCardNum("FF" + encTracks);
				updateUI.sendMessage(updateUI.obtainMessage(
						10, null));
			}
		} else {
			// On any other status the log number is refreshed by clearing the update flag and
			// reading it again, and the swipe restarts for the same order.
			showToastInfo(this, "刷卡失败请重新刷卡", Toast.LENGTH_SHORT);
			CryptoUtils.getInstance().setTransLogUpdate(false);
			payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
			swiperCtrl.startSwipe(payInfo.getOrderId(), payInfo.getTransLogNo());
		}
	}

	@Override
	public void onRiyuPlugged() {
		// The reader is connected when it reports being plugged in; swiping starts later from
		// btn_ok through swiperCard(3004).
		swiperCtrl.startConn();

	}

	@Override
	public void onStatusChange(Swiper.SwiperState status) {
		// Idle hides the spinner; processing shows the swipe panel through message 11.
		switch (status) {
		case STATE_IDLE:
			if (dialog1.isShowing()) {
				dialog1.dismiss();
			}
			break;
		case STATE_PROCESSING:
			updateUI.sendMessage(updateUI.obtainMessage(
					11, getResources().getString(
							R.string.hint_msg_please_swiper)));
			break;
		default:
			break;
		}

	}

	@Override
	public void onRiyuTimeout() {
		updateUI.sendMessage(updateUI.obtainMessage(
				113, "操作超时"));

	}

	@Override
	public void onRiyuUnPlugged() {
		finish();

	}

	@Override
	public void onRiyuUpdateAP(int progress, int step, int total) {

	}

	@Override
	public void onRiyuCheck() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.vallanor.impay.swiper.CFskSwiperStateListener#onFskGetCardNo(java.lang
	 * .String)
	 */
	@Override
	public void onFskGetCardNo(String caard) {
		// The FSK card number read by TheadNumCard arrives here and is returned only for a
		// card-number query.
		if (payInfo.getDoAction().equals("BankCardNum")) {
			updateUI.sendMessage(updateUI.obtainMessage(
					9, caard));

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vallanor.impay.swiper.CFskSwiperStateListener#OnFskDevicePlug()
	 */
	@Override
	public void OnFskDevicePlug() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.vallanor.impay.swiper.CFskSwiperStateListener#onFskGetKsn(java.lang.String
	 * )
	 */
	@Override
	public void onFskGetKsn(String ksn) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vallanor.impay.swiper.CFskSwiperStateListener#OnFskDeviceUnPlug()
	 */
	@Override
	public void OnFskDeviceUnPlug() {
		finish();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vallanor.impay.swiper.CFskSwiperStateListener#OnFskTimeout()
	 */
	@Override
	public void OnFskTimeout() {
		updateUI.sendMessage(updateUI.obtainMessage(
				113, "操作超时"));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vallanor.impay.swiper.CFskSwiperStateListener#OnFskWaitingPin()
	 */
	@Override
	public void OnFskWaitingPin() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.vallanor.impay.swiper.CFskSwiperStateListener#OnFskWaitingcard()
	 */
	@Override
	public void OnFskWaitingcard() {

	}

	@Override
	public void onDevicePlugged() {

	}

	@Override
	public void onDeviceUnplugged() {
		this.finish();

	}

	@Override
	public void onError(EmvSwipeController.Error errorState) {
		// Known controller errors become a message shown through startShuaka; any other error
		// value leaves msg empty and is ignored.
		String msg = "";
		if (errorState == EmvSwipeController.Error.CMD_NOT_AVAILABLE) {
			msg = "命令不可用";
		} else if (errorState == EmvSwipeController.Error.TIMEOUT) {
			msg = "请重新点击刷卡";
		} else if (errorState == EmvSwipeController.Error.DEVICE_RESET) {
			msg = "装置已重置";
		} else if (errorState == EmvSwipeController.Error.UNKNOWN) {
			msg = "未知的错误";
		} else if (errorState == EmvSwipeController.Error.DEVICE_BUSY) {
			msg = "装置忙碌";
		} else if (errorState == EmvSwipeController.Error.INPUT_OUT_OF_RANGE) {
			msg = "超出范围的输入";
		} else if (errorState == EmvSwipeController.Error.INPUT_INVALID_FORMAT) {
			msg = "输入格式无效。";
		} else if (errorState == EmvSwipeController.Error.INPUT_ZERO_VALUES) {
			msg = "输入是零值。";
		} else if (errorState == EmvSwipeController.Error.INPUT_INVALID) {
			msg = "输入无效。";
		} else if (errorState == EmvSwipeController.Error.CASHBACK_NOT_SUPPORTED) {
			msg = "不支持提款";
		} else if (errorState == EmvSwipeController.Error.CRC_ERROR) {
			msg = "CRC错误";
		} else if (errorState == EmvSwipeController.Error.COMM_ERROR) {
			msg = "通讯错误";
		}
		if (!msg.equals("")) {
			startShuaka("刷卡器启动异常(可能问题：手机设置,软件冲突,刷卡器异常)："
					+ msg);
		}
	}

	@Override
	public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {

	}

	@Override
	public void onRequestFinalConfirm() {
		// The final confirmation is sent as accepted without asking the user.
		if (MyBaseEmvswipeLister.emvSwipeController != null) {
			MyBaseEmvswipeLister.emvSwipeController.sendFinalConfirmResult(true);
		}
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		// EMV数据交换
		addFcDataString(tlv);

	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> appList) {
		// The first application in the list (index 0) is chosen without showing the list.
		if (MyBaseEmvswipeLister.emvSwipeController != null) {
			MyBaseEmvswipeLister.emvSwipeController.selectApplication(0);
		}
	}

	@Override
	public void onRequestSetAmount() {

		// Card-number and balance queries set a fixed "0.01"; payments send the transaction amount
		// with the currency symbol and commas removed by deleMoneySymbol. Both pass "156" as
		// currency code and GOODS as transaction type.
		if (payInfo.getDoAction().equals("BankCardBalance")
				|| payInfo.getDoAction().equals("BankCardNum")) {
			// 交易金额 设置为 0.01
			MyBaseEmvswipeLister.emvSwipeController.setAmount(
					"0.01", "", "156",
					EmvSwipeController.TransactionType.GOODS);
		} else {
			// 交易金额
			MyBaseEmvswipeLister.emvSwipeController.setAmount(
					deleMoneySymbol(payInfo.getTransactAmount()), "", "156",
					EmvSwipeController.TransactionType.GOODS);
		}

	}

	@Override
	public void onRequestTerminalTime() {
		// The time is sent as twelve digits, two each for year, month, day, hour, minute and
		// second, in the device's default time zone.
		if (MyBaseEmvswipeLister.emvSwipeController != null) {
			// 交易时间
			String terminalTime = new SimpleDateFormat("yyMMddHHmmss")
					.format(Calendar.getInstance().getTime());
			MyBaseEmvswipeLister.emvSwipeController
					.sendTerminalTime(terminalTime);
		}

	}

	@Override
	public void onReturnKsn(Hashtable<String, String> ksnTable) {

	}

	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult displayText) {
		// Only DECLINED is acted on: a toast, the spinner closed and the screen finished; other
		// results are ignored here.
		if (displayText == EmvSwipeController.TransactionResult.DECLINED) {

			showToastInfo(this, "请再更多中自动配置芯片刷卡器", Toast.LENGTH_SHORT);

			if (dialog1 != null && dialog1.isShowing()) {
				dialog1.dismiss();
			}

			finish();

		}

	}

	@Override
	public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData) {
		checkCardResultData(checkCardResult, decodeData);
	}

	@Override
	public void onWaitingForCard() {
		updateUI.sendMessage(updateUI.obtainMessage(
				11, getResources().getString(
						R.string.hint_msg_please_swiper)));
	}

	@Override
	public void onReturnAutoConfigResult(boolean isSuccess, String settings) {

	}

	@Override
	public void onReturnEmvCardNumber(String num) {
		// The number requested by getEmvCardNumber in checkCardResultData comes back here and is
		// returned only for a card-number query.
		if (payInfo.getDoAction().equals("BankCardNum")) {
			updateUI.sendMessage(updateUI.obtainMessage(
					9, num));
		}

	}

	@Override
	public void onReturnAutoConfigProgress(double percentage) {

	}

	/**
	 * EMV联机处理：解析TLV数据后发起余额查询或支付
	 * 
	 * @param tlv
	 */
	private void addFcDataString(String tlv) {
		// Keys of the decoded TLV are visited in sorted order: "finalMessage" becomes the card
		// data, and every other key's value overwrites maskedPAN, so maskedPAN ends up holding the
		// value of the last other key in that order. Example: keys "finalMessage", "maskedPAN" and
		// "zz" leave maskedPAN holding the value under "zz".
		String orderIDPT = "";
		String maskedPAN = "";
		Hashtable<String, String> decodeData = EmvSwipeController
				.decodeTlv(tlv);
		Object[] keys = decodeData.keySet().toArray();
		Arrays.sort(keys);// 按字典顺序对对象数组的任意元素排序
		for (Object key : keys) {
			String value = decodeData.get(key);

			if (key.equals("finalMessage")) {
				orderIDPT = value;
			} else {
				maskedPAN = value;
			}

		}

		dialog1.dismiss();
		System.out.println("芯片卡数据：" + orderIDPT);
		// Chip data is stored with the "FC" prefix; the stripe paths use "FF", "FD", "FE" or
		// "FF00".
		payInfo.setCardNum("FC" + orderIDPT);
		// A card-number query stops here; its number comes from onReturnEmvCardNumber instead.
		if (!payInfo.getDoAction().equals("BankCardNum")) {
			payInfo.setCardId(payInfo.getOrderId());
			// Balance query: shows the number, then sends the phone number, card data, the card
			// password set by the PIN dialog and the order id; cardId was set to the order id just
			// above.
			if (payInfo.getDoAction().equals("BankCardBalance")) {
				if (maskedPAN != null) {
					System.out.println("芯片卡号：" + maskedPAN);
					tv_bankcard_id.setText(MessageFormat.format(
							(getResources().getString(R.string.text_param1)),
							maskedPAN));// 银行卡卡号
				}
				dialog1.dismiss();
				payInfo.setDoAction("BankCardBalance");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("cardInfo", payInfo.getCardNum());
				AddHashMap("cardPassword", payInfo.getCardPwd());
				AddHashMap("orderId", payInfo.getOrderId());
				startAction(getResources().getString(
						R.string.msg_wait_to_query_balance), false);
			} else {
				// Payments for the listed merchant ids go to the signature screen with payInfo;
				// all others are sent at once as JFPalCardPay, with the amount encoded by
				// MoneyEncoder.
				if ((payInfo.getMerchantId().equals("0002000002") 
				|| payInfo.getMerchantId().equals("0002000007") 
				|| payInfo.getMerchantId().equals("0004000001")
				|| payInfo.getMerchantId().equals("0002000002"))
				&& "JFPalCardPay".equals(payInfo.getDoAction())) {
					Intent it = new Intent(CommonPayConfirmActivity.this,
							HandSignActivity.class);
					it.putExtra("payInfo", payInfo);
					startActivityForResult(it, 0);
					
				} else {
					dialog1.dismiss();
					payInfo.setDoAction("JFPalCardPay");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardInfo", payInfo.getCardNum());
					AddHashMap("cardPassword", payInfo.getCardPwd());
					AddHashMap("merchantId", payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderAmt",
							MoneyEncoder.encodeToPost(payInfo
									.getTransactAmount()));
					AddHashMap("orderId", payInfo.getOrderId());
					startAction(
							getResources().getString(R.string.msg_wait_to_pay),
							false);

				}
			}
		}

	}

	/**
	 * EMV刷卡成功后，对卡和刷卡信息进行处理过程
	 * 
	 * @param checkCardResult
	 * @param decodeData
	 */
	private void checkCardResultData(EmvSwipeController.CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData) {

		// NONE, TRACK2_ONLY and NFC_TRACK2 take no action; NOT_ICC, BAD_SWIPE, NO_RESPONSE and
		// USE_ICC_CARD show a retry message through startShuaka.
		if (checkCardResult == EmvSwipeController.CheckCardResult.NONE) {

		} else if (checkCardResult == EmvSwipeController.CheckCardResult.ICC) {

			// 查询银行卡号
			if (payInfo.getDoAction().equals("BankCardNum")) {
				// A card-number query on a chip card only asks for the number; the answer comes to
				// onReturnEmvCardNumber.
				MyBaseEmvswipeLister.emvSwipeController.getEmvCardNumber();
			} else {
				updateUI.sendMessage(updateUI.obtainMessage(
						11, getResources().getString(
								R.string.hint_msg_connecting)));

				// 交易时间
				String terminalTime = new SimpleDateFormat("yyMMddHHmmss")
						.format(Calendar.getInstance().getTime());

				// For payments and balance queries the full EMV session starts with these timeout
				// values and a fresh random value; its later steps arrive through the onRequest
				// callbacks above, ending in onRequestOnlineProcess.
				Hashtable<String, String> data = new Hashtable<String, String>();
				data.put("terminalTime", terminalTime);
				data.put("checkCardTimeout", "40");
				data.put("setAmountTimeout", "30");
				data.put("selectApplicationTimeout", "30");
				data.put("finalConfirmTimeout", "30");
				data.put("onlineProcessTimeout", "30");
				data.put("orderID", CryptoUtils.getInstance().toHexString(payInfo.getOrderId()
								.getBytes(), ""));
				data.put("randomNumber",CryptoUtils.getInstance().toHexString(getTransLogNo(), ""));
				MyBaseEmvswipeLister.emvSwipeController.startEmv(data);
			}

		} else if (checkCardResult == EmvSwipeController.CheckCardResult.NOT_ICC) {
			startShuaka("无法识别的芯片卡,请确认重试");

		} else if (checkCardResult == EmvSwipeController.CheckCardResult.BAD_SWIPE) {
			startShuaka("刷卡失败，请重试");

		} else if (checkCardResult == EmvSwipeController.CheckCardResult.MCR) {
			// A stripe read (MCR) on the EMV reader is handled like the other swipe readers: "FF"
			// plus finalMessage becomes the card data, then message 9 for a card-number query or
			// 10 for the PIN panel.
			String finalMessage = decodeData.get("finalMessage");
			String maskedPAN = decodeData.get("maskedPAN");
			String s = decodeData.get("serviceCode");
			System.out.println("刷卡数据：" + finalMessage + ":卡号：" + maskedPAN);
			payInfo.setCardNum("FF" + finalMessage);
			tv_bankcard_id.setText(MessageFormat.format(
					(getResources().getString(R.string.text_param1)),
					maskedPAN));// 银行卡卡号
			if (payInfo.getDoAction().equals("BankCardNum")) {
				updateUI.sendMessage(updateUI.obtainMessage(
						9, maskedPAN));
			} else {
				updateUI.sendMessage(updateUI.obtainMessage(
						10, null));
			}

		} else if (checkCardResult == EmvSwipeController.CheckCardResult.NO_RESPONSE) {
			startShuaka("刷卡或插卡不正常，请再试一次");

		} else if (checkCardResult == EmvSwipeController.CheckCardResult.TRACK2_ONLY) {

		} else if (checkCardResult == EmvSwipeController.CheckCardResult.NFC_TRACK2) {
		} else if (checkCardResult == EmvSwipeController.CheckCardResult.USE_ICC_CARD) {
			startShuaka("请使用ICC卡");

		}
	}

	/**
	 * 交易状态
	 * 
	 * @param msg
	 */
	private void startShuaka(String msg) {
		new AlertDialog.Builder(CommonPayConfirmActivity.this)
				.setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon_success)
				.setMessage(msg)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								try {
									// Only the EMV reader resets the screen after the notice; for
									// the other types OK just closes the dialog.
									if (deviceType == 3005) {

										initStateView();
									}

								} catch (Exception e) {
								}

							}
						}).show();
	}

	/**
	 * 恢复刷卡初始界面
	 */
	private void initStateView() {
		// Puts the screen back into its swipe-ready state: the button shows the swipe text and is
		// visible, and the code row, payment row and both progress displays are hidden.
		btn_ok.setText(R.string.button_swiper_card);
		rlCode.setVisibility(View.GONE);
		llPay.setVisibility(View.GONE);
		btn_ok.setVisibility(View.VISIBLE);
		dialog.setVisibility(View.GONE);
		dialog1.dismiss();
	}

	private boolean NoDeviceInfo() {
		// Returns false only when a reader has been detected and a swiper type chosen; otherwise
		// it shows the long hint toast and returns true.
		boolean noDevice = true;
		if (HeadsetPlugReceiver.isCheckDevice && deviceType != 0) {
			noDevice = false;
		} else {
			showToastInfo(
					CommonPayConfirmActivity.this,
					"请插入刷卡设备,如未检测到刷卡器，请再更多-刷卡器自助检测-选择你的刷卡器类型",
					Toast.LENGTH_LONG);
		}
		return noDevice;
	}

	/**
	 * EMV输入密码
	 */
	@Override
	public void onRequestPinEntry() {
		// This local dialog shadows the swipe-panel field of the same name, so inside the
		// listeners below "dialog" is the PIN dialog while dialog1 is still the field.
		final Dialog dialog = new Dialog(CommonPayConfirmActivity.this);
		dialog.setContentView(R.layout.pin_dialog);
		dialog.setTitle("请输入密码");
		final EditText pinEditText = (EditText) dialog
				.findViewById(R.id.pinEditText);
		// Numeric password input, so the keypad offers digits and the entry is masked.
		pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		View confirmButton = dialog
				.findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog1 != null && dialog1.isShowing()) {
					dialog1.dismiss();
				}
				// The PIN is kept in payInfo as the card password for the later request and is
				// also sent to the reader; the spinner then shows a processing message.
				String pin = pinEditText.getText().toString();
				payInfo.setCardPwd(pin);
				MyBaseEmvswipeLister.emvSwipeController.sendPinEntryResult(pin);
				dialog.dismiss();
				updateUI.sendMessage(updateUI.obtainMessage(
						11, "数据处理中..."));
			}
		});
		View bypassButton = dialog.findViewById(R.id.bypassButton);
		bypassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping the PIN tells the reader to bypass it and resets the screen so the user
				// can swipe again.
				MyBaseEmvswipeLister.emvSwipeController.bypassPinEntry();
				dialog.dismiss();
				initStateView();

			}
		});
		dialog.show();
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		// Any CSwiper error is shown as the timeout dialog, whose OK reconnects the reader.
		updateUI.sendMessage(updateUI.obtainMessage(
				113, "操作超时"));
	}

	@Override
	public void onCardSwipeDetected() {

	}

	@Override
	public void onDecodeCompleted(String formatID, String ksn, String encTracks,
			int track1Length, int track2Length, int track3Length,
			String randomNumber, String maskedPAN, String expiryDate,
			String cardHolderName, String cardMAC) {

		updateUI.sendMessage(updateUI.obtainMessage(
				12, "刷卡成功"));

		LogUtil.printInfo("ksn=" + ksn);
		LogUtil.printInfo("encTracks=" + encTracks);
		LogUtil.printInfo("track1Length=" + Integer.toString(track1Length));
		LogUtil.printInfo("track2Length=" + Integer.toString(track2Length));
		LogUtil.printInfo("track3Length=" + Integer.toString(track3Length));
		LogUtil.printInfo("randomNumber=" + randomNumber);
		LogUtil.printInfo("maskedPAN=" + maskedPAN);
		LogUtil.printInfo("expiryDate=" + expiryDate);
		LogUtil.printInfo("cardHolderName=" + cardHolderName);
		LogUtil.printInfo("cardMAC=" + cardMAC);
		LogUtil.printInfo("Card_terserilNo=" + ksn);

		// Packs the decoded card data into one byte array. The header has two length bytes, three
		// track lengths and the byte lengths of the random value, KSN and masked number; hex
		// fields count as half their string length, while the masked number and a 4-byte expiry
		// count as characters. Example: 80-character tracks, 16-character random, 20-character
		// KSN, 16-character PAN and 8-character MAC give 40+8+8+10+16+4+4 = 90.
		int len = encTracks.length() / 2 + 8 + randomNumber.length() / 2
				+ ksn.length() / 2 + maskedPAN.length() + 4 + cardMAC
				.length() / 2;
		byte[] data = new byte[len];

		// The first two bytes hold len minus 2, high byte first, so the example writes 0 and 88.
		data[0] = (byte) ((len - 2) / 256);
		data[1] = (byte) ((len - 2) & 0x0ff);
		data[2] = (byte) track1Length;
		data[3] = (byte) track2Length;
		data[4] = (byte) track3Length;
		data[5] = (byte) (randomNumber.length() / 2);
		data[6] = (byte) (ksn.length() / 2);
		data[7] = (byte) maskedPAN.length();

		// Each hex field goes through CryptoUtils.bytesToHex and its first length/2 bytes are
		// copied; the running offset is 8 plus the fields already written, in the order tracks,
		// random value, KSN, masked number, expiry, MAC.
		System.arraycopy(
				CryptoUtils.getInstance().bytesToHex(encTracks.getBytes()), 0,
				data, 8, encTracks.length() / 2);
		System.arraycopy(CryptoUtils.getInstance()
				.bytesToHex(randomNumber.getBytes()), 0, data,
				encTracks.length() / 2 + 8, randomNumber.length() / 2);
		System.arraycopy(CryptoUtils.getInstance().bytesToHex(ksn.getBytes()),
				0, data, encTracks.length() / 2 + 8 + randomNumber.length() / 2,
				ksn.length() / 2);
		System.arraycopy(maskedPAN.getBytes(), 0, data, encTracks.length() / 2
				+ 8 + randomNumber.length() / 2 + ksn.length() / 2, maskedPAN
				.length());
		// Exactly four bytes of expiryDate are copied, so the reader must supply at least four
		// characters or arraycopy throws.
		System.arraycopy(
				expiryDate.getBytes(),
				0,
				data,
				encTracks.length() / 2 + 8 + randomNumber.length() / 2
						+ ksn.length() / 2 + maskedPAN.length(), 4);
		System.arraycopy(CryptoUtils.getInstance().bytesToHex(
				cardMAC.getBytes()), 0, data, encTracks.length() / 2 + 8
				+ randomNumber.length() / 2 + ksn.length() / 2
				+ maskedPAN.length() + 4, cardMAC.length() / 2);

		LogUtil.printInfo("maskedPAN=" + maskedPAN);
		// The label is set only when the view exists; its format string comes from the application
		// context's resources.
		if (tv_bankcard_id != null) {
			tv_bankcard_id.setText(MessageFormat.format(
					(JfpalApplication.context.getResources().getString(
							R.string.text_param1)), maskedPAN));// 银行卡卡号
		}

		// The whole array is stored as hex after an "FF00" prefix, followed by message 9 for a
		// card-number query or 10 for the PIN panel.
		payInfo.setCardNum("FF00" + Util.BinToHex(data, 0, data.length));
		if (payInfo.getDoAction().equals("BankCardNum")) {
			updateUI.sendMessage(updateUI.obtainMessage(
					9, maskedPAN));

		} else {
			updateUI.sendMessage(updateUI.obtainMessage(
					10, null));
		}

	}

	@Override
	public void onDecodeError(CSwiper.DecodeResult decodeResult) {

		// A decode error stops the reader and posts 112, which starts swiperCard again for the
		// same device type.
		f2fswiper.stopCSwiper();
		updateUI.sendMessage(updateUI.obtainMessage(
				112, "操作超时"));

	}

	@Override
	public void onDecodingStart() {

	}

	@Override
	public void onInterrupted() {
	}

	@Override
	public void onNoDeviceDetected() {
		// No device detected on this path posts 118, the dialog saying the reader does not match
		// the chosen setting.
		updateUI.sendMessage(updateUI.obtainMessage(
				118, "操作超时"));
	}

	@Override
	public void onTimeout() {
		updateUI.sendMessage(updateUI.obtainMessage(
				113, "操作超时"));
	}

	@Override
	public void onWaitingForCardSwipe() {
		updateUI.sendMessage(updateUI.obtainMessage(
				11, getResources().getString(
						R.string.hint_msg_please_swiper)));
	}

	@Override
	public void onWaitingForDevice() {
		updateUI.sendMessage(updateUI.obtainMessage(
				11, getResources().getString(
						R.string.hint_msg_connecting)));
	}

	public Handler updateUI = new Handler() {

		// Reader callbacks and swipe threads post here. Created as a field, it is bound to the
		// main thread the activity is built on, so its branches can change views.
		@Override
		public void handleMessage(Message msg) {
			// 9 ends a card-number query: the number goes back to the caller as extra "result"
			// with code 129, and the screen closes.
			if (msg.what == 9) {
				showCardIdLayout(true);
				dialog.setVisibility(View.GONE);// 关闭刷卡界面

				if (dialog1 != null && dialog1.isShowing()) {
					dialog1.dismiss();
				}

				// 刷卡获取卡号成功
				String cardNum = (String) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("result", cardNum);
				setResult(129, intent);
				finish();

			} else if (msg.what == 10) {// 刷卡成功，请输入密码，剩下的事为密码的输入处理
				// 10 means a card was read for a payment or balance query: the swipe displays
				// close and the PIN panel opens, whose confirm button leads to sentRequest or the
				// balance request.
				showCardIdLayout(true);
				dialog.setVisibility(View.GONE);// 关闭刷卡界面

				if (dialog1 != null && dialog1.isShowing()) {
					dialog1.dismiss();
				}

				showInputPassword();
			} else if (msg.what == 11) {
				// 11 carries the text to show; showProgressDialog chooses between the panel and
				// the spinner.
				showProgressDialog((String) msg.obj);
			} else if (msg.what == 12) {
				// 12 only hides the swipe panel; its object is not read.
				if (dialog != null) {
					dialog.setVisibility(View.GONE);
				}
			} else if (msg.what == 118) {
				// 118 clears both displays and warns that the reader does not match the chosen
				// setting.
				LogUtil.printInfo("device not match error");
				if (dialog != null) {
					dialog.setVisibility(View.GONE);
				}
				if (dialog1 != null && dialog1.isShowing()) {
					dialog1.dismiss();
				}
				new AlertDialog.Builder(CommonPayConfirmActivity.this)
						.setTitle(R.string.hint_info)
						.setMessage(R.string.hint_msg_device_unmatch_with_setting)
						.setPositiveButton(R.string.button_ok, null).show();
			} else if (msg.what == 113) {
				// 113 shows the timeout dialog; OK reconnects the reader for the stored device
				// type, which for 3001, 3002 and 3003 also starts a new swipe.
				try {
					new AlertDialog.Builder(CommonPayConfirmActivity.this)
							.setTitle(R.string.hint_info)
							.setMessage(R.string.hint_msg_time_out)
							.setPositiveButton(R.string.button_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											connectSwiper(deviceType);
										}
									}).show();
				} catch (Exception e) {
				}

			} else if (msg.what == 112) {
				// 112 retries the swipe without a dialog.
				swiperCard(deviceType);

			} else if (msg.what == 119) {
				// 119 clears the static plug flag, so the next opening of this screen offers the
				// device dialog, then closes.
				showToastInfo(CommonPayConfirmActivity.this, "设备拔出请重新插入",
						Toast.LENGTH_LONG);
				HeadsetPlugReceiver.isCheckDevice = false;
				finish();
			} else if (msg.what == 114) {
				// 获取KSN成功，开始刷卡
				if (dialog1 != null && dialog1.isShowing()) {
					dialog1.dismiss();
				}
				// 114 means the KSN is known, so the swipe can start.
				swiperCard(deviceType);

			} else if (msg.what == 115) {
				LogUtil.printInfo("Constants.MSG_SWIPER_FSK_SUCCESS");
				// 115 follows a successful FSK read from swiperCard and, unlike 10, submits
				// without showing the PIN panel.
				showCardIdLayout(false);
				if (dialog != null) {
					dialog.setVisibility(View.GONE);
				}

				// 查询银行卡：密码，卡交易标识给个定值就行：000000交易卡序列号直接使用交易流水号
				payInfo.setCardPwd("000000");
				payInfo.setCardId(payInfo.getOrderId());

				// A balance query is sent at once. Card payments for the listed merchant ids are
				// sent directly when the reader is printable and go to the signature screen
				// otherwise; other card payments are sent directly.
				if (payInfo.getDoAction().equals("BankCardBalance")) {
					payInfo.setDoAction("BankCardBalance");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardInfo", payInfo.getCardNum());
					AddHashMap("cardPassword", payInfo.getCardPwd());
					AddHashMap("orderId", payInfo.getOrderId());
					startAction(getResources().getString(
							R.string.msg_wait_to_query_balance), false);
				} else if ((payInfo.getMerchantId()
						.equals("0002000002") 
						|| payInfo.getMerchantId().equals("0004000001")
						|| payInfo.getMerchantId()
								.equals("0002000002"))
						&& "JFPalCardPay".equals(payInfo
								.getDoAction())) {
					if (isPrintable) {
						payInfo.setDoAction("JFPalCardPay");
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						AddHashMap("cardInfo", payInfo.getCardNum());
						AddHashMap("cardPassword",
								payInfo.getCardPwd());
						AddHashMap("merchantId",
								payInfo.getMerchantId());
						AddHashMap("productId",
								payInfo.getProductId());
						AddHashMap("orderAmt", MoneyEncoder
								.encodeToPost(payInfo.getTransactAmount()));
						AddHashMap("orderId", payInfo.getOrderId());
						startAction(
								getResources()
										.getString(R.string.msg_wait_to_pay),
								false);
					} else {
						// 跳转到手机签名界面页面
						Intent it = new Intent(CommonPayConfirmActivity.this,
								HandSignActivity.class);
						it.putExtra("payInfo", payInfo);
						startActivityForResult(it, 0);
					}
				} else if ("JFPalCardPay".equals(payInfo
						.getDoAction())) {
					payInfo.setDoAction("JFPalCardPay");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardInfo", payInfo.getCardNum());
					AddHashMap("cardPassword", payInfo.getCardPwd());
					AddHashMap("merchantId", payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderAmt",
							MoneyEncoder.encodeToPost(payInfo
									.getTransactAmount()));
					AddHashMap("orderId", payInfo.getOrderId());
					startAction(getResources().getString(R.string.msg_wait_to_pay),
							false);
				}
			} else if (msg.what == 116) {
				// 116 just closes both swipe displays.
				if (dialog != null) {
					dialog.setVisibility(View.GONE);
				}

				if (dialog1 != null && dialog1.isShowing()) {
					dialog1.dismiss();
				}
			}
		}
	};

	private void pleaseCheckDevice(String msg) {
		// 如果没有设置刷卡器，则显示未检测到刷卡器

		AlertDialog alear = new AlertDialog.Builder(
				CommonPayConfirmActivity.this)
				.setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon_failed)
				.setMessage(msg)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// 调转至自助检测界面
								Intent intent = new Intent(
										CommonPayConfirmActivity.this,
										SelfCheckSwiperActivity.class);
								startActivity(intent);
								finish();
							}
						}).show();
		// The dialog cannot be cancelled and swallows the search key, so the only exit is OK,
		// which opens the self-check screen and closes this one.
		alear.setCancelable(false);
		alear.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 屏蔽搜索键
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
	}

	/**
	 * [功能描述]:确定或取消对话框，按钮监听。
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Hides the soft keyboard before any button is handled, using the window token when
			// the decor view exists.
			View decorView = getWindow().peekDecorView();
			if (decorView != null && decorView.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
			}

			// Requests an SMS code with doAction GetMobileMac. appType, also stored as sysType,
			// follows the pay tool: "01" JFPalCardPay, "02" and "03" JFPalAcctPay, "04"
			// PrepaidPay, and any other tool sends none. The reply in handleResult starts the
			// countdown.
			if (v.getId() == R.id.btn_get_validate_code) {// 获取验证码
				payInfo.setDoAction("GetMobileMac");

				AddHashMap("mobileNo", payInfo.getPhoneNum());

				if ("01".equals(payInfo.getPayTool())) {
					payInfo.setSysType("JFPalCardPay");
					AddHashMap("appType",
							"JFPalCardPay");
				} else if ("02".equals(payInfo
						.getPayTool())) {
					payInfo.setSysType("JFPalAcctPay");
					AddHashMap("appType",
							"JFPalAcctPay");
				} else if ("03".equals(payInfo
						.getPayTool())) {
					payInfo.setSysType("JFPalAcctPay");
					AddHashMap("appType",
							"JFPalAcctPay");
				} else if ("04".equals(payInfo
						.getPayTool())) {
					payInfo.setSysType("PrepaidPay");
					AddHashMap("appType",
							"PrepaidPay");
				}
				AddHashMap("orderId", payInfo.getOrderId());

				startAction(
						getResources().getString(R.string.msg_wait_to_get_code),
						false);
				// 刷卡
			} else if (v.getId() == R.id.btn_ok) {// 确定按钮

				// Set before any swipe this button may start; the swipe paths clear it again just
				// before reading the log number.
				CryptoUtils.getInstance().setTransLogUpdate(true);

				if (!"01".equals(payInfo.getPayTool())) {
					if (payInfo.getDoAction().equals(
							"BankCardBalance")) {

					}
				}
				// 查询银行卡
				if (payInfo.getDoAction().equals("BankCardBalance")) {
					// Balance query: the setting is read again; 3001, 3002 and 3003 connect and
					// start reading, while 3004 and 3005, set up in onCreate, start swiping
					// directly.
					llBankcard.setVisibility(View.GONE);
					deviceType = mSettings.getInt("swiper_mode", 0);
					if (deviceType == 3001) {
						connectSwiper(3001);
					} else if (deviceType == 3003) {
						connectSwiper(3003);
					} else if (deviceType == 3004) {
						swiperCard(deviceType);
					} else if (deviceType == 3002) {// 先获取ksn

						connectSwiper(3002);

					} else if (deviceType == 3005) {
						swiperCard(deviceType);
					}
				} else {
					// When the code row is visible, a code must be both entered and fetched; card
					// flows hide that row, so this check applies to pay tools "02", "03" and "04".
					if (rlCode.isShown()) {
						if (et_code.getText().toString().length() == 0) {
							showToastInfo(
									CommonPayConfirmActivity.this,
									MessageFormat.format(getResources()
											.getString(
													R.string.hint_sth_is_null),
											getResources()
													.getString(
															R.string.hint_validate_code)),
									Toast.LENGTH_SHORT);
							return;
						}
						if (!haveGetValidate) {
							showToastInfo(
									CommonPayConfirmActivity.this,
									getResources()
											.getString(
													R.string.hint_get_validate_code_first),
									Toast.LENGTH_SHORT);
							return;
						}
					}
					// 缴费
					if ("01".equals(payInfo.getPayTool())) {// 刷卡
						// Card payment: doAction becomes JFPalCardPay unless a card-number query
						// is running, then the reader for deviceType is started the same way as
						// for the balance query.
						if (!payInfo.getDoAction().equals(
								"BankCardNum"))
							payInfo.setDoAction("JFPalCardPay");// 金付宝卡支付

						if (deviceType == 3001) {
							connectSwiper(3001);
						} else if (deviceType == 3003) {
							connectSwiper(3003);
						} else if (deviceType == 3004) {
							swiperCard(3004);

						} else if (deviceType == 3002) {
							connectSwiper(3002);
						} else if (deviceType == 3005) {
							swiperCard(3005);
						}
					} else {
						if ("02".equals(payInfo
								.getPayTool())) {// 金付宝账户支付

							// 获取支付密码
							try {
								// Account payment checks: a balance must have been loaded, the
								// amount text must not start with ".", and balance minus amount
								// must not be negative once "￥" and commas are removed. Example:
								// "￥1,000.00" minus "￥12.50" is 987.5, so the check passes.
								if (tv_balance.getText().toString().equals("")) {// 账户余额
									showToastInfo(CommonPayConfirmActivity.this,
											"未查询到账户余额", Toast.LENGTH_SHORT);
									return;
								}

								if (tv_amount.getText().toString().startsWith(".")) {// 缴费金额
									showToastInfo(
											CommonPayConfirmActivity.this,
											getResources()
													.getString(
															R.string.hint_btc_ok_amount),
											Toast.LENGTH_SHORT);
									return;
								}

								if (Double
										.parseDouble(tv_balance.getText()
												.toString().replace("￥", "")
												.replace(",", ""))
										- Double.parseDouble(tv_amount.getText()
												.toString().replace("￥", "")
												.replace(",", "")) < 0) {
									showToastInfo(
											CommonPayConfirmActivity.this,
											getResources()
													.getString(
															R.string.msg_error_not_enough_balance),
											Toast.LENGTH_SHORT);
									return;
								}

								payInfo.setDoAction("JFPalAcctPay");

								AddHashMap("mobileNo",
										payInfo.getPhoneNum());
								AddHashMap("mobileMac", et_code
										.getText().toString());
								AddHashMap("acctType",
										"00");
								AddHashMap("merchantId",
										payInfo.getMerchantId());
								AddHashMap("productId",
										payInfo.getProductId());
								AddHashMap("orderAmt",
										MoneyEncoder.encodeToPost(payInfo
												.getTransactAmount()));
								AddHashMap("orderId",
										payInfo.getOrderId());

								// 如果是购买影票产品id传0000000005
								if (payInfo.getProductId().equals(
										"0000000005")) {
									// For product id "0000000005" two extra fields are added, the
									// comment URL-encoded as UTF-8.
									AddHashMap("blesstype",
											payInfo.getOrderRemark());
									AddHashMap("sendword", URLEncoder
											.encode(payInfo.getComment(), "UTF-8"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {// 合并账户(03)、预付卡(04): sent under the sysType the SMS code was asked for
							// For "03" and "04" doAction reuses the sysType stored when the code
							// was requested, which the haveGetValidate check above requires to
							// have happened.
							payInfo.setDoAction(payInfo.getSysType());
							AddHashMap("mobileNo", payInfo.getPhoneNum());
							AddHashMap("mobileMac", et_code.getText().toString());
							if ("03".equals(payInfo.getPayTool())) {
								AddHashMap("acctType", "01");
							} else {
								AddHashMap("cardIdx", payInfo.getCardIdx());
								// cardTag is the last four characters of the card id, e.g.
								// "ABCD1234" gives "1234"; a card id shorter than four characters
								// throws here.
								AddHashMap("cardTag", payInfo.getCardId().substring(payInfo.getCardId().length() - 4));
							}
							AddHashMap("merchantId", payInfo.getMerchantId());
							AddHashMap("productId", payInfo.getProductId());
							AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
							// After these parameters sentRequest adds the pay password and starts
							// the request, or shows a toast when the password is empty.
							AddHashMap("orderId", payInfo.getOrderId());
						}
						// Only failed "02" checks return early. All other tools reach sentRequest,
						// whose last branch adds the pay password.
						sentRequest();
					}
				}
			} else if (v.getId() == R.id.btn_cancel) {// 刷卡-取消
				// Cancel only hides the PIN panel; the card data stays in payInfo and a new swipe
				// starts from btn_ok.
				rel_pass.setVisibility(View.GONE);
			} else if (v.getId() == R.id.btn_confirm) {// 刷卡-确定
				System.out.println("输入密码完成");
				rel_pass.setVisibility(View.GONE);
				// The typed PIN becomes the card password and the order id the card id for
				// whichever request follows.
				payInfo.setCardPwd(et_password.getText().toString());
				payInfo.setCardId(payInfo.getOrderId());
				if (payInfo.getDoAction().equals("BankCardBalance")) {
					// 查询银行卡余额

					int len = et_password.getText().toString().length();

					// Same 0-or-6 length rule as sentRequest: 6 digits send the balance query,
					// while 3 digits show the length error with the panel already hidden.
					if (len == 0 || len == 6) {
						payInfo.setDoAction("BankCardBalance");
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						AddHashMap("cardInfo", payInfo.getCardNum());
						AddHashMap("cardPassword",
								payInfo.getCardPwd());
						AddHashMap("orderId", payInfo.getOrderId());
						startAction(getResources().getString(
								R.string.msg_wait_to_query_balance), false);
					} else {
						// 刷卡_密码位数不等于0，6，提示“密码长度不对”
						showToastInfo(
								CommonPayConfirmActivity.this,
								getResources()
										.getString(
												R.string.msg_error_bank_pwd_not_match),
								Toast.LENGTH_SHORT);

					}

				} else {
					// 刷卡缴费
					System.out.println("刷卡支付");
					// Card payment continues in sentRequest, which applies the length rule and the
					// merchant-id split.
					sentRequest();
				}
			} else if (flag == 1) {// 请输入支付密码
				// Reached for any other view that uses this listener. With flag 1 the pay-password
				// field ends up holding its previous text with the cursor at its end.
				String str = et_pay_pwd.getText().toString();
				et_pay_pwd.setText("");
				if (et_pay_pwd.getText().toString().length() < 6) {// 小于6位
					et_pay_pwd.setText("");
					et_pay_pwd.setText(str);
					et_pay_pwd.setSelection(str.length());// 定位
				} else {
					if ("02"
							.equals(payInfo.getPayTool())
							|| "03".equals(payInfo
									.getPayTool())
							|| "04".equals(payInfo
									.getPayTool())) {
						et_pay_pwd.setText("");
						et_pay_pwd.setText(str);
						et_pay_pwd.setSelection(str.length());// 定位
					}
				}

			} else {// 请输入密码
				// With flag 2 the card PIN field is set back to its own text with the cursor at
				// the end when it is shorter than six characters, or when doAction is JFPalAcctPay
				// or PrepaidPay.
				String str = et_password.getText().toString();
				if (et_password.getText().toString().length() < 6) {// 小于6位
					et_password.setText(str);
					et_password.setSelection(str.length());// 定位
				} else {
					if ("JFPalAcctPay".equals(payInfo
							.getDoAction())
							|| "PrepaidPay".equals(payInfo
									.getDoAction())) {
						et_password.setText(str);
						et_password.setSelection(str.length());// 定位
					}
				}
			}
		}
	}

	/**
	 * 去掉金额中的￥符号和逗号
	 * 
	 * @param money
	 * @return
	 */
	private String deleMoneySymbol(String money) {
		// Example: "￥1,234.50" becomes "1234.50"; a string without either symbol is returned
		// unchanged.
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

	/**
	 * [功能描述]:FSK刷卡器读取卡号线程。
	 */
	class TheadNumCard extends Thread {
		public TheadNumCard() {
		}

		@Override
		public void run() {
			try {
				// Initialises the FSK command channel and asks for the card number on this thread;
				// the number arrives in onFskGetCardNo.
				commandtest.cmdctrl.Init(null);
				commandtest.getCardNo();
			} catch (Exception e) {
			}
		}
	}

}
