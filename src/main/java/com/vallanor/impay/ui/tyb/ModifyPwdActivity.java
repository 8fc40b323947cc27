/*
 * Drives a password-change screen where the old, new and confirmation passwords are typed only
 * through an in-app popup keyboard, and a verification code must be requested before the change is
 * submitted. Touch listeners on the three password fields keep the system keyboard hidden and open
 * the popup, whose number, letter and symbol pages are rebuilt on demand by showKeyboard and
 * switchView. One shared click listener handles both the popup keys and the form buttons. That
 * listener writes into whichever password field has focus, checks the form, and starts either the
 * code request or the password update through inherited request helpers. handleResult reacts to
 * the finished request and, after a code arrives, runs a 120-step retry countdown that alternates
 * between a background sleeper and the UI handler.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.OrderEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

/**
 * Three password fields accept text only from the popup keys, so focus state decides which field a
 * key press edits.
 */
public class ModifyPwdActivity extends BaseActivity {
	private EditText et_original_pwd;	// 原密码
	private EditText et_new_pwd;	// 新密码
	private EditText et_confirm_pwd;	// 确认密码
	private EditText et_validateCode;	// 验证码
	private Button btn_getCode;	// 获取验证码
	private Button btn_commit;	// 提交
	/**
	 * One instance serves every button on the form and in the popup, and each click is dispatched
	 * by view id.
	 */
	private ButtonOnClickListener btn_clickListener = null;

	/**
	 * Holds the most recent one-second sleeper. A new thread is created for each countdown step.
	 */
	private Thread waitThread = null;
	/**
	 * Counts countdown ticks since the code dialog was confirmed, and the retry button comes back
	 * when it reaches 120.
	 */
	private int mCount = 0;
	/**
	 * Set true when the countdown starts and again by each sleeper before it posts. The handler
	 * acts on a tick only while this is true.
	 */
	private boolean isRunningWait = false;

	/**
	 * Becomes true once a code request succeeds, and submitting is refused until then.
	 */
	private boolean haveGetValidate = false;

	// 下面是键盘部分：
	private LayoutInflater layoutInflater;
	/**
	 * Rebuilt on every field tap and on the finish key set to null. Callers check it for null
	 * before dismissing.
	 */
	private PopupWindow popup;
	/**
	 * Flips in the keyboard with a bottom-in animation. Only one child is used here, so the long
	 * flip interval just runs that animation.
	 */
	private ViewFlipper viewFilpper;
	private int keyboardIndex = 0;	// 页索引，0表示数字，1表示字母，2表示符号
	private LinearLayout container;	// 键盘容器
	private Button btn_number;	// 数字键
	private Button btn_character;	// 字母键
	private Button btn_symbol;	// 符号键
	private boolean isCapital = false;	// 是否为大写

