/*
 * Loads the bank head offices from the server and lets the user pick one, which is handed back to
 * the calling screen. onCreate sets the action "GetBankHeadQuarter" and starts the request, and
 * the reply arrives in handleResult. handleResult parses the JSON into bankList and builds one
 * list row per bank through initData. Tapping a row puts that BankInfo under "result" in the
 * launching intent and finishes with RESULT_OK. The reply handler and the click listener share
 * bankList, so a row's position is also its index in that list.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.parser.ParseException;

public class BankHeadListActivity extends BaseActivity {
	private ListView mLvBanks;
	private SimpleAdapter listItemAdapter;
	private ArrayList<BankInfo> bankList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightaircompanychoose);
		initTitle(R.string.title_choose_bank_head);
		initNetwork();

		payInfo.setDoAction("GetBankHeadQuarter");
		startAction(getResources().getString(R.string.msg_wait_to_load), true);

		mLvBanks = (ListView) findViewById(R.id.lvfac);
		mLvBanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = getIntent();
				// The position indexes bankList directly. This works because initData adds exactly
				// one row per entry, in list order. The double cast lets the BankInfo go into the
				// extra as a Serializable.
				intent.putExtra("result", (Serializable) (Object) bankList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	void initData() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < bankList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The icon is looked up by name from the bank id, so id "102" looks for drawable
			// "bank_102". getIdentifier returns 0 when no such drawable exists, and the generic
			// "bank_000" image is used instead.
			int id = getResources().getIdentifier("bank_" + bankList.get(i).getBankId(), "drawable", getPackageName());
			if (id == 0) {
				id = getResources().getIdentifier("bank_000", "drawable", getPackageName());
			}
			map.put("bank_items_image", id);
			map.put("bank_items_text", bankList.get(i).getBankName());
			listItem.add(map);
		}

		// The two keys are matched by position to the two view ids, so the image id fills
		// bank_items_image and the name fills bank_items_text.
		listItemAdapter = new SimpleAdapter(this, listItem, R.layout.list_items_banks,
				new String[] { "bank_items_image", "bank_items_text" }, new int[] { R.id.bank_items_image,
						R.id.bank_items_text });

		mLvBanks.setAdapter(listItemAdapter);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		try {
			if (bankList != null) {
				bankList.clear();
			}

			BankQueryResponseMessage bankQuery = new BankQueryResponseMessage();

			bankQuery.parseResponse(mEXMLData.getJSONData());
			// A null list means the reply held no usable bank data. That case and a ParseException
			// show the same server error toast and leave the list without an adapter.
			bankList = bankQuery.getBankInfoList();
			if (bankList != null) {
				initData();
			} else {
				Toast.makeText(this, "服务器响应异常", Toast.LENGTH_SHORT).show();
			}

		} catch (ParseException e) {
			e.printStackTrace();
			Toast.makeText(this, "服务器响应异常", Toast.LENGTH_SHORT).show();
		}
	}
}
