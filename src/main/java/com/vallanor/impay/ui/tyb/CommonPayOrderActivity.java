/*
 * Payment-order screen that shows the PayInfo passed in the intent, fetches an SMS validation code
 * and submits a cash-withdrawal request through the base activity's AddHashMap and startAction
 * calls. A popup keyboard replaces the system soft keyboard for the payment password field.
 * switchView builds its digit, letter and symbol pages. One ButtonOnClickListener handles every
 * button, each key included. handleResult tells the two server replies apart by payInfo's current
 * doAction, so that action must be set before each request. After a code arrives, a chain of
 * one-second threads posting to myMessageHandler counts the retry button down.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.encoder.OrderEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

/**
 * Holds the order labels, the countdown state and the popup keyboard state; payInfo is an
 * inherited field, filled in onCreate and changed before every request.
 */
public class CommonPayOrderActivity extends BaseActivity {
	/************************** 按钮Onclick函数 *************************/
	private ButtonOnClickListener btn_clickListener = null;
	/**
	 * Current countdown thread; each tick replaces it with a fresh one.
	 */
	private Thread waitThread = null;
	/**
	 * Ticks elapsed in the retry countdown; the label shows 120 minus this value, and the button
	 * is re-enabled once it reaches 120.
	 */
	private int mCount = 0;
	private boolean isRunningWait = false;
	/**
	 * Set only after a GetMobileMac reply; the OK button refuses to submit until it is true, and
	 * it is reset after a payment reply.
	 */
	private boolean haveGetValidate = false;
	private TextView tv_param1;
	private TextView tv_param2;
	private TextView tv_param3;
	private EditText et_code;
	private Button btn_getCode;
	private RelativeLayout relativeLayout33;
	private EditText et_pay_pwd;
	private EditText et_password;
	private Button btn_ok;
	/**
	 * Read from the intent only for the withdrawal product type and sent as the cashType
	 * parameter.
	 */
	private String cashType = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child activity finishing with result 128 is passed up with the same code, so this
		// screen closes too.
		if (resultCode == 128) {
			setResult(128);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_pay_order);
		this.initTitle(R.string.title_common_pay_order);

		btn_clickListener = new ButtonOnClickListener();
		tv_param1 = (TextView) findViewById(R.id.tv_param01);
		tv_param2 = (TextView) findViewById(R.id.tv_param02);
		tv_param3 = (TextView) findViewById(R.id.tv_param03);
		et_code = (EditText) findViewById(R.id.et_validate_code);
		btn_getCode = (Button) findViewById(R.id.btn_get_validate_code);
		btn_getCode.setOnClickListener(btn_clickListener);

		// Fills the inherited payInfo field; when the extra is missing the three labels stay
		// blank.
		this.payInfo = (PayInfo) this.getIntent().getSerializableExtra("payInfo");

		this.initNetwork();