	/**
	 * Wires the three password fields so that they can't be typed into directly and route taps to
	 * the popup keyboard. The code field and the two form buttons keep their normal behavior apart
	 * from the shared click listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.modify_password);

		initTitle(R.string.title_modify_password);
		// Called before any request is started, since the click listener later relies on
		// startAction and payInfo from the base class.
		initNetwork();
		btn_clickListener = new ButtonOnClickListener();

		et_original_pwd = (EditText) this.findViewById(R.id.et_original_pwd);
		// With no key listener, the system keyboard can't change the text, so every edit goes
		// through the popup keys in ButtonOnClickListener.
		et_original_pwd.setKeyListener(null);	// 设置EditText不能输入
		et_original_pwd.setOnClickListener(btn_clickListener);
		et_new_pwd = (EditText) this.findViewById(R.id.et_new_password);
		et_new_pwd.setKeyListener(null);	// 设置EditText不能输入
		et_new_pwd.setOnClickListener(btn_clickListener);
		et_confirm_pwd = (EditText) this.findViewById(R.id.et_confirm_password);
		et_confirm_pwd.setKeyListener(null);	// 设置EditText不能输入
		et_confirm_pwd.setOnClickListener(btn_clickListener);

		// The code field keeps its key listener, so it is filled with the normal system keyboard.
		et_validateCode = (EditText) this.findViewById(R.id.et_validate_code);

		btn_commit = (Button) this.findViewById(R.id.btn_ok);
		btn_commit.setOnClickListener(btn_clickListener);
		btn_getCode = (Button) this.findViewById(R.id.btn_get_validate_code);
		btn_getCode.setOnClickListener(btn_clickListener);

		// Opens the custom keyboard for the original-password field. This is the only one of the
		// three touch handlers that also resets shift to lower case before opening.
		et_original_pwd.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;

				// The system keyboard is hidden on every touch phase, not just on release, so it
				// never appears over the popup.
				View view = getWindow().peekDecorView();
				if (view != null && view.getWindowToken() != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				// Only the release opens the popup. Earlier phases return false and fall through
				// to the field's default handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Focusability is turned on again here because the focus listener turns it off
					// whenever the field loses focus.
					v.setFocusableInTouchMode(true);
					v.setFocusable(true);
					v.requestFocus();

					// Input type is set to 0 while the touch is forwarded to the field, so the tap
					// only moves the cursor without summoning the system keyboard. The saved type
					// is then restored.
					final int inputback = ((EditText) v).getInputType();

					((EditText) v).setInputType(0);

					// Dropping the reference lets showKeyboard build a fresh popup. Any popup
					// still showing is not dismissed by this path.
					popup = null;
					System.gc();

					isCapital = false;
					showKeyboard();

					((EditText) v).onTouchEvent(event);

					((EditText) v).setInputType(inputback);

					ret = true;
				}

				// Returning true on release consumes the event, so no click is produced from it.
				return ret;
			}
		});

		// Same flow as the original-password handler, except that shift state is left as it was.
		et_new_pwd.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;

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

					final int inputback = ((EditText) v).getInputType();

					((EditText) v).setInputType(0);

					popup = null;
					System.gc();

					showKeyboard();

					((EditText) v).onTouchEvent(event);

					((EditText) v).setInputType(inputback);

					ret = true;
				}

				return ret;
			}
		});

		// Same flow as the new-password handler, for the confirmation field.
		et_confirm_pwd.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;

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

					final int inputback = ((EditText) v).getInputType();

					((EditText) v).setInputType(0);

					popup = null;
					System.gc();

					showKeyboard();

					((EditText) v).onTouchEvent(event);

					((EditText) v).setInputType(inputback);

					ret = true;
				}

				return ret;
			}
		});

		// Each field becomes non-focusable when it loses focus, so at most the tapped field holds
		// focus for key routing. When it gains focus, the cursor is moved to the end of its text.
		et_original_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText ed = (EditText) v;
				if (hasFocus == false) {
					ed.setFocusable(false);
				} else {
					// Putting the cursor at the end makes the next popup key append. For example,
					// with text "abc" the cursor goes to 3.
					ed.setSelection(ed.getText().toString().length());
				}
			}
		});

		et_new_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText ed = (EditText) v;
				if (hasFocus == false) {
					ed.setFocusable(false);
				} else {
					ed.setSelection(ed.getText().toString().length());
				}
			}
		});

		et_confirm_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText ed = (EditText) v;
				if (hasFocus == false) {
					ed.setFocusable(false);
				} else {
					ed.setSelection(ed.getText().toString().length());
				}
			}
		});
	}

	/**
	 * Clears the inherited running flag and drops the shared listener before the base class tears
	 * down.
	 */
	@Override
	protected void onDestroy() {
		isRunning = false;
		btn_clickListener = null;
		super.onDestroy();
	}

