/*
 * Lets the user pick a city, a bill type and a billing unit from chained pick-list dialogs, then
 * hands the three chosen texts back to the caller. One listener serves the three buttons and their
 * matching text views. The city position chosen first decides which type list is offered, and the
 * type position then decides which unit list is offered. Opening the city dialog clears the type
 * text, and opening the type dialog clears the unit text. The add button checks that type and unit
 * are non-empty, then finishes with RESULT_OK and puts city, type and unit extras on the launching
 * intent.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;

/**
 * 添加缴费项目
 */
public class PublicUtilityItemActivity extends Activity
{
	private Button mBtnCity;
	private Button mBtnType;
	private Button mBtnUnit;
	private Button mBtnOK;
	private TextView mTvCity;
	private TextView mTvType;
	private TextView mTvUnit;
	/**
	 * Position here is stored in cityIndex: 0 selects the Shanghai lists, 1 the Shenyang lists.
	 */
	private final String cityArr[] = {"上海","沈阳"};
	/**
	 * Order matters: the unit branch maps typeIndex 0 to 3 onto wlanArr, mobileArr, waterArr and
	 * grassArr, and any other value onto electricArr.
	 */
	private final String typeArr[] = {"宽带","手机后付费","水费","燃气费","电费"};
	private final String wlanArr[] = {"上海电信","上海联通"};
	private final String mobileArr[] = {"上海电信","上海联通","中国移动"};
	private final String waterArr[] = {"上海市北水/威力雅水","上海市南水","上海市闵行自来水有限公司","上海市浦东新区自来水总公司","上海市金山自来水有限公司","上海市嘉定自来水公司","上海市南汇自来水"};
	private final String grassArr[] = {"上海燃气浦东销售有限公司","上海大众燃气有限公司","上海燃气市北销售有限公司","上海石油燃气有限公司","青浦燃气管理所"};
	private final String electricArr[] = {"上海电力公司","上海市崇明电力公司"};
	/**
	 * Shenyang type order differs from typeArr: here 0 is water, 1 gas and 2 electricity, so the
	 * same typeIndex names a different bill per city.
	 */
	private final String typeArr_sy[] = {"水费","燃气费","电费"};
	private final String homeTelArr_sy[] = {"沈阳电信","沈阳联通","沈阳移动"};
	private final String mobileArr_sy[] = {"沈阳电信","沈阳联通","沈阳移动"};
	private final String waterArr_sy[] = {"沈阳自来水"};
	private final String grassArr_sy[] = {"沈阳燃气"};
	private final String electricArr_sy[] = {"沈阳电力公司"};
	/**
	 * -1 means no type has been picked yet; the unit branch then shows a toast instead of a
	 * dialog.
	 */
	private int typeIndex = -1;
	/**
	 * Starts at 0, so before any city is chosen the type and unit dialogs use the Shanghai lists.
	 */
	private int cityIndex = 0;
	private ButtonOnClickListener listener_btn = null;
	/**
	 * Dispatches on the clicked view's id, treating each button and its text view alike.
	 */
	class ButtonOnClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			if(v.getId() == R.id.btn_city || v.getId() == R.id.tv_param01_content)//城市
			{
				// Cleared when the dialog opens, so even cancelling it leaves the type empty.
				mTvType.setText("");
				new AlertDialog.Builder(PublicUtilityItemActivity.this)
				.setTitle(R.string.msg_please_choose)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(cityArr, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						// Saved as a list position, which the type and unit branches read later.
						cityIndex = which;
						mTvCity.setText(cityArr[which]);
						dialog.dismiss();
					}})
					.show();
			}else if(v.getId() == R.id.btn_type || v.getId() == R.id.tv_param02_content)//缴费项
			{
				// Clears the chosen unit, since a new type needs a unit from a different list.
				mTvUnit.setText("");
				if(cityIndex==0)
				{
					new AlertDialog.Builder(PublicUtilityItemActivity.this)
					.setTitle(R.string.msg_please_choose)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(typeArr, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which)
						{
							// Position within the Shanghai list; for example, picking 水费 stores 2,
							// which later opens waterArr.
							typeIndex = which;
							mTvType.setText(typeArr[which]);
							dialog.dismiss();
						}})
						.show();
				}else if(cityIndex == 1)
				{
					new AlertDialog.Builder(PublicUtilityItemActivity.this)
					.setTitle(R.string.msg_please_choose)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setItems(typeArr_sy, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which)
						{
							typeIndex = which;
							mTvType.setText(typeArr_sy[which]);
							dialog.dismiss();
						}})
						.show();
				}
			}else if(v.getId() == R.id.btn_unit || v.getId() == R.id.tv_param03_content)//缴费单位
			{
				// Both city branches need a type picked first; a cityIndex outside 0 and 1 shows
				// nothing.
				if(cityIndex==0) //上海相关
				{
					if(typeIndex==-1)//判断缴费项是否已经选择
					{
						Toast.makeText(PublicUtilityItemActivity.this, R.string.msg_error_choose_type_first, Toast.LENGTH_SHORT).show();
					}else
					{
						if(typeIndex==0)//宽带
						{
							new AlertDialog.Builder(PublicUtilityItemActivity.this)
							.setTitle(R.string.msg_please_choose)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setItems(wlanArr, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which)
								{
									mTvUnit.setText(wlanArr[which]);
									dialog.dismiss();
								}})
								.show();
						}else if(typeIndex == 1)//手机后付费
						{
							new AlertDialog.Builder(PublicUtilityItemActivity.this)
							.setTitle(R.string.msg_please_choose)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setItems(mobileArr, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which)
								{
									mTvUnit.setText(mobileArr[which]);
									dialog.dismiss();
								}})
								.show();
						}else if(typeIndex == 2)//水费
						{
							new AlertDialog.Builder(PublicUtilityItemActivity.this)
							.setTitle(R.string.msg_please_choose)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setItems(waterArr, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which)
								{
									mTvUnit.setText(waterArr[which]);
									dialog.dismiss();
								}})
								.show();
						}else if(typeIndex == 3)//燃气费
						{
							new AlertDialog.Builder(PublicUtilityItemActivity.this)
							.setTitle(R.string.msg_please_choose)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setItems(grassArr, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which)
								{
									mTvUnit.setText(grassArr[which]);
									dialog.dismiss();
								}})
								.show();
						}else //电费
						{
							new AlertDialog.Builder(PublicUtilityItemActivity.this)
							.setTitle(R.string.msg_please_choose)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setItems(electricArr, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which)
								{
									mTvUnit.setText(electricArr[which]);
									dialog.dismiss();
								}})
								.show();
						}
					}
				}else if(cityIndex == 1)//沈阳相关
				{
					if(typeIndex==-1)//判断缴费项是否已经选择
					{
						Toast.makeText(PublicUtilityItemActivity.this, R.string.msg_error_choose_type_first, Toast.LENGTH_SHORT).show();
					}else
					{
						// Uses the Shenyang order, so typeIndex 0 opens waterArr_sy rather than
						// wlanArr.
						if(typeIndex==0)//水费
						{
							new AlertDialog.Builder(PublicUtilityItemActivity.this)
							.setTitle(R.string.msg_please_choose)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setItems(waterArr_sy, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which)
								{
									mTvUnit.setText(waterArr_sy[which]);
									dialog.dismiss();
								}})
								.show();
						}else if(typeIndex == 1)//燃气费
						{
							new AlertDialog.Builder(PublicUtilityItemActivity.this)
							.setTitle(R.string.msg_please_choose)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setItems(grassArr_sy, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which)
								{
									mTvUnit.setText(grassArr_sy[which]);
									dialog.dismiss();
								}})
								.show();
						}else //电费
						{
							new AlertDialog.Builder(PublicUtilityItemActivity.this)
							.setTitle(R.string.msg_please_choose)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setItems(electricArr_sy, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which)
								{
									mTvUnit.setText(electricArr_sy[which]);
									dialog.dismiss();
								}})
								.show();
						}
					}
				}
			}else if(v.getId() == R.id.btn_add)
			{
				// Only the shown text is checked, not the indices; the city text is not checked at
				// all.
				if("".equals(mTvType.getText().toString()))
				{
					Toast.makeText(PublicUtilityItemActivity.this, getResources().getString(R.string.msg_error_type_not_available), Toast.LENGTH_SHORT).show();
				}else if("".equals(mTvUnit.getText().toString()))
				{
					Toast.makeText(PublicUtilityItemActivity.this, getResources().getString(R.string.msg_error_unit_not_available), Toast.LENGTH_SHORT).show();
				}else
				{
					// Reuses the intent that started this activity as the result data, so its
					// existing extras travel back too.
					Intent i = PublicUtilityItemActivity.this.getIntent();//申请的intent对象
					i.putExtra("city", mTvCity.getText().toString());
					i.putExtra("type", mTvType.getText().toString());
					i.putExtra("unit", mTvUnit.getText().toString());
					// Sets the result before finish so the caller receives RESULT_OK with the
					// three extras.
					PublicUtilityItemActivity.this.setResult(RESULT_OK, i);//设置返回数据
					PublicUtilityItemActivity.this.finish();
				}
			}
		}
	};
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Intent flags pick the target field: 0 writes the "result" extra to the city text, 1 to
		// the type text, and any other value to the unit text. Only the text changes; cityIndex
		// and typeIndex keep their values.
		if(resultCode == RESULT_OK && data != null)
		{
			if(data.getFlags()==0)
			{
				mTvCity.setText(data.getStringExtra("result"));
			}else if(1 == data.getFlags())
			{
				mTvType.setText(data.getStringExtra("result"));
			}else
			{
				mTvUnit.setText(data.getStringExtra("result"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * Builds the screen, styles the title and wires one shared listener to every clickable field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_utility_item);
        // Stores this activity in BaseActivity's static field; onResume stores it again after
        // returning from other screens.
        BaseActivity.acticityContext = PublicUtilityItemActivity.this;
        TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
        // Vertical gradient from white at y 0 to light gray at y 20 pixels; CLAMP keeps text below
        // 20 pixels light gray.
        Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE,
				Color.LTGRAY, TileMode.CLAMP);
        tv_title.getPaint().setShader(shader);
        tv_title.setText(R.string.title_public_utility_item);
		
		// Must exist before the setOnClickListener calls below, which would otherwise register
		// null.
		listener_btn = new ButtonOnClickListener();

		mTvCity = (TextView) this.findViewById(R.id.tv_param01_content);
		mTvType = (TextView) this.findViewById(R.id.tv_param02_content);
		mTvUnit = (TextView) this.findViewById(R.id.tv_param03_content);
		mBtnCity = (Button) this.findViewById(R.id.btn_city);
		mBtnType = (Button) this.findViewById(R.id.btn_type);
		mBtnUnit = (Button) this.findViewById(R.id.btn_unit);
		mBtnOK = (Button) this.findViewById(R.id.btn_add);
		mBtnOK.setText(R.string.button_finish);
		
		 // All seven views share one listener, so tapping a text field opens the same dialog as
		 // its button.
		 mBtnOK.setOnClickListener(listener_btn);
	     mBtnCity.setOnClickListener(listener_btn);
	     mBtnType.setOnClickListener(listener_btn);
	     mBtnUnit.setOnClickListener(listener_btn);
	     mTvCity.setOnClickListener(listener_btn);
	     mTvType.setOnClickListener(listener_btn);
	     mTvUnit.setOnClickListener(listener_btn);
    }
    @Override
    protected void onDestroy()
    {
    	// Drops the listener reference when the activity is destroyed.
    	listener_btn = null;
    	super.onDestroy();
    }
    /**
     * Only delegates, so key handling stays the default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
    @Override
	protected void onResume() 
	{
    	// Set before super.onResume so the static field names this activity again once it returns
    	// to the foreground.
    	BaseActivity.acticityContext = PublicUtilityItemActivity.this;
		super.onResume();
	}
}
