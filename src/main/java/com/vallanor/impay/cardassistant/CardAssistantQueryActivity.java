/*
 * Builds an SMS query text for a chosen bank and query kind, then hands it to the platform's SMS
 * composer. onCreate reads the "bank" and "query" Intent extras into bankName and queryIndex, and
 * initFormat uses them to fill the prefix and suffix labels and to show or hide input fields. On
 * click, ButtonOnClickListener checks the visible inputs, picks the recipient number from
 * bankName, and joins prefix, input, suffix and sometimes a code into the "sms_body" extra of an
 * ACTION_SENDTO Intent. Both methods key on the same bankName and queryIndex, so the labels shown
 * and the body sent stay in step.
 */
package com.vallanor.impay.cardassistant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class CardAssistantQueryActivity extends BaseActivity {
	/**
	 * Both initFormat and onClick select a bank by its position in this array, so reordering
	 * entries changes which labels and recipient a name gets; bankName must equal an entry exactly
	 * or no branch applies.
	 */
	private String[] bankArr = { "平安银行", "兴业银行", "中信银行", "光大银行", "民生银行", "浦发银行",
			"华夏银行", "工商银行", "中国银行", "建设银行", "交通银行", "招商银行" };
	private EditText et_id;
	private EditText et_code;
	private EditText et_identity;
	private TextView tv_prev;
	private TextView tv_suffix;
	private Button btn_query;
	private String bankName;
	/**
	 * Stays -1 when the "query" extra is absent, which matches no branch in initFormat, so the
	 * labels keep whatever the layout gives them.
	 */
	private int queryIndex = 0;
	private ButtonOnClickListener btn_listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before the findViewById calls below, or they would find no
		// views.
		this.setContentView(R.layout.credit_card_assistant_query);
		btn_listener = new ButtonOnClickListener();

		initTitle(R.string.title_creditcard_helper);
		tv_prev = (TextView) findViewById(R.id.textView1);
		tv_suffix = (TextView) findViewById(R.id.textView2);
		et_id = (EditText) findViewById(R.id.et_cardid);
		et_identity = (EditText) findViewById(R.id.et_identity);
		et_code = (EditText) findViewById(R.id.et_code);

		btn_query = (Button) findViewById(R.id.btn_add_passenger);
		btn_query.setOnClickListener(btn_listener);
		bankName = this.getIntent().getStringExtra("bank");
		queryIndex = this.getIntent().getIntExtra("query", -1);
		// Runs last because it needs both the looked-up views and the two extras read just above.
		initFormat();
	}

	/**
	 * Only writes view state; the per-bank text set here is read back verbatim by onClick, so the
	 * label text is part of the SMS body.
	 */
	private void initFormat() {
		if (bankArr[0].equals(bankName)) {// 平安银行

		} else if (bankArr[1].equals(bankName)) {// 兴业银行
			if (queryIndex == 0) {
				tv_prev.setText("30");
			}

		} else if (bankArr[2].equals(bankName)) {// 中信银行
			if (queryIndex == 0) {
				tv_prev.setText("ZD");
			} else if (queryIndex == 1) {
				tv_prev.setText("YE");
			}

		} else if (bankArr[3].equals(bankName)) {// 光大银行
			if (queryIndex == 0) {
				tv_prev.setText("账单#");
			} else if (queryIndex == 1) {
				tv_prev.setText("明细#");
			} else if (queryIndex == 2) {
				tv_prev.setText("额度#");
			} else if (queryIndex == 3) {
				tv_prev.setText("欠款#");
			}

		} else if (bankArr[4].equals(bankName)) {// 民生银行
			if (queryIndex == 0) {
				tv_prev.setText("ZD");
			} else if (queryIndex == 1) {
				tv_prev.setText("YE");
			} else if (queryIndex == 2) {
				tv_prev.setText("ED");
			}

		} else if (bankArr[5].equals(bankName)) {// 浦发银行
			if (queryIndex == 0) {
				tv_prev.setText("JFCX");
			} else if (queryIndex == 1) {
				tv_prev.setText("ZDCX");
			} else if (queryIndex == 2) {
				tv_prev.setText("DQQK");
			}

		} else if (bankArr[6].equals(bankName)) {// 华夏银行
			if (queryIndex == 0) {
				tv_prev.setText("YE");
			}

		} else if (bankArr[7].equals(bankName)) {// 工商银行
			if (queryIndex == 0) {
				// For index 7, queries 0 to 3 add a "#" suffix and reveal et_code, whose text
				// onClick appends after the suffix; query 4 leaves et_code as the layout sets it.
				tv_prev.setText("查询信用额度#");
				et_id.setHint(R.string.hint_input_bank_card_id);
				tv_suffix.setText("#");
				et_code.setVisibility(View.VISIBLE);
			} else if (queryIndex == 1) {
				tv_prev.setText("查询余额#");
				et_id.setHint(R.string.hint_input_bank_card_id);
				tv_suffix.setText("#");
				et_code.setVisibility(View.VISIBLE);
			} else if (queryIndex == 2) {
				tv_prev.setText("查询还款金额#");
				et_id.setHint(R.string.hint_input_bank_card_id);
				tv_suffix.setText("#");
				et_code.setVisibility(View.VISIBLE);
			} else if (queryIndex == 3) {
				tv_prev.setText("还款日#");
				et_id.setHint(R.string.hint_input_bank_card_id);
				tv_suffix.setText("#");
				et_code.setVisibility(View.VISIBLE);
			} else if (queryIndex == 4) {
				tv_prev.setText("1#");
				et_id.setHint(R.string.hint_input_bank_card_id);
			}

		} else if (bankArr[8].equals(bankName)) {// 中国银行
			if (queryIndex == 0) {
				// Index 8 queries differ only in prefix and currency suffix, e.g. query 2 with
				// card "1234" sends "XYKZMYE#1234#USD".
				tv_prev.setText("XYKKYED#");
				tv_suffix.setText("#CNY");
			} else if (queryIndex == 1) {
				tv_prev.setText("XYKZMYE#");
				tv_suffix.setText("#CNY");
			} else if (queryIndex == 2) {
				tv_prev.setText("XYKZMYE#");
				tv_suffix.setText("#USD");
			} else if (queryIndex == 3) {
				tv_prev.setText("XYKKYED#");
				tv_suffix.setText("#USD");
			} else if (queryIndex == 4) {
				tv_prev.setText("XYKZMYE#");
				tv_suffix.setText("#JPY");
			} else if (queryIndex == 5) {
				tv_prev.setText("XYKKYED#");
				tv_suffix.setText("#JPY");
			}

		} else if (bankArr[9].equals(bankName)) {// 建设银行
			if (queryIndex == 0) {
				tv_prev.setText("CCZD#");
			} else if (queryIndex == 1) {
				tv_prev.setText("CCED#");
			} else if (queryIndex == 2) {
				tv_prev.setText("CCYE#");
			}
			// Set after the inner branches, so any queryIndex for index 9 gets the "#" suffix,
			// even one that set no prefix; query 0 with "1234" sends "CCZD#1234#".
			tv_suffix.setText("#");

		} else if (bankArr[10].equals(bankName)) {// 交通银行
			if (queryIndex == 0) {
				tv_prev.setText("cc当日交易#");
			} else if (queryIndex == 1) {
				tv_prev.setText("cc积分#");
			} else if (queryIndex == 2) {
				tv_prev.setText("cc余额#");
			} else if (queryIndex == 3) {// 还未激活
				tv_prev.setText("cc激活#");
				// Query 3 of index 10 swaps the card field for the identity field; the card field
				// is INVISIBLE, so isShown fails for it and its checks in onClick are skipped.
				et_id.setVisibility(View.INVISIBLE);
				et_identity.setVisibility(View.VISIBLE);
				tv_suffix.setText("#");

			} else if (queryIndex == 4) {
				tv_prev.setText("cc未出账单#");
			} else if (queryIndex == 5) {
				tv_prev.setText("cc本期账单#");
			} else if (queryIndex == 6) {
				tv_prev.setText("cc欠款#");
			} else if (queryIndex == 7) {
				tv_prev.setText("cc额度#");
			}

		} else if (bankArr[11].equals(bankName)) {// 招商银行

		}

	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}

	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// isShown is false when the view or an ancestor is not visible, so each check below
			// only applies to fields the current bank and query actually display.
			if (et_id.isShown() && et_id.getText().toString().length() == 0) {
				Toast.makeText(
						CardAssistantQueryActivity.this,
						MessageFormat.format(
								getResources().getString(
										R.string.hint_sth_is_null),
								et_id.getHint()), Toast.LENGTH_SHORT).show();
				return;

			} else if (et_id.isShown()
					&& et_id.getHint().equals(
							getResources().getString(
									R.string.hint_input_bank_card_id_last_four_bit))
					&& et_id.getText().toString().length() != 4) {
				Toast.makeText(
						CardAssistantQueryActivity.this,
						getResources().getString(
								R.string.msg_error_id_length),
						Toast.LENGTH_SHORT).show();
				return;

			} else if (et_identity.isShown()
					&& et_identity.getText().toString().length() == 0) {
				Toast.makeText(
						CardAssistantQueryActivity.this,
						MessageFormat.format(
								getResources().getString(
										R.string.hint_sth_is_null),
								et_identity.getHint()), Toast.LENGTH_SHORT).show();
				return;

			} else if (et_identity.isShown()
					&& et_identity.getText().toString().length() != 6) {
				Toast.makeText(
						CardAssistantQueryActivity.this,
						getResources().getString(
								R.string.msg_error_id_length),
						Toast.LENGTH_SHORT).show();
				return;

			}

			// If bankName matches no entry, uri stays null when the Intent is built below.
			Uri uri = null;
			if (bankArr[0].equals(bankName)) {// 平安银行
				uri = Uri.parse("smsto:10659551186");

			} else if (bankArr[1].equals(bankName)) {// 兴业银行
				uri = Uri.parse("smsto:95561");

			} else if (bankArr[2].equals(bankName)) {// 中信银行
				uri = Uri.parse("smsto:106980095558");

			} else if (bankArr[3].equals(bankName)) {// 光大银行
				uri = Uri.parse("smsto:95595");

			} else if (bankArr[4].equals(bankName)) {// 民生银行
				uri = Uri.parse("smsto:1065710900955680");

			} else if (bankArr[5].equals(bankName)) {// 浦发银行
				uri = Uri.parse("smsto:95528");

			} else if (bankArr[6].equals(bankName)) {// 华夏银行
				uri = Uri.parse("smsto:106550571069095577");

			} else if (bankArr[7].equals(bankName)) {// 工商银行
				// Query 4 of index 7 never reveals et_code, so only the other queries require it
				// to be filled before sending.
				if (queryIndex != 4
						&& et_code.getText().toString().length() == 0) {
					Toast.makeText(
							CardAssistantQueryActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									et_code.getHint()), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				uri = Uri.parse("smsto:95588");

			} else if (bankArr[8].equals(bankName)) {// 中国银行
				uri = Uri.parse("smsto:95566");

			} else if (bankArr[9].equals(bankName)) {// 建设银行
				uri = Uri.parse("smsto:95533");

			} else if (bankArr[10].equals(bankName)) {// 交通银行
				uri = Uri.parse("smsto:95559");

			} else if (bankArr[11].equals(bankName)) {// 招商银行
				uri = Uri.parse("smsto:1065795555");

			}
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			// Three body shapes: index 7 (except query 4) adds et_code after the suffix; index 10
			// query 3 uses the identity field in place of the card field; every other case is
			// prefix + card field + suffix.
			if (bankArr[7].equals(bankName) && queryIndex != 4) {
				it.putExtra("sms_body", tv_prev.getText().toString()
						+ et_id.getText().toString()
						+ tv_suffix.getText().toString()
						+ et_code.getText().toString());

			} else if (bankArr[10].equals(bankName) && queryIndex == 3) {
				it.putExtra("sms_body", tv_prev.getText().toString()
						+ et_identity.getText().toString()
						+ tv_suffix.getText().toString());

			} else {
				it.putExtra("sms_body", tv_prev.getText().toString()
						+ et_id.getText().toString()
						+ tv_suffix.getText().toString());

			}
			// ACTION_SENDTO with a smsto URI opens an SMS composer prefilled with the body rather
			// than sending it directly.
			startActivity(it);
		}

	}

}
