/*
 * Collects a contact's name, mobile number, postal code and mailing address, and moves on to the
 * passenger list screen once they pass local checks. All checking happens in the next button's
 * click handler, which stops at the first failing field and shows one short toast for it.
 */
package com.vallanor.impay.train;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

public class TrainContactActivity extends BaseActivity {

	private EditText et_contact_name;// 联系人姓名
	private EditText et_contact_mobileNo;// 联系人手机号码
	private EditText et_contact_postal;// 联系人邮政编号
	private EditText et_contact_address;// 联系人邮寄地址
	private Button btn_next;// 联系方式信息界面下一步按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_contact);
		initTitle(R.string.title_contact_info);
		et_contact_name = (EditText) findViewById(R.id.et_contact_name);
		et_contact_mobileNo = (EditText) findViewById(R.id.et_contact_mobileNo);
		et_contact_postal = (EditText) findViewById(R.id.et_contact_postal);
		et_contact_address = (EditText) findViewById(R.id.et_contact_address);
		btn_next = (Button) findViewById(R.id.btn_next);
		// Checks run in on-screen order and each failure returns early, so only the first problem
		// is reported. The empty-field checks share one message, filling the hint_sth_is_null1
		// pattern with that field's own label.
		btn_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (et_contact_name.getText().toString().length() == 0) {// 判断用户输入的姓名是否为空
					Toast.makeText(
							TrainContactActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null1),
									getResources()
											.getString(
													R.string.hint_input_contact_name)),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Runs only after the emptiness check, so StringUtils.checkChineseName always
				// receives at least one character.
				if (!StringUtils.checkChineseName(et_contact_name.getText().toString())) {// 判断联系人姓名是否是中文名字
					Toast.makeText(
							TrainContactActivity.this,
							getResources().getString(
									R.string.check_chinese_not_match),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (et_contact_mobileNo.getText().toString().length() == 0) {// 判断用户输入的手机号码是否为空
					Toast.makeText(
							TrainContactActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null1),
									getResources()
											.getString(
													R.string.hint_input_contact_mobileNo)),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Only the length is tested. Any entry of 11 or more characters passes whatever
				// those characters are, while a 10-digit entry, for example, is rejected here.
				if (et_contact_mobileNo.getText().toString().length() < 11) {//检查用户输入的手机号是否不足11位
					Toast.makeText(
							TrainContactActivity.this,
							getResources()
									.getString(
											R.string.hint_phone_number_length_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (et_contact_postal.getText().toString().length() == 0) {// 判断输入的邮政编号是否为空
					Toast.makeText(
							TrainContactActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null1),
									getResources()
											.getString(
													R.string.hint_input_contact_postal)),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (et_contact_address.getText().toString().length() == 0) {// 判断输入的联系地址是否为空
					Toast.makeText(
							TrainContactActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null1),
									getResources()
											.getString(
													R.string.hint_input_contact_address)),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Reached only when all six checks pass. The intent carries no extras, so none of
				// the typed values reach the next screen through it.
				Intent it=new Intent(TrainContactActivity.this,TrainPassengerListActivity.class);
				startActivity(it);
			}
		});// 动作监听器结束的地方
	}
	/**
	 * Left empty because nothing in this screen starts a server action whose result would arrive
	 * here.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}

}