		if (payInfo != null) {
			this.tv_param1.setText(payInfo.getProductType());
			this.tv_param2.setText(payInfo.getOrderDesc());
			this.tv_param3.setText(payInfo.getTransactAmount());

			// 需要输入支付密码时
			if (payInfo.getProductType().equals("手机号提款")) {
				// Only this product type shows the password row; for others et_pay_pwd stays null
				// and showPwKey below is skipped.
				cashType = this.getIntent().getStringExtra("cashType");
				relativeLayout33 = (RelativeLayout) findViewById(R.id.relativeLayout33);
				et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);
				relativeLayout33.setVisibility(View.VISIBLE);
				// With no key listener, text cannot be typed into the field directly; characters
				// arrive only through the popup keyboard's click handler.
				et_pay_pwd.setKeyListener(null);
			}
		}
		if (et_pay_pwd != null) {
			showPwKey();
		}
		// The OK button is wired for every product type, whether or not the password row is shown.
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(btn_clickListener);
	}

	/**
	 * Wires the password field so that touching it opens the popup keyboard instead of the system
	 * one, and losing focus tears the popup down.
	 */
	private void showPwKey() {
		// 初始化支付密码 和 键盘事件
		et_pay_pwd.setText("");
		et_pay_pwd.setFocusable(false);
		et_pay_pwd.setOnClickListener(btn_clickListener);
		et_pay_pwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The system soft keyboard is hidden on every touch event, not only on release.
				View view = getWindow().peekDecorView();
				if (view != null && view.getWindowToken() != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setFocusableInTouchMode(true);
					v.setFocusable(true);
					v.requestFocus();
					// When the popup keyboard is already open, the touch falls through to default
					// handling and no second popup is built.
					if (popup != null && popup.isShowing() && isShowing) {
						return false;
					} else {
						LogUtil.printInfo("onTouch");
						clearViews();
						isCapital = false;
						isShowing = true;
						// The input type is set to TYPE_NULL while the touch is forwarded, so the
						// field places its cursor without raising the system keyboard; it is then
						// restored, and returning true consumes the event.
						int inputback = ((EditText) v).getInputType();
						((EditText) v).setInputType(InputType.TYPE_NULL);
						showKeyboard();
						((EditText) v).onTouchEvent(event); // 调用native
						((EditText) v).setInputType(inputback);
						return true;
					}
				}
				return false;
			}
		});
		et_pay_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				// Losing focus makes the field unfocusable again, so the next touch must go
				// through the ACTION_UP path above to reopen the keyboard.
				if (!hasFocus) {
					LogUtil.printInfo("失去焦点");
					et_pay_pwd.setFocusable(false);
					clearViews();
					isShowing = false;
					System.gc();
				}
			}
		});
	}

	/**
	 * Views of the popup now shown; clearViews drops them, and showKeyboard or showInputPassword
	 * rebuilds them.
	 */
	private View keyboardsView;
	private LayoutInflater layoutInflater;
	private View popView;
	private ViewFlipper viewFilpper;
	private PopupWindow popup;
	private Button btn_number, btn_character, btn_symbol, btn_clear, btn_shift;
	private LinearLayout container;
	/**
	 * Selected keyboard page: 0 digits, 1 letters, 2 symbols, matching switchView's argument and
	 * deciding how a key's text is appended.
	 */
	private int keyboardIndex = 0;
	private boolean isCapital = false; // 判断字母是否大写
	private boolean isShowing = false; // 判断键盘界面是否弹出

	/**
	 * Builds a fresh popup on each call, anchored to the bottom of linearLayout1, and registers
	 * the shared listener on its navigation, finish and page buttons before showing the digit
	 * page.
	 */
	void showKeyboard() { // 显示弹出键盘界面
		LogUtil.printError("show");
		keyboardIndex = 0; // 重置
		layoutInflater = this.getLayoutInflater();
		popView = layoutInflater.inflate(R.layout.popwindow_keyboard, null);
		popup = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);

		viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
		viewFilpper.setInAnimation(AnimationUtils.loadAnimation(this, R.drawable.animation_in_from_bottom));
		// 强制每一个画面只逗留10分钟
		viewFilpper.setFlipInterval(600000);

		popup.setFocusable(true);
		popup.setWidth(LayoutParams.FILL_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation((View) findViewById(R.id.linearLayout1), Gravity.BOTTOM, 0, 0);
		viewFilpper.startFlipping();

		Button btn_pre = (Button) popView.findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(btn_clickListener);

		Button btn_item_next = (Button) popView.findViewById(R.id.btn_next);
		btn_item_next.setOnClickListener(btn_clickListener);

		Button btn_finish = (Button) popView.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(btn_clickListener);

		btn_number = (Button) popView.findViewById(R.id.btn_number);
		btn_number.setOnClickListener(btn_clickListener);

		btn_character = (Button) popView.findViewById(R.id.btn_character);
		btn_character.setOnClickListener(btn_clickListener);

		btn_symbol = (Button) popView.findViewById(R.id.btn_symbol);
		btn_symbol.setOnClickListener(btn_clickListener);

		// container must be set before switchView, which clears and fills it.
		container = (LinearLayout) popView.findViewById(R.id.llkeyboard);
		switchView(0);// 默认显示数字键盘
	}

	/**
	 * Drops the keyboard view references and dismisses the popup; it runs before reopening, on
	 * focus loss and on the finish key, so container and popup may already be null.
	 */
	private void clearViews() {
		keyboardsView = null;
		if (container != null)
			container.removeAllViews();
		container = null;
		btn_character = null;
		btn_symbol = null;
		btn_clear = null;
		btn_shift = null;
		viewFilpper = null;
		popView = null;
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		popup = null;
		System.gc();
	}

	@Override
	protected void onDestroy() {
		this.clear();
		btn_clickListener = null;
		super.onDestroy();
	}

	/**
	 * Builds the withdrawal request from payInfo and the two input fields. cardTag is the card
	 * id's last four characters, e.g. 6222001234567890 gives 7890, so the id needs at least four
	 * characters or substring throws.
	 */
	private void sentRequest() {
		payInfo.setDoAction("JFPalCash");

		payInfo.setPwd(et_pay_pwd.getText().toString());
		// 注明使用的接口
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("cardIdx", payInfo.getCardIdx());
		AddHashMap("cashType", cashType);
		AddHashMap("cardTag", payInfo.getCardId().substring(payInfo.getCardId().length() - 4, payInfo.getCardId().length()));
		AddHashMap("cashAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
		AddHashMap("password", payInfo.getPwd());
	
		AddHashMap("mobileMac", et_code.getText().toString());
		
		// doAction was set to JFPalCash first, so handleResult takes its payment-success branch
		// for this reply.
		startAction(getResources().getString(R.string.msg_wait_to_pay), false);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Both requests share this callback; payInfo's doAction, set just before each request,
		// tells a code reply from a payment reply.
		if (payInfo.getDoAction().equals("GetMobileMac")) {
			haveGetValidate = true;
			new AlertDialog.Builder(CommonPayOrderActivity.this).setTitle(R.string.hint_info).setIcon(R.drawable.icon_success).setMessage(R.string.msg_success_get_code)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The get-code button stays disabled and gray until the countdown
							// reaches 120 ticks.
							btn_getCode.setEnabled(false);
							btn_getCode.setBackgroundResource(R.drawable.graybutton);
							mCount = 0;
							isRunningWait = true;
							waitThread = new Thread(new waitThread());
							waitThread.start();

						}
					}).show();
		} else {
			new AlertDialog.Builder(CommonPayOrderActivity.this).setTitle(R.string.hint_info).setIcon(R.drawable.icon_success).setMessage(R.string.msg_success_pay)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Result 128 is the same code onActivityResult passes up, so callers
							// close in turn.
							CommonPayOrderActivity.this.setResult(128);
							CommonPayOrderActivity.this.finish();
						}
					}).show();
			haveGetValidate = false;
		}
	}

	/**
	 * 用户线程实现倒数
	 * */
	class waitThread implements Runnable {
		@Override
		public void run() {
			// Sleeps one second, then posts one tick; the handler starts the next thread, so only
			// one tick is pending at a time.
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isRunningWait = true;
			myMessageHandler.sendEmptyMessage(0x0106);
		}
	}

	/**
	 * 响应线程
	 */
	Handler myMessageHandler = new Handler() {
		// Runs on the thread that created the Handler, the activity's, so the button can be
		// updated here.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x0106:
				Thread.currentThread().interrupt();
				// Example: the first tick makes mCount 1 and shows 119; at mCount 115 the
				// remaining 5 is padded to 05; at 120 the button is restored and no new thread
				// starts.
				mCount += 1;
				if (isRunningWait) {
					if (mCount < 120) {
						String value = Integer.toString(120 - mCount);
						if (value.length() == 1) {
							value = "0";
							value += Integer.toString(120 - mCount);
						}
						btn_getCode.setText(getResources().getString(R.string.msg_please_waitfor_retry) + value + getResources().getString(R.string.msg_second));
						waitThread = new Thread(new waitThread());
						waitThread.start();
					} else {
						btn_getCode.setEnabled(true);
						btn_getCode.setText(R.string.button_get_validate_code);
						btn_getCode.setBackgroundResource(R.drawable.btnsmsbg);
						isRunningWait = false;
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Works like showKeyboard, but inflates the password layout with confirm and cancel buttons;
	 * an open popup is dismissed first because the popup field is overwritten.
	 */
	void showInputPassword() {
		LogUtil.printError("show input password"); // 测试

		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}

		keyboardIndex = 0; // 重置
		layoutInflater = this.getLayoutInflater();

		popView = layoutInflater.inflate(R.layout.popwindow_password, null);
		popup = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);

		viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
		viewFilpper.setInAnimation(AnimationUtils.loadAnimation(this, R.drawable.animation_in_from_bottom));
		// 强制每一个画面只逗留10分钟
		viewFilpper.setFlipInterval(600000);

		popup.setFocusable(true);
		popup.setWidth(LayoutParams.FILL_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation((View) findViewById(R.id.linearLayout1), Gravity.BOTTOM, 0, 0);
		viewFilpper.startFlipping();

		et_password = (EditText) popView.findViewById(R.id.etppw_pwd);
		et_password.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					int inputback = ((EditText) v).getInputType();
					((EditText) v).setInputType(InputType.TYPE_NULL); // disable
					((EditText) v).setInputType(inputback); // restore input type
				}
				return false;
			}
		});

		Button btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(btn_clickListener);

		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(btn_clickListener);

		container = (LinearLayout) popView.findViewById(R.id.llkeyboard);
		// 切换键盘按钮
		btn_number = (Button) popView.findViewById(R.id.btn_number);
		btn_number.setOnClickListener(btn_clickListener);
		btn_character = (Button) popView.findViewById(R.id.btn_character);
		btn_character.setOnClickListener(btn_clickListener);
		btn_symbol = (Button) popView.findViewById(R.id.btn_symbol);
		btn_symbol.setOnClickListener(btn_clickListener);
		switchView(0);// 默认显示数字键盘
	}

	// 根据switchindex
	// 切换不同的键盘,0,数字键盘,1,字母键盘,2,其他符号键盘
	void switchView(int switchindex) {
		// container must be non-null, so this runs only while a popup is being built or shown;
		// each call discards the previous page.
		container.removeAllViews();
		if (switchindex == 0) { // 数字键盘
			View view = getLayoutInflater().inflate(R.layout.keyboard_digitals, null);
			OrderEncoder oe = new OrderEncoder();
			// Digit labels come from OrderEncoder.reOrder(); entry i labels btn_digital(i+1), so
			// the array needs at least ten entries.
			int[] digital = oe.reOrder(); // 获取顺序

			Button btn_clear = (Button) view.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);

			for (int i = 0; i < 10; i++) {
				String btnStr = MessageFormat.format("btn_digital{0}", Integer.toString(i + 1));
				// Keys are found by generated names btn_digital1 to btn_digital10, so the layout
				// must define all ten ids.
				int id = getResources().getIdentifier(btnStr, "id", getPackageName());
				Button btn_digital = (Button) view.findViewById(id);
				btn_digital.setText(Integer.toString(digital[i]));
				btn_digital.setTag(digital[i]);
				btn_digital.setOnClickListener(btn_clickListener);
			}
			container.addView(view);
		} else if (switchindex == 1) { // 字母键盘
			View view;
			// 根据大、小写显示不同的键盘
			if (isCapital)
				view = getLayoutInflater().inflate(R.layout.keyboard_character_capital, null);
			else
				view = getLayoutInflater().inflate(R.layout.keyboard_character, null);

			Button btn_clear = (Button) view.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);
			Button btn_shift = (Button) view.findViewById(R.id.btn_shift);
			btn_shift.setOnClickListener(btn_clickListener);

			for (int i = 0; i < 26; i++) {
				String btnStr = MessageFormat.format("btn_character{0}", Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id", getPackageName());
				Button btn_character = (Button) view.findViewById(id);
				// Letter keys are tagged 65 to 90, the ASCII codes of A to Z; the click handler
				// appends the button text, not the tag.
				btn_character.setTag(i + 65);
				btn_character.setOnClickListener(btn_clickListener);
			}
			container.addView(view);
		} else { // 符号键盘
			View view = getLayoutInflater().inflate(R.layout.keyboard_symbol, null);

			Button btn_clear = (Button) view.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);

			for (int i = 0; i < 10; i++) {
				String btnStr = MessageFormat.format("btn_symbol{0}", Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id", getPackageName());
				Button btn_symbol = (Button) view.findViewById(id);
				// Symbol keys are tagged 0 to 9, found by names btn_symbol1 to btn_symbol10.
				btn_symbol.setTag(i);
				btn_symbol.setOnClickListener(btn_clickListener);
			}
			container.addView(view);
		}
	}

	/**
	 * 按钮响应函数
	 * */
	class ButtonOnClickListener implements View.OnClickListener {

		/**
		 * Every button on the screen and in both popups routes here; the branch is chosen by view
		 * id, and any id not matched below counts as a character key.
		 */
		@Override
		public void onClick(View v) {
			// 关闭键盘
			View view = CommonPayOrderActivity.this.getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager inputmanger = (InputMethodManager) CommonPayOrderActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// 获取验证码按钮
			if (v.getId() == R.id.btn_get_validate_code) {
				// Marks this as a code request, so handleResult starts the countdown for its
				// reply.
				payInfo.setDoAction("GetMobileMac");
				payInfo.setSysType("JFPalCash");
				// 注明使用的接口
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("appType", "JFPalCash");
				AddHashMap("orderId", payInfo.getOrderId());
				startAction(getResources().getString(R.string.msg_wait_to_get_code), false);
				// 确定按钮
			} else if (v.getId() == R.id.btn_ok) {
				// Checks run in order: password, code, amount format, then whether a code was
				// fetched; only the amount checks also close the screen.
				if (et_pay_pwd.getText().toString().length() == 0) {
					showToastInfo(CommonPayOrderActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_pay_pw)), Toast.LENGTH_SHORT);
				} else if (et_code.getText().toString().length() == 0) {
					showToastInfo(CommonPayOrderActivity.this,
							MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_validate_code)), Toast.LENGTH_SHORT);
				}else if (!tv_param3.getText().toString().contains(".")) {
					showToastInfo(CommonPayOrderActivity.this, "请重新输入金额", Toast.LENGTH_SHORT);
					CommonPayOrderActivity.this.finish();
				}else if((tv_param3.getText().toString().substring(tv_param3.getText().toString().lastIndexOf("."))).length()<3 || (tv_param3.getText().toString().substring(tv_param3.getText().toString().lastIndexOf("."))).length()>3){
					showToastInfo(CommonPayOrderActivity.this, "请重新输入有效金额", Toast.LENGTH_SHORT);
					CommonPayOrderActivity.this.finish();
				}else if (!haveGetValidate) {
					showToastInfo(CommonPayOrderActivity.this, getResources().getString(R.string.hint_get_validate_code_first), Toast.LENGTH_SHORT);
				} else {
					sentRequest();
				}
				// 硬键盘或者键盘 结束按钮
			} else if (v.getId() == R.id.btn_finish) {
				isShowing = false;
				clearViews();
				// 跳转到数字键盘
			} else if (v.getId() == R.id.btn_number) {
				// The other two page tabs lose their highlight; the page is rebuilt and this tab
				// highlighted only when it was not already selected.
				btn_character.setBackgroundDrawable(null);
				btn_character.setTextColor(Color.BLACK);
				btn_symbol.setBackgroundDrawable(null);
				btn_symbol.setTextColor(Color.BLACK);
				if (keyboardIndex != 0) {
					keyboardIndex = 0;
					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.change);
					((Button) v).setTextColor(Color.WHITE);
				}
				// 跳转到字母键盘
			} else if (v.getId() == R.id.btn_character) {
				btn_number.setBackgroundDrawable(null);
				btn_symbol.setBackgroundDrawable(null);
				btn_number.setTextColor(Color.BLACK);
				btn_symbol.setTextColor(Color.BLACK);
				if (keyboardIndex != 1) {
					keyboardIndex = 1;
					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.change);
					((Button) v).setTextColor(Color.WHITE);
				}
				// 跳转到符号键盘
			} else if (v.getId() == R.id.btn_symbol) {
				btn_number.setBackgroundDrawable(null);
				btn_character.setBackgroundDrawable(null);
				btn_number.setTextColor(Color.BLACK);
				btn_character.setTextColor(Color.BLACK);
				if (keyboardIndex != 2) {
					keyboardIndex = 2;
					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.change);
					((Button) v).setTextColor(Color.WHITE);
				}
				// 退格键
			} else if (v.getId() == R.id.btn_clear) { // 退格键
				// Backspace drops the last character and keeps the cursor at the end, e.g. abc
				// becomes ab; empty text is left as is.
				String str = et_pay_pwd.getText().toString();
				if (str.length() > 0) {
					str = str.substring(0, str.length() - 1);
					et_pay_pwd.setText(str);
					et_pay_pwd.setSelection(str.length());
				}
				// 大小写切换
			} else if (v.getId() == R.id.btn_shift) { // 大小写切换
				// Shift flips case and rebuilds the letter page with the capital or lower-case
				// layout.
				if (isCapital) {
					isCapital = false;
				} else {
					isCapital = true;
				}
				switchView(1);
				// 取消(登录密码)
			} else if (v.getId() == R.id.btn_cancel) {
				popup.dismiss();
				popup = null;
				System.gc();
				// 点击确定(登录密码)
			} else if (v.getId() == R.id.btn_confirm) {
				// The popup is closed first; an empty password only shows a message, otherwise the
				// withdrawal parameters of sentRequest are sent, without cashType.
				popup.dismiss();
				popup = null;
				System.gc();
				int len = et_pay_pwd.getText().toString().length();
				if (len == 0) { // 密码为空
					showToastInfo(CommonPayOrderActivity.this, getResources().getString(R.string.msg_error_password_is_null), Toast.LENGTH_SHORT);
				} else {
					payInfo.setDoAction("JFPalCash");
					payInfo.setPwd(et_pay_pwd.getText().toString());
					// 注明使用的接口
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardIdx", payInfo.getCardIdx());
					AddHashMap("cardTag", payInfo.getCardId().substring(payInfo.getCardId().length() - 4, payInfo.getCardId().length()));
					AddHashMap("cashAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
					AddHashMap("password", payInfo.getPwd());
					
					AddHashMap("mobileMac", et_code.getText().toString());
					
					startAction(getResources().getString(R.string.msg_wait_to_pay), false);
				}
			} else if (v.getId() == R.id.btn_pre || v.getId() == R.id.btn_next) {
				// 只有一个输入框，上一项/下一项不输入字符
			} else {
				// Character key: the button's text is appended. Spaces are stripped on the digit
				// and symbol pages, and on the letter page the text is upper-cased when shift is
				// on, so a becomes A.
				String str = et_pay_pwd.getText().toString();
				et_pay_pwd.setText("");
				// 如果keyboardIndex是数字 或是 符号键盘
				if ((keyboardIndex == 0) || (keyboardIndex == 2)) {
					str += ((TextView) v).getText().toString().replaceAll(" ", "");
				} else {
					// 如果是字母键盘，取值大小写
					if (isCapital)
						str += ((Button) v).getText().toString().toUpperCase();
					else
						str += ((Button) v).getText().toString();
				}
				et_pay_pwd.setText(str);
				et_pay_pwd.setSelection(str.length());
			}
		}
	}
}
