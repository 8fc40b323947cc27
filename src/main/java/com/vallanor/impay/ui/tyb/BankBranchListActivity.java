/*
 * Lets the user pick a branch of the bank passed in the "bank" intent extra, loading branches page
 * by page from the server and returning the tapped one to the caller. onCreate builds the views
 * and, when a bank was passed, sends the first GetBankBranch request at offset 0. The search
 * button resets the lists and offset and sends again, and the footer's next-page control sends the
 * same request at the current offset. handleResult parses each reply, appends it to totalList,
 * rebuilds detailMapList through updateList and advances offset. Both lists keep the same order,
 * because item clicks index totalList by row position.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ParseException;

public class BankBranchListActivity extends BaseActivity {
	private EditText et_keyword;
	private Button btn_clean, // 清除按钮
			btn_search; // 搜索按钮
	private View footView; // ListView底部
	/**
	 * Count of rows already received for the current query; after a 20-item first page it becomes
	 * 20, so the next-page request asks from row 20.
	 */
	private int offset = 0; // 列表起始行
	private ListView listView; // 显示列表
	/**
	 * Set from the "bank" extra in onCreate; every request takes its bank, province and city ids
	 * from it.
	 */
	private BankInfo bankInfo = null; // bankinfo
	/**
	 * All branches received so far for the current query, in reply order.
	 */
	private ArrayList<BankInfo> totalList = null; // 全部数据

	/**
	 * One map per totalList entry, holding the branch name under "key", the only column the
	 * adapter binds.
	 */
	private List<Map<String, Object>> detailMapList = new ArrayList<Map<String, Object>>();; // map
	private SimpleAdapter listItemAdapter; // adapter

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_branch_list);
		initTitle(R.string.title_choose_bank_branch);
		initNetwork();

		initFootView();
		totalList = new ArrayList<BankInfo>();
		et_keyword = (EditText) findViewById(R.id.etKeyword);

		// 清空搜索按钮
		btn_clean = (Button) findViewById(R.id.btnClear);
		btn_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_keyword.setText("");
			}
		});

		// 搜索按钮
		btn_search = (Button) findViewById(R.id.btnSearch);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空列表
				if (totalList != null) {
					totalList.clear();
				}
				if (detailMapList != null) {
					detailMapList.clear();
				}
				// handleResult may have removed the footer after a last page, so a new search
				// restores the next-page bar.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footView);
				}
				listView.setAdapter(listItemAdapter);

				listItemAdapter.notifyDataSetChanged();
				offset = 0;
				// Same parameters as the other two requests; the keyword is URL-encoded as UTF-8
				// and falls back to an empty condition if encoding fails.
				payInfo.setDoAction("GetBankBranch");
				AddHashMap("bankId", bankInfo.getBankId());
				AddHashMap("bankProvinceId", bankInfo.getBankProvinceId());
				AddHashMap("bankCityId", bankInfo.getBankCityId());
				AddHashMap("offset", Integer.toString(offset));
				try {
					AddHashMap(
							"condition",
							URLEncoder.encode(et_keyword.getText().toString(),
									"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					AddHashMap("condition", "");
				}

				// The reply arrives later in handleResult.
				startAction(
						getResources().getString(R.string.msg_wait_to_query),
						true);
			}
		});

		listView = (ListView) findViewById(R.id.lv_passenger);
		listView.setFastScrollEnabled(true);
		listItemAdapter = new SimpleAdapter(this, detailMapList, // 数据源
				R.layout.list_items_cities, // ListItem的XML实现
				new String[] { "key" }, // 主要是用于显示名称
				new int[] { R.id.tv_city, R.id.hotel_detail_content });
		// The footer is added when missing, before the adapter is set.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footView);
		}

		listView.setAdapter(listItemAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer row sits at position totalList.size(), e.g. 3 with three branches, so
				// taps on it are ignored.
				if (position >= totalList.size())
					return;
				Intent intent = getIntent();
				// The chosen branch goes back under "result" on the launching intent.
				intent.putExtra("result", (Serializable) totalList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		bankInfo = (BankInfo) getIntent().getSerializableExtra("bank");
		// Without a "bank" extra no request is sent and the list stays empty.
		if (bankInfo != null) {
			payInfo.setDoAction("GetBankBranch");
			AddHashMap("bankId", bankInfo.getBankId());
			AddHashMap("bankProvinceId", bankInfo.getBankProvinceId());
			AddHashMap("bankCityId", bankInfo.getBankCityId());
			AddHashMap("offset", Integer.toString(offset));
			try {
				AddHashMap("condition",
						URLEncoder.encode(et_keyword.getText().toString(),
								"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				AddHashMap("condition", "");
			}
			startAction(getResources().getString(R.string.msg_wait_to_query),
					true);
		}

	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Parses the JSON held in mEXMLData, not the xmlData argument.
		LogUtil.printInfo(mEXMLData.getJSONData());
		BankQueryResponseMessage bankQuery;
		try {
			bankQuery = new BankQueryResponseMessage();
			bankQuery.parseResponse(mEXMLData.getJSONData());
			// Dropping the footer after the last page stops further next-page requests.
			if (bankQuery.isLast()) {
				listView.removeFooterView(footView);
			}

			// With a null list neither totalList nor offset changes.
			if (bankQuery.getBankInfoList() != null) {
				totalList.addAll(bankQuery.getBankInfoList());
				updateList();
				offset += bankQuery.getBankInfoList().size();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The footer's click reads the keyword from the field at click time and pages from the current
	 * offset.
	 */
	private void initFootView() {
		footView = getLayoutInflater().inflate(R.layout.next_page_bar,
				null);

		View next_page = footView.findViewById(R.id.next_page);
		next_page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payInfo.setDoAction("GetBankBranch");
				AddHashMap("bankId", bankInfo.getBankId());
				AddHashMap("bankProvinceId", bankInfo.getBankProvinceId());
				AddHashMap("bankCityId", bankInfo.getBankCityId());
				AddHashMap("offset", Integer.toString(offset));
				try {
					AddHashMap(
							"condition",
							URLEncoder.encode(et_keyword.getText().toString(),
									"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					AddHashMap("condition", "");
				}

				startAction(
						getResources().getString(R.string.msg_wait_to_query),
						true);
			}
		});
	}

	/**
	 * Rebuilds every row from totalList rather than appending, so row i always shows entry i's
	 * bank name.
	 */
	private void updateList() {
		if (detailMapList != null) {
			detailMapList.clear();
		}

		for (int i = 0; i < totalList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", totalList.get(i).getBankName());
			detailMapList.add(map);
		}

		// An empty result hides the list entirely.
		if (detailMapList == null || detailMapList.size() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			listItemAdapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);

		}
	}
}
