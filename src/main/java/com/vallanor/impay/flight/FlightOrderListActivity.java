/*
 * Shows the user's orders from the last 31 days, fetched one page at a time. onCreate wires up the
 * list, the footer and the adapter, then requests page 1. handleResult parses each reply through
 * FlightOrderListResponse, appends the rows and decides from currPage and totalPage whether the
 * footer stays. The refresh button restarts at page 1, and tapping a row opens
 * FlightOrderMessageActivity for that order.
 */
package com.vallanor.impay.flight;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.flight.FlightOrderList.FlightOrderListBean;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.simple.parser.ParseException;

/**
 * Lists orders page by page. Each page that arrives is appended to flightOrderbean, and the footer
 * row asks for the next page.
 */
public class FlightOrderListActivity extends BaseActivity implements
		OnClickListener {

	private Button mBtnPrev;
	private Button mBtnSort;
	private ListView mLvOrderInfo = null;
	private View footView;
	private FlightInfoAdapter flightOrderAdapter;
	private ArrayList<FlightOrderListBean> flightOrderbean = new ArrayList<FlightOrderListBean>();

	/**
	 * 1-based page to request next. The footer increments it before each request, and refresh
	 * resets it to 1.
	 */
	private int currPage = 1;
	/**
	 * Total page count from the last successful reply. A failed reply leaves the previous value in
	 * place, and the footer check still compares against it.
	 */
	private String totalPage = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_orderlist);
		mBtnSort = (Button) findViewById(R.id.btn_add);
		mBtnPrev = (Button) findViewById(R.id.btn_back);
		mBtnSort.setOnClickListener(this);
		mBtnPrev.setOnClickListener(this);
		mBtnPrev.setVisibility(View.GONE);
		mBtnPrev.setText(getResources().getString(R.string.button_back));
		mBtnSort.setText(getResources().getString(R.string.button_update));
		initTitle(getResources().getString(R.string.train_last_str_myorder));
		mLvOrderInfo = (ListView) findViewById(R.id.lv_orderlist);

		mLvOrderInfo.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion,
					long arg3) {
				// The footer row's position equals the number of orders, so taps on it are ignored
				// here. The footer's own click listener handles paging instead.
				if (postion >= flightOrderbean.size())
					return;
				Intent intent = new Intent();
				intent.setClass(FlightOrderListActivity.this,
						FlightOrderMessageActivity.class);
				intent.putExtra("orderId",
						flightOrderbean.get(postion).getORDERID());
				intent.putExtra("orderAmount",
						flightOrderbean.get(postion).getAMOUNT());
				intent.putExtra("orderSeat",
						flightOrderbean.get(postion).getSTATE());
				// The detail screen's result comes back through onActivityResult, which reacts
				// only to result code 128.
				startActivityForResult(intent, 0);
			}

		});

		// footView must exist before the footer check below adds it, so initFootView runs first.
		initFootView();
		initNetwork();
		flightOrderAdapter = new FlightInfoAdapter(this.getApplicationContext(),
				flightOrderbean, R.layout.list_items_train_myorder);
		// The footer is added before setAdapter, as older Android versions require for footer
		// views.
		if (mLvOrderInfo.getFooterViewsCount() == 0) {
			mLvOrderInfo.addFooterView(footView);
		}

		mLvOrderInfo.setAdapter(flightOrderAdapter);
		orderlistrequest();
	}

	private void initFootView() {
		footView = this.getLayoutInflater().inflate(R.layout.next_page_bar,
				null);
		View next_page = footView.findViewById(R.id.next_page);
		TextView more_text = (TextView) footView.findViewById(R.id.more_text);
		more_text.setTextColor(this.getResources().getColor(R.color.BLACK));

		next_page.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The page number advances before the request is sent, so the reply is checked
				// against the new value. For example, going from page 1 to page 2 with totalPage
				// "2" makes handleResult remove the footer.
				currPage++;
				orderlistrequest();
			}
		});
	}

	protected void onDestroy() {

		if (flightOrderbean != null && !flightOrderbean.isEmpty()) {
			flightOrderbean.clear();
		}
		// After this the list is gone, so no further rows can be appended.
		flightOrderbean = null;

		mLvOrderInfo.removeFooterView(footView);
		super.onDestroy();
	}

	protected void handleResult(EpaymentXMLData xmlData) {

		if (xmlData.getJSONData() == null) {
			return;
		}

		// payInfo's action was set by orderlistrequest, and replies to any other action are
		// ignored here.
		if (payInfo.getDoAction().equals("YJAriOrderQuery")) {
			LogUtil.printInfo(xmlData.getJSONData());
			FlightOrderListResponse response = new FlightOrderListResponse();
			try {
				response.parseResponse(xmlData.getJSONData());
			} catch (ParseException e) {
				// A failed parse is only logged. If resultBean was missing, getFlightOrderList
				// returns null, and the null check below turns that into the failure toast.
				e.printStackTrace();
			}
			FlightOrderList flightOrderList = new FlightOrderList();
			ArrayList<FlightOrderListBean> flightOrderbeanTem = new ArrayList<FlightOrderListBean>();
			flightOrderList = response
					.getFlightOrderList();
			if (flightOrderList != null && "0".equals(flightOrderList.getRESULT())) {
				totalPage = flightOrderList.getTOTALPAGE();
				flightOrderbeanTem = flightOrderList.getDATA();
				// New rows are appended after the existing ones, which is what builds the full
				// list across pages.
				flightOrderbean.addAll(flightOrderbeanTem);
				flightOrderAdapter.changeData(flightOrderbean);
				// flightOrderbeanTem is the response's own DATA list. Its items were already copied
				// by addAll, so clearing it leaves flightOrderbean intact.
				flightOrderbeanTem.clear();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.train_str_faildata),
						Toast.LENGTH_SHORT).show();
			}
			// For example, with totalPage "3", pages 1 and 2 keep or re-add the footer, while page
			// 3 removes it. This runs after failures too, against the last known totalPage.
			if (currPage >= Integer.parseInt(totalPage)) {
				if (footView != null)
					mLvOrderInfo.removeFooterView(footView);
			} else if (mLvOrderInfo.getFooterViewsCount() == 0) {
				mLvOrderInfo.addFooterView(footView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add: {
			// Refresh starts over at page 1, and the old rows are cleared so page 1 replaces them
			// instead of being appended. If the footer was removed earlier, handleResult adds it
			// back when the reply shows more pages.
			currPage = 1;
			orderlistrequest();
			if (flightOrderbean != null) {
				flightOrderbean.clear();
			}

		}
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private void orderlistrequest() {
		// The range runs from 31 days before today to today, with both dates as yyyy-MM-dd
		// strings.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(new Date());
		String begin = DateUtils.getStringByDate(
				DateUtils.addDay(DateUtils.getCalendar(new Date()), -31),
				"yyyy-MM-dd");
		Log.v("jics data", today + "++++++" + begin);
		// handleResult decides what to do with the reply by checking this action name, so it has
		// to be set before startAction.
		payInfo.setDoAction("YJAriOrderQuery");
		AddHashMap("c_mobile", payInfo.getPhoneNum());
		AddHashMap("beginDate", begin);
		AddHashMap("endDate", today);
		// Sends currPage as a decimal string, which is the page the footer or refresh button just
		// chose.
		AddHashMap("page", currPage + "");
		startAction(
				getResources().getString(R.string.msg_wait_to_load),
				false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// The detail screen returned 128, so this screen passes the same code on to its caller and
		// closes as well.
		case 128:
			setResult(128);
			finish();
			break;
		}
	}

}
