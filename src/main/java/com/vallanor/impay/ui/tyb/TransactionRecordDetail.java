/*
 * Shows the fields of one TransactionInfo that TransactionRecordActivity passes under the
 * "transaction" extra, filling ten text views. If the extra is absent the views keep their layout
 * text. handleResult is empty because this screen sends no request of its own.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TransactionInfo;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class TransactionRecordDetail extends BaseActivity {

    private TextView tv_name;
    private TextView tv_method;
    private TextView tv_amount;
    private TextView tv_fee;
    private TextView tv_total_amount;
    private TextView tv_date;
    private TextView tv_time;
    private TextView tv_tag;
    private TextView tv_account;
    private TextView tv_account2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_record_detail);
        initTitle(R.string.title_transaction_detail);

        Intent it = getIntent();
        // The key must match the one used by TransactionRecordActivity's putExtra.
        TransactionInfo trans = (TransactionInfo) it.getSerializableExtra("transaction");

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_method = (TextView) findViewById(R.id.tv_payMethod);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_total_amount = (TextView) findViewById(R.id.tv_total_amount);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_account2 = (TextView) findViewById(R.id.tv_account2);

        // trans is null when the activity starts without the extra, and then nothing is filled in.
        if (trans != null) {
            tv_name.setText(trans.getTransName());
            tv_method.setText(trans.getTransType());
            tv_fee.setText(trans.getFee());
            // The total amount view shows getTransAmount, while the amount view shows
            // getTransBizAmount.
            tv_total_amount.setText(trans.getTransAmount());
            tv_amount.setText(trans.getTransBizAmount());
            tv_date.setText(trans.getTransDate());
            tv_time.setText(trans.getTransTime());
            tv_tag.setText(trans.getPayTag());
            tv_account2.setText(trans.getAccount2());
            tv_account.setText(trans.getTransAccount());
        }
    }

    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    }
}
