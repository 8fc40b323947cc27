/*
 * Shows one sent gift read from the Serializable "giftBig" extra: icon, blessing text, state,
 * amount, receiver phone, and send and open times. Each entry of the R.array.gift string array is
 * split on ':' into a GiftBless, with the icon name at index 1, the display name at index 2 and
 * the array index as type. The entry whose 1-based position equals giftpicid supplies the
 * drawable, which is looked up by name. Without the extra the array loop still runs, but no gift
 * field is displayed.
 */
package com.vallanor.impay.giftbag;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

/**
 * 我送的礼包
 * 
 */
public class GiftBagMyGiveDetailAcivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView image_blessing_icon;
	private TextView tv_name; //接收者
	private TextView tv_phone; //受者电话号码
	private TextView tv_date;   //日期
	private TextView tv_money;
	private TextView tv_blessing;
	private TextView tv_state;
	private TextView tv_open_time;  //打开时间
	private ArrayList<GiftBless> giftBlesses;
	private GiftBig giftBig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_give_detail);
		initTitle("我送的礼包");
		initNetwork();
		giftBlesses = new ArrayList<GiftBless>();
		// May be null when the extra is missing; every use below checks for that first.
		giftBig=(GiftBig)this.getIntent().getSerializableExtra("giftBig");
		image_blessing_icon = (ImageView) this
				.findViewById(R.id.image_blessing_icon);
		tv_blessing=(TextView)this.findViewById(R.id.tv_blessing);
		tv_state=(TextView)this.findViewById(R.id.tv_state);
		tv_money = (TextView) this.findViewById(R.id.tv_money);
		tv_phone = (TextView) this.findViewById(R.id.tv_phone);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_date = (TextView) this.findViewById(R.id.tv_date);
		tv_open_time=(TextView)this.findViewById(R.id.tv_open_time);
		
		String[] itemArr = this.getResources().getStringArray(R.array.gift);

		for (int i = 0; i < itemArr.length; i++) {
			GiftBless giftBless = new GiftBless();
			// Each array entry needs at least three ':'-separated fields, because indexes 1 and 2
			// are read.
			String icon = itemArr[i].split(":")[1];
			giftBless.setIconName(icon);
			giftBless.setName(itemArr[i].split(":")[2]);
			giftBless.setType(i);
			// giftpicid is 1-based and the loop index is 0-based, so picture id "1" matches the
			// first array entry.
			if(giftBig!=null&&this.giftBig.getGiftpicid().equals(i+1+""))
			{
				// getIdentifier resolves the drawable from the icon name in the array entry and
				// returns 0 when no drawable has that name.
				int resID = this.getResources().getIdentifier(
						giftBless.getIconName(), "drawable", this.getPackageName());

				image_blessing_icon.setImageResource(resID);
				tv_blessing.setText(giftBig.getSendworid());
			}
			giftBlesses.add(giftBless);

		}
		if(giftBig!=null)
		{
			// States "0" and "1" both show as unopened, "2" as opened and "3" as credited; any
			// other value sets no text.
			if(giftBig.getState().equals("0"))
			{
				tv_state.setText("未打开");
			}else if(giftBig.getState().equals("1"))
			{
				tv_state.setText("未打开");
			}else if(giftBig.getState().equals("2"))
			{
				tv_state.setText("已打开");
			}else if(giftBig.getState().equals("3"))
			{
				tv_state.setText("已入账");
			}
			
		tv_money.setText(MoneyEncoder.EncodeFormat(giftBig.getBagamount()));
		tv_phone.setText(giftBig.getRecever());
		// An 8-character date is split 4/2/2 into yyyy.MM.dd, followed by the send time split into
		// HH:mm:ss from characters 0-1, 2-3 and 4-5.
		if(giftBig.getSendbagdate().length()==8)
		{
			tv_date.setText(giftBig.getSendbagdate().subSequence(0, 4)+"."+giftBig.getSendbagdate().subSequence(4,6)+"."+giftBig.getSendbagdate().subSequence(6,8)
					+ "  "+
					giftBig.getSendbagtime().subSequence(0, 2)+":"+giftBig.getSendbagtime().subSequence(2,4)+":"+giftBig.getSendbagtime().subSequence(4,6));
		}
		// The open time is shown only when the date has 8 characters and the time has 6; otherwise
		// the field keeps its layout text.
		if(giftBig.getOpenbagdate().length()==8&&giftBig.getOpenbagtime().length()==6)
		{
			tv_open_time.setText(giftBig.getOpenbagdate().subSequence(0, 4)+"."+giftBig.getOpenbagdate().subSequence(4,6)+"."+giftBig.getOpenbagdate().subSequence(6,8)
					+ " "+
					giftBig.getOpenbagtime().subSequence(0, 2)+":"+giftBig.getOpenbagtime().subSequence(2,4)+":"+giftBig.getOpenbagtime().subSequence(4,6));
		}
		
		} // 结束if
		
	}
	

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}

	@Override
	public void onClick(View v) {
	
	}

}
