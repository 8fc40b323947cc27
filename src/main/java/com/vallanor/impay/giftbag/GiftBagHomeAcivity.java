/*
 * Home screen of the gift bag feature, with a title taken from the launching intent and three
 * tappable rows. One row opens the gift-giving screen, and the other two open GiftBagMyGiveAcivity
 * with a "type" extra of 1 or 2 to choose which list it shows.
 */
package com.vallanor.impay.giftbag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class GiftBagHomeAcivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rela_give_gift,rela_mygive_gift,rela_receive_gift;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_home);
		
		// The title comes from the "title" extra set by whoever launched this screen.
		String titleStr = getIntent().getStringExtra("title");
		initTitle(titleStr);
		initNotice("RedEnvelope");
		
		
		
		rela_give_gift = (RelativeLayout) findViewById(R.id.rela_give_gift);
		rela_mygive_gift = (RelativeLayout) findViewById(R.id.rela_mygive_gift);
		rela_receive_gift = (RelativeLayout) findViewById(R.id.rela_receive_gift);
		rela_give_gift.setOnClickListener(this);
		rela_mygive_gift.setOnClickListener(this);
		rela_receive_gift.setOnClickListener(this);
	}

	/**
	 * This screen starts no network actions, so it has no results to handle.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rela_give_gift:
			Intent intent = new Intent(this, GiftBagGiveAcivity.class);
			startActivityForResult(intent, 0);
			
			break;
		case R.id.rela_mygive_gift:
			Intent intent1 = new Intent(this, GiftBagMyGiveAcivity.class);
			
			// Type 1 is sent from the given-gifts row, and type 2 is sent from the received-gifts
			// row below.
			intent1.putExtra("type", 1);
			startActivityForResult(intent1, 0);
			break;
			
		case R.id.rela_receive_gift:
			Intent intent2 = new Intent(this, GiftBagMyGiveAcivity.class);
			intent2.putExtra("type", 2);
			startActivityForResult(intent2, 0);
			break;
			
		default:
			break;
		}
	}

}
