/*
 * Collects a phone number, real name, ID number and SMS code to recover a password, asks the
 * server for the code, and hands the four values to ResetPasswordActivity. Clicks go to
 * ButtonOnClickListener, which sets payInfo's action to GetMobileMac and calls startAction. When
 * handleResult sees that action, it shows a dialog, and tapping OK starts a countdown. waitThread
 * and myMessageHandler keep the countdown going: each tick sleeps, posts message 262, and the
 * handler updates btn_code and starts the next tick. The fields mCount, isRunningWait and
 * haveGetValidate hold the state shared by these steps.
 */
package com.vallanor.impay.ui.tyb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class FindPasswordActivity extends BaseActivity
{
	private EditText et_phoneNumber, et_realName, et_code, et_identity;
	private TextView tv_identity_type;
	private Button btn_identity_type, btn_next, btn_code;
	private ButtonOnClickListener btn_listener;
	private Thread waitThread = null;
	/**
	 * Number of one-second ticks since the countdown started. It is reset to 0 when the dialog's
	 * OK is tapped, and the button shows 120 minus this value.
	 */
	private int mCount = 0;
	/**
	 * Lets the handler act on tick messages. It becomes true when the countdown starts and false
	 * once mCount reaches 120.
	 */
	private boolean isRunningWait = false;
	/**
	 * Set only after a successful code request and never cleared here. The next button refuses to
	 * continue until it is true.
	 */
	private boolean haveGetValidate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		initTitle(R.string.text_find_password);
		initNetwork();
		btn_listener = new ButtonOnClickListener();
		et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
		et_realName = (EditText) findViewById(R.id.et_realName);
		et_code = (EditText) findViewById(R.id.et_validate_code);
		et_identity = (EditText) findViewById(R.id.et_identity);
		tv_identity_type = (TextView) findViewById(R.id.tv_identity_type);
		btn_identity_type = (Button) findViewById(R.id.btn_identity_type);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_code = (Button) findViewById(R.id.btn_get_validate_code);
		
		btn_identity_type.setOnClickListener(btn_listener);
		btn_next.setOnClickListener(btn_listener);
		btn_code.setOnClickListener(btn_listener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Switches on resultCode rather than requestCode. If ResetPasswordActivity returns 128,
		// this screen closes as well; any other code leaves it open so the user can edit the
		// fields.
		switch (resultCode)
		{
			// result code on which this screen closes
			case 128:
			{
				finish();
				break;
			}
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData)
	{
		// Only replies to the GetMobileMac action, set by the code button just before startAction,
		// are handled here. Other actions are ignored.
		if (payInfo.getDoAction().equals("GetMobileMac"))
		{
			haveGetValidate = true;
			new AlertDialog.Builder(this)
			.setTitle(R.string.hint_info)
			.setMessage(R.string.msg_success_get_code).setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The button is greyed out and the countdown starts only when the user
							// taps OK, not when the reply arrives.
							btn_code.setEnabled(false);
							btn_code.setBackgroundResource(R.drawable.graybutton);
							mCount = 0;
							isRunningWait = true;
							waitThread = new Thread(new waitThread());
							waitThread.start();
						}
					}).show();
		}
	}
	
	/**
	 * Created as a field initialiser, so messages are handled on the thread that built the
	 * activity. Ticks posted from waitThread can therefore change btn_code here.
	 */
	Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			int msgid = msg.what;
			switch (msgid) {
				// countdown tick posted by waitThread
				case 262: {
					String mmCount = "";
					Thread.currentThread().interrupt();
					mCount = mCount + 1;
					if (isRunningWait) {
						// Worked example: at mCount 1 the button shows 119. At mCount 115 the
						// remainder 5 has one digit, so it is padded to "05". At mCount 120 the
						// else branch re-enables the button and stops the chain.
						if (mCount < 120) {
							mmCount = Integer.toString(120 - mCount);
							if (mmCount.length() == 1)
								mmCount = "0" + Integer.toString(120 - mCount);
							btn_code.setText(getResources().getString(
									R.string.msg_please_waitfor_retry)
									+ mmCount
									+ getResources().getString(
											R.string.msg_second));
							// Each tick is a fresh one-shot thread. The chain continues only while
							// the count is below 120.
							waitThread = new Thread(new waitThread());
							waitThread.start();
						} else {
							btn_code.setEnabled(true);
							btn_code.setText(R.string.button_get_validate_code);
							isRunningWait = false;
						}
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * One countdown tick. It sleeps about a second, sets isRunningWait, then posts message 262. If
	 * the sleep is interrupted, the stack trace is printed and the message is posted straight
	 * away.
	 */
	class waitThread implements Runnable {
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isRunningWait = true;
			myMessageHandler
					.sendEmptyMessage(262);
		}
	}
	
	class ButtonOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			// Tapping the identity-type button does nothing.
			if (arg0.getId() == R.id.btn_identity_type)
			{

			}
			else if (arg0.getId() == R.id.btn_get_validate_code)
			{
				// Checks run in order and only the first failure shows a toast. The request is
				// sent only when the phone, name and ID are filled in, the name passes
				// StringUtils.checkChineseName, and the ID has 15 or 18 characters.
				if (et_phoneNumber.getText().toString().length() == 0)
				{
					Toast.makeText(
							FindPasswordActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_phone_number)),
							Toast.LENGTH_SHORT).show();
				}
				else if (et_realName.getText().toString().length() == 0)
				{
					Toast.makeText(
							FindPasswordActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_real_name)),
							Toast.LENGTH_SHORT).show();
				}
				else if (!StringUtils.checkChineseName(et_realName.getText()
						.toString()))
				{
					Toast.makeText(
							FindPasswordActivity.this,
							getResources().getString(
									R.string.check_chinese_not_match),
							Toast.LENGTH_SHORT).show();
				}
				else if (et_identity.getText().toString().length() == 0)
				{
					Toast.makeText(
							FindPasswordActivity.this,
							MessageFormat.format(
									getResources().getString(
									R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_user_identity)),
							Toast.LENGTH_SHORT).show();
				}
				else if (et_identity.getText().toString().length() != 15
						&& et_identity.getText().toString().length() != 18)
				{
					Toast.makeText(
							FindPasswordActivity.this,
							getResources().getString(
									R.string.msg_error_idcard_is_invalidated),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Fills in the request: mobileNo from the phone field, appType
					// RetrievePassword and an empty orderId. It then starts the network action
					// with a waiting message.
					payInfo.setDoAction("GetMobileMac");
					payInfo.setPhoneNum(et_phoneNumber.getText().toString());
					AddHashMap("mobileNo", et_phoneNumber.getText().toString());
					AddHashMap("appType", "RetrievePassword");
					payInfo.setSysType("RetrievePassword");
					AddHashMap("orderId", "");
					startAction(
							getResources().getString(
									R.string.msg_wait_to_get_code), false);
				}
			}
			else if (arg0.getId() == R.id.btn_next)
			{
				// Same field checks as the code button, plus a non-empty code and a completed code
				// request. The Chinese-name check is not repeated here. An empty ID field fails
				// the first length check and gets the "is null" message.
				if (et_phoneNumber.getText().toString().length() == 0)
				{
					Toast.makeText(
							FindPasswordActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_phone_number)),
							Toast.LENGTH_SHORT).show();
				}
				else if (et_realName.getText().toString().length() == 0)
				{
					Toast.makeText(
							FindPasswordActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_real_name)),
							Toast.LENGTH_SHORT).show();
				}
				else if (et_identity.getText().toString().length() != 15
						&& et_identity.getText().toString().length() != 18)
				{
					Toast.makeText(
							FindPasswordActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_user_identity)),
							Toast.LENGTH_SHORT).show();
				}
				else if (et_identity.getText().toString().length() == 0)
				{
					Toast.makeText(
							FindPasswordActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_user_identity)),
							Toast.LENGTH_SHORT).show();
				}
				else if (et_identity.getText().toString().length() != 15
						&& et_identity.getText().toString().length() != 18)
				{
					Toast.makeText(
							FindPasswordActivity.this,
							getResources().getString(
									R.string.msg_error_idcard_is_invalidated),
							Toast.LENGTH_SHORT).show();
				}
				else if (et_code.getText().toString().length() == 0)
				{
					Toast.makeText(
							FindPasswordActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_validate_code)),
							Toast.LENGTH_SHORT).show();
				}
				else if (!haveGetValidate)
				{
					Toast.makeText(
							FindPasswordActivity.this,
							getResources().getString(
									R.string.hint_get_validate_code_first),
									Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Passes the four entered values as extras and starts with request code 0. The
					// result comes back through onActivityResult, where 128 closes this screen.
					Intent it = new Intent(FindPasswordActivity.this, ResetPasswordActivity.class);
					it.putExtra("phone", et_phoneNumber.getText().toString());
					it.putExtra("realName", et_realName.getText().toString());
					it.putExtra("identity", et_identity.getText().toString());
					it.putExtra("mobileMac", et_code.getText().toString());
					startActivityForResult(it, 0);
				}
			}
		}
	}
}
