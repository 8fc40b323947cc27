/*
 * Shows the details of one received gift bag, passed in as the Serializable GiftBig extra
 * "giftBig", and sends a request for it while the screen is being built. onCreate fills the
 * blessing icon and text by matching the bag's picture id against the string array R.array.gift,
 * then formats the amount and the date fields. When the bag state is "0" or "1", getRequestData
 * sends the YJOpenGiftBag action with the phone number, bag id and planned arrival date.
 * handleResult then shows a toast and today's date as the open date when the reply's result value
 * is "0000".
 */
package com.vallanor.impay.giftbag;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.Date;

public class GiftBagReceiveDetailAcivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_money;
	private TextView tv_phone;
	private TextView tv_name;
	private TextView tv_date;
	//预计到账日期
	private TextView tv_arrive_date;
	private TextView tv_date_open;

	/**
	 * 祝福icon
	 */
	private ImageView image_blessing_icon;
	/**
	 * 祝福语
	 */
	private TextView tv_blessing;
	/**
	 * Filled with one GiftBless per R.array.gift entry, using 1-based types, in array order.
	 */
	private ArrayList<GiftBless> giftBlesses;
	private GiftBig giftBig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_receive_detail);
		String aContent = "我收到的礼包";
		initTitle(aContent);
		initNetwork();

		giftBlesses = new ArrayList<GiftBless>();
		giftBig = (GiftBig) getIntent().getSerializableExtra("giftBig");
		image_blessing_icon = (ImageView) findViewById(R.id.image_blessing_icon);
		tv_blessing = (TextView) findViewById(R.id.tv_blessing);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_arrive_date = (TextView) findViewById(R.id.tv_arrive_date);
		tv_date_open = (TextView) findViewById(R.id.tv_date_open);
		
		// Each entry must hold at least three colon-separated parts: part 1 is a drawable name and
		// part 2 a display name, so "x:icon_a:Name" gives icon "icon_a" and name "Name".
		String[] itemArr1 = getResources().getStringArray(R.array.gift);
		for (int i = 0; i < itemArr1.length; i++) {
			GiftBless bless = new GiftBless();
			bless.setIconName(itemArr1[i].split(":")[1]);
			bless.setName(itemArr1[i].split(":")[2]);
			bless.setType((i + 1));

			// giftpicid is compared against the 1-based position as text, so "1" selects the first
			// entry's drawable; no match leaves the icon and blessing views as laid out.
			if (giftBig != null && giftBig.getGiftpicid().equals((i+1)+"")) {
				int id = getResources().getIdentifier(bless.getIconName(),
						"drawable", getPackageName());
				image_blessing_icon.setImageResource(id);
				tv_blessing.setText(giftBig.getSendworid());
			}
			giftBlesses.add(bless);
		}

		if (null!=giftBig) {
			if (giftBig.getState().equals("0")) {
				getRequestData();
			}else if(giftBig.getState().equals("1")){
				getRequestData();				
			}
			tv_money.setText(MoneyEncoder.EncodeFormat(giftBig.getBagamount()));
			tv_phone.setText(giftBig.getSender());
			// Only 8-character values are shown, split 4/2/2 with dots, so "12345678" becomes
			// "1234.56.78"; any other length leaves the view unchanged.
			if(giftBig.getSendbagdate().length()==8){
				tv_date.setText("礼包发送日期："+giftBig.getSendbagdate().subSequence(0, 4)+"."+giftBig.getSendbagdate().subSequence(4, 6)+"."+giftBig.getSendbagdate().subSequence(6, 8));
			}
			if(giftBig.getPlanonintoaccountdate().length()==8){
				tv_arrive_date.setText("预计到账日期："+giftBig.getPlanonintoaccountdate().subSequence(0, 4)+"."+giftBig.getPlanonintoaccountdate().subSequence(4, 6)+"."+giftBig.getPlanonintoaccountdate().subSequence(6, 8));
			}
			if(giftBig.getOpenbagdate().length()==8){
				tv_date_open.setText("礼包打开日期："+giftBig.getOpenbagdate().subSequence(0, 4)+"."+giftBig.getOpenbagdate().subSequence(4, 6)+"."+giftBig.getOpenbagdate().subSequence(6, 8));
				
			}
		}

	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		if (xmlData.getResultValue().equals("0000")) {
			showToastInfo(this, "开启成功", Toast.LENGTH_SHORT);
			// Uses today's date with dashes, unlike the dotted dates written in onCreate.
			tv_date_open.setText("礼包打开日期："+DateUtils.getStringByDate(new Date(), "yyyy-MM-dd"));
		}

	}

	@Override
	public void onClick(View arg0) {
		
	}

	/**
	 * The action name and the three parameters are set on the base class before startAction, which
	 * uses them for the request.
	 */
	private void getRequestData() {
		if (giftBig != null) {
			payInfo.setDoAction("YJOpenGiftBag");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("giftId", giftBig.getBagid());
			AddHashMap("intoAccountTime", giftBig.getPlanonintoaccountdate());
			
			startAction(
					getResources().getString(R.string.msg_wait_to_query), false);
			
		}
		
	}
}
