/*
 * Screen for a Q-coin top-up: the user enters an amount and types the QQ account twice. The Next
 * button validates the amount, reformats it with MoneyEncoder, checks the account entries, then
 * fills the inherited payInfo and starts CommonPayMethodActivity for a result. When that screen
 * returns result code 128, this screen finishes too. handleResult from BaseActivity is left empty,
 * so this screen processes no network reply itself.
 */
package com.vallanor.impay.qb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.tyb.CommonPayMethodActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

/**
 * Q币充值
 */
public class QbPayActivity extends BaseActivity {

    private Button btn_next;
    /**
     * et_pay_reason and et_pay_comfire_reason hold the QQ account and its repeat, not a reason
     * text.
     */
    private EditText et_pay_amount, et_pay_reason, et_pay_comfire_reason;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Result code 128 from the payment screen closes this screen as well; any other code
        // leaves it open.
        if (128 == resultCode) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleResult(EpaymentXMLData data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qb_receive_pay);
        String titleStr = getIntent().getStringExtra("title");
        initTitle(titleStr);

        // Network and notice setup come from BaseActivity and run before the views are bound.
        initNetwork();

        initNotice(Constants.INTRO_CODE_QB);

        et_pay_amount = (EditText) findViewById(R.id.et_pay_amount);

        et_pay_reason = (EditText) findViewById(R.id.et_pay_reason);
        et_pay_comfire_reason = (EditText) findViewById(R.id.et_pay_comfire_reason);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in order, and the first one that fails shows a toast and stops
                // the submission.
                if (et_pay_amount.getText().toString().length() == 0) {
                    showToastInfo(QbPayActivity.this, MessageFormat.format(getResources()
                            .getString(R.string.hint_sth_is_null), getResources().getString(
                            R.string.hint_pay_amount)), Toast.LENGTH_SHORT);
                } else if (et_pay_amount.getText().toString().length() == 0) {
                    showToastInfo(QbPayActivity.this, MessageFormat.format(getResources()
                            .getString(R.string.hint_sth_is_null), getResources().getString(
                            R.string.hint_pay_reason)), Toast.LENGTH_SHORT);
                } else if (et_pay_amount.getText().toString().equals("0")) {
                    showToastInfo(QbPayActivity.this,
                            MessageFormat.format("请输入有效值", getResources().getString(
                                    R.string.hint_pay_reason)), Toast.LENGTH_SHORT);
                } else if (et_pay_amount.getText().toString().startsWith(".")) {
                    // An amount with a leading dot, e.g. ".5", is rejected before any numeric
                    // parsing.
                    showToastInfo(
                            QbPayActivity.this,
                            QbPayActivity.this.getResources().getString(
                                    R.string.hint_btc_ok_amount), Toast.LENGTH_SHORT);
                } else if (Double.parseDouble(et_pay_amount.getText().toString().replace("￥", "")
                        .replace(",", "")) - 100 > 0) {
                    // The amount is stripped of ￥ and commas, parsed, and refused when above 100:
                    // "150" gives 50 > 0 and is refused, while "100" gives 0 and passes.
                    showToastInfo(QbPayActivity.this,
                            QbPayActivity.this.getResources().getString(R.string.pay_amount_limit_over), Toast.LENGTH_SHORT);
                }
                else {
                    // The field is rewritten with the formatted amount before the account checks,
                    // so it stays reformatted even when those checks fail; this formatted text is
                    // what gets sent as the transaction amount.
                    et_pay_amount.setText(MoneyEncoder.EncodeFormat(et_pay_amount.getText()
                            .toString()));

                    // Accounts of four characters or fewer are rejected, so "12345" is the
                    // shortest accepted.
                    if (et_pay_reason.getText().toString().length() <= 4) {
                        showToastInfo(QbPayActivity.this, "请输入有效qq账号", Toast.LENGTH_SHORT);
                    } else if (!et_pay_reason.getText().toString().equals(
                            et_pay_comfire_reason.getText().toString())) {
                        // The two account entries must match character for character.
                        showToastInfo(QbPayActivity.this, "输入账号不一致请重新输入", Toast.LENGTH_SHORT);
                    } else {

                        // payInfo comes from BaseActivity; the merchant and product ids are fixed
                        // for this product, and the QQ account travels as the order description.
                        payInfo.setDoAction("SubmitOrder");
                        payInfo.setProductType("Q币充值");
                        payInfo.setTransactAmount(et_pay_amount.getText().toString());
                        payInfo.setMerchantId("0003000001");
                        payInfo.setProductId("0000000000");
                        payInfo.setOrderDesc(et_pay_reason.getText().toString());

                        Intent intent = new Intent();
                        intent.setClass(QbPayActivity.this, CommonPayMethodActivity.class);
                        intent.putExtra("payInfo", payInfo);

                        // Request code 0; the outcome comes back through onActivityResult above.
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });
    }
}
