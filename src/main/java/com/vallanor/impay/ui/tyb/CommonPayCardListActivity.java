/*
 * Lets the user pick a prepaid card for payment. onCreate sends GetUserCardList with the phone
 * number from payInfo. handleResult parses the reply into cardInfoList and fills the list with
 * labels built from it. Tapping a row returns the CardInfo at that position to the caller with
 * RESULT_OK.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.CardInfo;
import com.vallanor.impay.protocol.CardInfoListResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

/**
 * 选择付款用的预付卡：GetUserCardList 列出用户的卡，点选的卡以 cardInfo 返回 RESULT_OK
 */
public class CommonPayCardListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Starts empty and is replaced by the parsed list. Labels are built from it in the same order,
	 * so a row's position is also that card's index here.
	 */
	private ArrayList<CardInfo> cardInfoList = new ArrayList<CardInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pay_card_list);
		initTitle(R.string.title_card_list);
		initNetwork();

		listView = (ListView) findViewById(R.id.lv_passenger);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The launching intent is reused as the result, so its own extras go back along
				// with cardInfo.
				Intent it = getIntent();
				it.putExtra("cardInfo", cardInfoList.get(position));
				setResult(RESULT_OK, it);
				finish();
			}
		});

		payInfo.setDoAction("GetUserCardList");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		startAction(getResources().getString(R.string.msg_wait_to_query), true);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		CardInfoListResponse capre = new CardInfoListResponse();
		capre.parserCardInfoList(xmlData.getCardInfoList());
		// With no cards the toast is shown and no adapter is set, so the page stays empty.
		if (capre.getCardCount() == 0) {
			showToast(getResources().getString(R.string.msg_error_no_card));
			return;
		}
		cardInfoList = capre.getCardList();
		ArrayList<String> names = new ArrayList<String>();
		for (CardInfo card : cardInfoList) {
			// Alias and card id are joined with no separator, for example alias "Daily" and id
			// "8001" show as "Daily8001".
			names.add(card.getCardAliasName() + card.getCardId());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}
}
