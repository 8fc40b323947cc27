/*
 * Shows a form for adding a train passenger contact or editing an existing one, depending on
 * whether a "passenger" extra was passed in. onCreate binds the views and, in edit mode, fills
 * them from that passenger. The inner click listener validates the fields, rejects a card already
 * present in the "pList" extra, and then fills request parameters through AddHashMap before
 * calling startAction. handleResult runs once the request completes and shows a success dialog
 * whose OK button closes the screen.
 */
package com.vallanor.impay.train;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 新增联系人、修改联系人
 */
public class TrainAddPassengerActivity extends BaseActivity{

	private TextView tv_pidType;
	private EditText et_name,et_pid,et_mobileNo;
	private CheckBox ch_male,ch_female;
	private Button   btn_save,btn_pidType;
	
	private ButtonOnClickListener listener_btn;
	
	/**
	 * These two values decide which request the save button sends and which dialog handleResult
	 * shows; curAction stays 0 until onCreate sets one of them.
	 */
	private int ACTION_ADD	   = 0x1001;
	private int ACTION_MODIFY  = 0x1002;
	
	/**
	 * This is the only choice in the card-type dialog, so tv_pidType can only be set to this value
	 * or to the value copied from an edited passenger.
	 */
	private String[] pidTypeArr = {"二代身份证"};
	
	private PassengerInfo passenger = null;
	private ArrayList<PassengerInfo> pList	= null;//联系人列表
	
	private int curAction=0;//当前的操作类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_add_passenger);
		initNetwork();
		
		listener_btn = new ButtonOnClickListener();		
		
		et_name		= (EditText) findViewById(R.id.et_passenger_name);
		et_pid		= (EditText) findViewById(R.id.et_identity);
		et_mobileNo	= (EditText) findViewById(R.id.et_passenger_mobileNo);
		tv_pidType	= (TextView) findViewById(R.id.tv_identity_type);
		tv_pidType.setOnClickListener(listener_btn);
		
		
		btn_save	= (Button) findViewById(R.id.btn_add_passenger);
		btn_save.setOnClickListener(listener_btn);
		
		ch_male		= (CheckBox) findViewById(R.id.ch_male);
		ch_male.setOnClickListener(listener_btn);
		ch_female	= (CheckBox) findViewById(R.id.ch_female);
		ch_female.setOnClickListener(listener_btn);
		
		//获取传入的参数
		passenger	= (PassengerInfo) getIntent().getSerializableExtra("passenger");
		pList		= new ArrayList<PassengerInfo>();
		// pList may be null when the caller sends no list, which is why the duplicate check below
		// tests it for null first.
		pList		= (ArrayList<PassengerInfo>) getIntent().getSerializableExtra("pList");
		