	/**
	 * Builds the popup keyboard on the number page and attaches the shared listener to its
	 * navigation, tab and digit keys. Must be called with the activity's linearLayout1 present,
	 * since the popup is anchored there.
	 */
	@SuppressWarnings("deprecation")
	void showKeyboard() {
		// A popup that is still showing is dismissed before a new one replaces it, so two
		// keyboards never stack.
		if (popup != null && popup.isShowing())
			popup.dismiss();

		// Every new popup opens on the number page, matching the digit layout added below.
		keyboardIndex = 0;

		layoutInflater = getLayoutInflater();
		final View popView = layoutInflater.inflate(R.layout.popwindow_keyboard, null);
		// Created focusable and full width. Its height is then reduced to wrap its content, so it
		// sits only at the bottom of the screen.
		popup = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
		viewFilpper.setInAnimation(AnimationUtils.loadAnimation(this, R.drawable.animation_in_from_bottom));
		// The interval is 600000 ms, which is ten minutes between flips.
		viewFilpper.setFlipInterval(600000);
		popup.setFocusable(true);
		popup.setWidth(LayoutParams.FILL_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		// An empty BitmapDrawable background is given to the popup. Without a background, older
		// platform versions don't deliver outside touches or the back key to a PopupWindow.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation((View) this.findViewById(R.id.linearLayout1), Gravity.BOTTOM, 0, 0);
		viewFilpper.startFlipping();

		Button btn_pre = (Button) popView.findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(btn_clickListener);
		Button btn_item_next = (Button) popView.findViewById(R.id.btn_next);
		btn_item_next.setOnClickListener(btn_clickListener);
		Button btn_finish = (Button) popView.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(btn_clickListener);

		// The three tab keys are kept in fields, because tab clicks restyle the two tabs that were
		// not chosen.
		btn_number = (Button) popView.findViewById(R.id.btn_number);
		btn_number.setOnClickListener(btn_clickListener);
		btn_character = (Button) popView.findViewById(R.id.btn_character);
		btn_character.setOnClickListener(btn_clickListener);
		btn_symbol = (Button) popView.findViewById(R.id.btn_symbol);
		btn_symbol.setOnClickListener(btn_clickListener);

		// The first digit page is built inline rather than through switchView, and its code
		// matches switchView's page 0.
		View keyboardsView = getLayoutInflater().inflate(R.layout.keyboard_digitals, null);
		OrderEncoder encoder = new OrderEncoder();
		// Only the first ten entries are read. Entry i becomes both the label and the tag of the
		// button with id btn_digital(i+1).
		int[] digital = encoder.reOrder();
		Button btn_clear = (Button) keyboardsView.findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(btn_clickListener);
		for (int i = 0; i < 10; ++i) {
			String btnStr = MessageFormat.format("btn_digital{0}", Integer.toString(i + 1));
			// Ids are found by name, so the layout must define btn_digital1 to btn_digital10. A
			// missing id resolves to 0, findViewById returns null, and the setText call then
			// throws.
			int id = getResources().getIdentifier(btnStr, "id", getPackageName());
			Button btn_digital = (Button) keyboardsView.findViewById(id);
			btn_digital.setText(Integer.toString(digital[i]));
			btn_digital.setTag(digital[i]);
			btn_digital.setOnClickListener(btn_clickListener);
		}
		// The page is added to llkeyboard inside the popup. switchView later empties and refills
		// this same container.
		container = (LinearLayout) popView.findViewById(R.id.llkeyboard);
		container.addView(keyboardsView);
	}

	/**
	 * Replaces the current key page in container with page 0 (digits), 1 (letters, capital or
	 * lower layout chosen by isCapital) or any other value for symbols. The listener is attached
	 * to each new key, because the old views are discarded.
	 */
	void switchView(int keyboardIndex) {
		// Clearing first keeps exactly one page in the container, since each branch adds one
		// freshly inflated page.
		container.removeAllViews();

		if (keyboardIndex == 0) {
			View keyboardsView = getLayoutInflater().inflate(R.layout.keyboard_digitals, null);
			OrderEncoder encoder = new OrderEncoder();
			// A new array is read on every switch to the digit page, so the labels are reassigned
			// each time that page is rebuilt.
			int[] digital = encoder.reOrder();
			Button btn_clear = (Button) keyboardsView.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);
			for (int i = 0; i < 10; ++i) {
				String btnStr = MessageFormat.format("btn_digital{0}", Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id", getPackageName());
				Button btn_digital = (Button) keyboardsView.findViewById(id);
				btn_digital.setText(Integer.toString(digital[i]));
				btn_digital.setTag(digital[i]);
				btn_digital.setOnClickListener(btn_clickListener);
			}
			container.addView(keyboardsView);
		} else if (keyboardIndex == 1) {
			View keyboardsView;
			// Shift only chooses which layout is inflated. The inserted text is still upper-cased
			// later when isCapital is set.
			if (isCapital)
				keyboardsView = getLayoutInflater().inflate(R.layout.keyboard_character_capital, null);
			else
				keyboardsView = getLayoutInflater().inflate(R.layout.keyboard_character, null);

			Button btn_clear = (Button) keyboardsView.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);
			Button btn_shift = (Button) keyboardsView.findViewById(R.id.btn_shift);
			btn_shift.setOnClickListener(btn_clickListener);
			// Needs ids btn_character1 to btn_character26 in both letter layouts.
			for (int i = 0; i < 26; ++i) {
				String btnStr = MessageFormat.format("btn_character{0}", Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id", getPackageName());
				Button btn_character = (Button) keyboardsView.findViewById(id);
				// Tags run from 65 for the first key to 90 for the twenty-sixth. The insertion
				// branch reads button text, not this tag.
				btn_character.setTag(i + 65);
				btn_character.setOnClickListener(btn_clickListener);
			}
			container.addView(keyboardsView);
		} else {
			// Any index other than 0 or 1 lands here, and this page has no shift key.
			View keyboardsView = getLayoutInflater().inflate(R.layout.keyboard_symbol, null);
			Button btn_clear = (Button) keyboardsView.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);
			for (int i = 0; i < 10; ++i) {
				String btnStr = MessageFormat.format("btn_symbol{0}", Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id", getPackageName());
				Button btn_symbol = (Button) keyboardsView.findViewById(id);
				// Symbol tags are simply 0 to 9. As with letters, input comes from the button
				// text.
				btn_symbol.setTag(i);
				btn_symbol.setOnClickListener(btn_clickListener);
			}
			container.addView(keyboardsView);
		}
	}

	/**
	 * One countdown step: it sleeps about a second off the UI thread and then posts message 262 to
	 * myMessageHandler. The handler starts the next step, so exactly one sleeper runs per tick.
	 */
	class waitThread implements Runnable {
		@Override
		public void run() {
			try {
				// If the sleep is interrupted, the trace is printed and the message is still
				// posted, which ends that tick early.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The flag is set before posting, so the handler's check passes for every tick while
			// the countdown runs.
			isRunningWait = true;
			myMessageHandler.sendEmptyMessage(262);	// 倒计时消息
		}
	}

	/* 说明：获取验证码后的重试倒计时，每秒更新按钮文字，120秒后恢复按钮 */
	Handler myMessageHandler = new Handler() {
		// Each 262 message advances mCount by one. While under 120, it shows the seconds left and
		// schedules the next sleeper. At 120, it restores the button and clears the wait flag.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 262:
				Thread.currentThread().interrupt();
				// The first tick after the dialog takes mCount from 0 to 1, so the label starts at
				// 119 and the last label shown is 01.
				mCount++;
				if (isRunningWait == true) {
					if (mCount < 120) {
						String s = Integer.toString(120 - mCount);
						// Single-digit counts get a leading zero to keep two digits. For example,
						// at mCount 111 it shows "09".
						if (s.length() == 1) {
							s = "0";
							s += Integer.toString(120 - mCount);
						}
						btn_getCode.setText(getResources().getString(R.string.msg_please_waitfor_retry) + s
								+ getResources().getString(R.string.msg_second));
						// Chaining a new sleeper from the handler spaces the ticks about one
						// second apart, plus the time the handler itself takes.
						waitThread = new Thread(new waitThread());
						waitThread.start();
					} else {
						// Re-enables the button and restores its label. The gray background set
						// when the countdown began is not changed here.
						btn_getCode.setEnabled(true);
						btn_getCode.setText(R.string.button_get_validate_code);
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
	 * Dispatches by view id in a fixed order: form fields, submit, get-code, popup navigation,
	 * finish, the three tabs, clear and shift. Any other view is treated as a character key and
	 * inserted into the focused password field.
	 */
	class ButtonOnClickListener implements OnClickListener {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// The system keyboard is hidden on every click, including popup key presses, so it
			// can't cover the popup.
			View view = getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// Clicks on the password fields do nothing here, because their touch listeners already
			// open the popup.
			if (v.getId() == R.id.et_original_pwd || v.getId() == R.id.et_new_password
					|| v.getId() == R.id.et_confirm_password) {
			} else if (v.getId() == R.id.btn_ok) {
				// Submit checks run in order and stop at the first failure: original, new and
				// confirmation must be non-empty, new and confirmation must match, the code must
				// be non-empty, and a code must have been requested.
				if (et_original_pwd.getText().toString().length() == 0) {
					Toast.makeText(
							ModifyPwdActivity.this,
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_original_password)), Toast.LENGTH_SHORT)
							.show();
				} else if (et_new_pwd.getText().toString().length() == 0) {
					Toast.makeText(
							ModifyPwdActivity.this,
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_new_password)), Toast.LENGTH_SHORT).show();
				} else if (et_confirm_pwd.getText().toString().length() == 0) {
					Toast.makeText(
							ModifyPwdActivity.this,
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_confirm_password)), Toast.LENGTH_SHORT)
							.show();
				} else if (!et_new_pwd.getText().toString().equals(et_confirm_pwd.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, R.string.hint_password_not_match, Toast.LENGTH_SHORT).show();
				} else if (et_validateCode.getText().toString().length() == 0) {
					Toast.makeText(
							ModifyPwdActivity.this,
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_validate_code)), Toast.LENGTH_SHORT).show();
				} else if (!haveGetValidate) {
					// This stops a submit when the code field was filled before any successful
					// code request in this activity.
					Toast.makeText(ModifyPwdActivity.this,
							getResources().getString(R.string.hint_get_validate_code_first), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The action name set here is what handleResult later compares against
					// "GetMobileMac" to choose its dialog.
					payInfo.setDoAction("UserUpdatePwd");
					payInfo.setPwd(et_original_pwd.getText().toString());
					payInfo.setNewPwd(et_new_pwd.getText().toString());

					// The request carries the phone number stored in payInfo, the two passwords
					// and the typed code.
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("password", payInfo.getPwd());
					AddHashMap("newPassword", payInfo.getNewPwd());
					AddHashMap("mobileMac", et_validateCode.getText().toString());

					// The second argument is false here, the same as the code request below.
					startAction(getResources().getString(R.string.msg_wait_to_modify_pwd), false);
				}
			} else if (v.getId() == R.id.btn_get_validate_code) {
				// The code request runs the same checks as submit except the code checks. It also
				// requires the new password to be at least six characters.
				if (et_original_pwd.getText().toString().length() == 0) {
					Toast.makeText(
							ModifyPwdActivity.this,
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_original_password)), Toast.LENGTH_SHORT)
							.show();
				} else if (et_new_pwd.getText().toString().length() == 0) {
					Toast.makeText(
							ModifyPwdActivity.this,
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_new_password)), Toast.LENGTH_SHORT).show();
				} else if (et_new_pwd.getText().toString().length() < 6) {
					// For example, a five-character new password stops here even if the
					// confirmation matches it.
					Toast.makeText(ModifyPwdActivity.this,
							getResources().getString(R.string.msg_error_password_length_less_than_six),
							Toast.LENGTH_SHORT).show();
				} else if (et_confirm_pwd.getText().toString().length() == 0) {
					Toast.makeText(
							ModifyPwdActivity.this,
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_confirm_password)), Toast.LENGTH_SHORT)
							.show();
				} else if (!et_new_pwd.getText().toString().equals(et_confirm_pwd.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, R.string.hint_password_not_match, Toast.LENGTH_SHORT).show();
				} else {
					// On success, handleResult sees this action name, marks the code as obtained
					// and offers to start the countdown.
					payInfo.setDoAction("GetMobileMac");

					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("appType", "UserUpdatePwd");
					AddHashMap("orderId", "");
					payInfo.setSysType("UserUpdatePwd");

					startAction(getResources().getString(R.string.msg_wait_to_get_code), false);
				}
			} else if (v.getId() == R.id.btn_pre || v.getId() == R.id.btn_next) {
				// The previous and next keys insert no text.
			} else if (v.getId() == R.id.btn_finish) {
				// Closing the keyboard also nulls the popup, and the next field tap builds a new
				// one.
				if (popup != null && popup.isShowing())
					popup.dismiss();
				popup = null;
				System.gc();
			} else if (v.getId() == R.id.btn_number) {
				// Both other tabs lose their highlight even if the number tab is already active.
				// The page is rebuilt and this tab highlighted only when the page actually
				// changes.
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
			} else if (v.getId() == R.id.btn_clear) {
				// Deletes the character just before the cursor in the focused field. If neither of
				// the first two fields has focus, the confirmation field is edited. For example,
				// "abc" with the cursor at 3 becomes "ab" with the cursor at 2.
				if (et_original_pwd.isFocused()) {
					int index = et_original_pwd.getSelectionEnd();
					StringBuffer str = new StringBuffer(et_original_pwd.getText().toString());
					// With the cursor at 0 there is nothing before it, so the text is left
					// unchanged.
					if (index > 0) {
						str = str.delete(index - 1, index);

						et_original_pwd.setText(str.toString());
						et_original_pwd.setSelection(index - 1);
					}
				} else if (et_new_pwd.isFocused()) {
					int index = et_new_pwd.getSelectionEnd();
					StringBuffer str = new StringBuffer(et_new_pwd.getText().toString());
					if (index > 0) {
						str = str.delete(index - 1, index);

						et_new_pwd.setText(str.toString());
						et_new_pwd.setSelection(index - 1);
					}
				} else {
					int index = et_confirm_pwd.getSelectionEnd();
					StringBuffer str = new StringBuffer(et_confirm_pwd.getText().toString());
					if (index > 0) {
						str = str.delete(index - 1, index);

						et_confirm_pwd.setText(str.toString());
						et_confirm_pwd.setSelection(index - 1);
					}
				}
			} else if (v.getId() == R.id.btn_shift) {
				// Toggles shift and always rebuilds the letter page, since the shift key exists
				// only on that page.
				if (isCapital)
					isCapital = false;
				else
					isCapital = true;

				switchView(1);
			} else {
				// Any other id is taken as a character key, and its text is inserted at the cursor
				// of the focused field.
				String str;
				// Digit and symbol labels have spaces stripped. Letter labels are upper-cased when
				// shift is on.
				if ((keyboardIndex == 0) || (keyboardIndex == 2))
					str = ((Button) v).getText().toString().replaceAll(" ", "");
				else {
					if (isCapital)
						str = ((Button) v).getText().toString().toUpperCase();
					else
						str = ((Button) v).getText().toString();
				}

				// Fields are checked in the same order as for clear, so the confirmation field
				// receives keys when neither of the other two has focus.
				if (et_original_pwd.isFocused()) {
					int index = et_original_pwd.getSelectionEnd();
					StringBuffer strNew = new StringBuffer(et_original_pwd.getText().toString());
					str = strNew.insert(index, str).toString();
					// The cursor moves forward by one to sit after the inserted key. For example,
					// "ab" with the cursor at 1 and key "7" becomes "a7b" with the cursor at 2.
					++index;

					et_original_pwd.setText(str);
					et_original_pwd.setSelection(index);
				} else if (et_new_pwd.isFocused()) {
					int index = et_new_pwd.getSelectionEnd();
					StringBuffer strNew = new StringBuffer(et_new_pwd.getText().toString());
					str = strNew.insert(index, str).toString();
					++index;

					et_new_pwd.setText(str);
					et_new_pwd.setSelection(index);
				} else {
					int index = et_confirm_pwd.getSelectionEnd();
					StringBuffer strNew = new StringBuffer(et_confirm_pwd.getText().toString());
					str = strNew.insert(index, str).toString();
					++index;

					et_confirm_pwd.setText(str);
					et_confirm_pwd.setSelection(index);
				}
			}
		}
	}

	/**
	 * The dialog is chosen by the action name last set in payInfo. "GetMobileMac" means a code
	 * request, and anything else is treated as a finished password change.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		if (payInfo.getDoAction().equals("GetMobileMac")) {
			// This is set before the dialog is shown, so submitting is allowed even if the
			// dialog's OK is never pressed.
			haveGetValidate = true;

			new AlertDialog.Builder(ModifyPwdActivity.this).setTitle(R.string.hint_info)
					.setMessage(R.string.msg_success_get_code).setIcon(R.drawable.icon_success)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 进入到等待状态
							btn_getCode.setEnabled(false);
							// The countdown starts only when OK is pressed. The button is disabled
							// and grayed, and the counter starts from zero.
							btn_getCode.setBackgroundResource(R.drawable.graybutton);
							mCount = 0;
							isRunningWait = true;
							// The first sleeper posts the first tick about a second later, and the
							// handler then chains the rest.
							waitThread = new Thread(new waitThread());
							waitThread.start();
						}
					}).show();
		} else {
			// A success dialog whose OK button finishes the activity.
			AlertDialog.Builder Dialog = new AlertDialog.Builder(ModifyPwdActivity.this);
			Dialog.setTitle(R.string.hint_info);
			Dialog.setIcon(R.drawable.icon_success);
			Dialog.setMessage(R.string.msg_success_modify_password);
			DialogInterface.OnClickListener ListenerSure = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Closing this screen is the only effect of OK, so no fields are cleared
					// first.
					finish();
				}
			};
			Dialog.setPositiveButton(R.string.button_ok, ListenerSure);
			Dialog.show();
		}
	}
}