		// A missing "passenger" extra means add mode; any passenger object means edit mode, and
		// its id is later sent as linkManNum.
		if(passenger == null){
			//为空,说明是新增联系人
			curAction = ACTION_ADD;
			initTitle(R.string.title_new_passenger);
		}else{
			//更新联系人
			curAction = ACTION_MODIFY;
			initTitle(R.string.title_modify_passenger);
			et_name.setText(passenger.getName());
			et_pid.setText(passenger.getPid());
			et_mobileNo.setText(passenger.getMobileNo());
			tv_pidType.setText(passenger.getPidType());
			// Only the exact value "男" checks the male box; any other sex value, including null,
			// checks the female box.
			if("男".equals(passenger.getSex())){
				ch_male.setChecked(true);
				ch_female.setChecked(false);
			}else{
				ch_male.setChecked(false);
				ch_female.setChecked(true);
			}
		}
		
	}

	/**
	 * 处理返回的数据
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Both branches end the same way: the activity finishes only when the user taps OK, so the
		// form stays open until then.
		if(this.curAction == ACTION_ADD){
			LogUtil.printInfo(xmlData.getJSONData());
			//新增
			new AlertDialog.Builder(this).setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon_success)
				.setMessage(R.string.msg_success_add_passenger)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TrainAddPassengerActivity.this.finish();
					}
				}).show();
		}else{
			//更新
			new AlertDialog.Builder(this).setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon_success)
				.setMessage(R.string.msg_success_modify_passenger)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TrainAddPassengerActivity.this.finish();
					}
				}).show();
		}
	}
	
	class ButtonOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Checks run in a fixed order and the first failure shows a toast and stops: empty
			// name, name rejected by checkChineseName, empty card type, empty card number, card
			// number shorter than 15, mobile number not exactly 11 characters. For example, a
			// 14-character card number gets "证件号码有误" even when the phone field is also wrong.
			if(v.getId() == R.id.btn_add_passenger){
				//保存信息
				if(et_name.getText().toString().length() == 0){
					Toast.makeText(TrainAddPassengerActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null1), 
							getResources().getString(R.string.hint_input_passenger_name)), Toast.LENGTH_SHORT).show();
				}else if(!StringUtils.checkChineseName(et_name.getText().toString())){
					Toast.makeText(TrainAddPassengerActivity.this, getResources().getString(R.string.check_chinese_not_match), Toast.LENGTH_SHORT).show();
				}else if(tv_pidType.getText().toString().length() == 0){
					Toast.makeText(TrainAddPassengerActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null1), 
							getResources().getString(R.string.text_choose_identity_type)), Toast.LENGTH_SHORT).show();
				}else if(et_pid.getText().toString().length() == 0){
					Toast.makeText(TrainAddPassengerActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null1), 
							getResources().getString(R.string.hint_input_identity)), Toast.LENGTH_SHORT).show();
				}
				else if(et_pid.getText().toString().length() < 15){
					Toast.makeText(TrainAddPassengerActivity.this, "证件号码有误", Toast.LENGTH_SHORT).show();
				}else {
					LogUtil.printInfo("======" + et_mobileNo.getText().toString().length());
					// Only the length is tested, so any 11 characters pass, digits or not.
					if((et_mobileNo.getText().toString().length() != 11)){
						Toast.makeText(TrainAddPassengerActivity.this, "电话号码有误", Toast.LENGTH_SHORT).show();
					}else {
							//判断这个联系人是否已经存在
							if(pList != null){
								// An entry counts as a duplicate only when both its card type text
								// and its card number equal the form values; a match shows a toast
								// and returns before any request is built.
								for(PassengerInfo p:pList){
									if(p.getPidType().equals(tv_pidType.getText().toString())&&p.getPid().equals(et_pid.getText().toString())){
										Toast.makeText(TrainAddPassengerActivity.this, "此联系人已存在", Toast.LENGTH_SHORT).show();
										return;
									}
								}
							}
							if(curAction == ACTION_ADD){
								// The action name is set before the parameters are added, and
								// startAction sends them all. Name, sex, card type and passenger
								// type are URL-encoded as UTF-8, while phone and card number go as
								// typed.
								payInfo.setDoAction("SaveLinkManInfo");
								try{
									AddHashMap("mobileNo", payInfo.getPhoneNum());
									AddHashMap("linkManName", URLEncoder.encode(et_name.getText().toString(), "UTF-8"));
									// The male box decides the sex value; when it is unchecked the
									// value is "女", since the checkbox handlers below keep exactly
									// one box checked.
									if(ch_male.isChecked()){
										AddHashMap("linkManSex", URLEncoder.encode("男", "UTF-8"));
									}else{
										AddHashMap("linkManSex", URLEncoder.encode("女", "UTF-8"));
									}
									AddHashMap("cardType", URLEncoder.encode(tv_pidType.getText().toString(), "UTF-8"));
									AddHashMap("linkManPhone", et_mobileNo.getText().toString());
									AddHashMap("cardNum", et_pid.getText().toString());
									AddHashMap("linkManType", URLEncoder.encode("成人", "UTF-8"));
									AddHashMap("sequenceNum", "1");
									
									startAction(getResources().getString(R.string.msg_wait_to_load), false);
								}catch(Exception e){
									e.getStackTrace();
								}
							}else{
								//更新乘客信息
								payInfo.setDoAction("UpdateLinkManInfo");
								try{
									AddHashMap("mobileNo", payInfo.getPhoneNum());
									AddHashMap("linkManNum", passenger.getId());
									AddHashMap("linkManName", URLEncoder.encode(et_name.getText().toString(), "UTF-8"));
									if(ch_male.isChecked()){
										AddHashMap("linkManSex", URLEncoder.encode("男", "UTF-8"));
									}else{
										AddHashMap("linkManSex", URLEncoder.encode("女", "UTF-8"));
									}
									AddHashMap("cardType", URLEncoder.encode(tv_pidType.getText().toString(), "UTF-8"));
									AddHashMap("linkManPhone", et_mobileNo.getText().toString());
									AddHashMap("cardNum", et_pid.getText().toString());
									AddHashMap("linkManType", URLEncoder.encode("成人", "UTF-8"));
									AddHashMap("sequenceNum", "888");
									
									startAction(getResources().getString(R.string.msg_wait_to_load), false);
								}catch(Exception e){
									e.getStackTrace();
								}
							}				}
					
				}			
			}else if(v.getId() == R.id.btn_identity_type 
					|| v.getId() == R.id.tv_identity_type){
				//选择证件类型
				new AlertDialog.Builder(TrainAddPassengerActivity.this)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(pidTypeArr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped item in pidTypeArr, so the label shows
						// exactly the chosen string.
						tv_pidType.setText(pidTypeArr[which]);
						dialog.dismiss();
					}
				})
				.show();
			}else if(v.getId() == R.id.ch_male){
				//男
				if(ch_male.isChecked()){
					ch_female.setChecked(false);
				}else{
					ch_female.setChecked(true);
				}
			}else if(v.getId() == R.id.ch_female){
				//女
				if(ch_female.isChecked()){
					ch_male.setChecked(false);
				}else{
					ch_male.setChecked(true);
				}
			}
		}
	}

}
