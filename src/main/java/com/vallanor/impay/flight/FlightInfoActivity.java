/*
 * Shows one page at a time of flights for the route and date passed in the flightQryInfo extra,
 * and lets the user load more pages or pick a flight. onCreate reads the query and sends the first
 * request. handleResult parses each reply and passes its flights to convertReturnList, which
 * appends them to resultList (what the SimpleAdapter shows) and to fiFlightInfos (what a click
 * hands on), keeping both lists in step. The list footer requests the next page using currPage,
 * which rises only after a non-empty page. Picking a row opens FlightChooseAirCompanyActivity, and
 * a result code of 128 from it closes this screen with the same code.
 */
package com.vallanor.impay.flight;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.protocol.SearchResponseMessage;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightInfoActivity extends BaseActivity{
	private ArrayList<FlightInfo> flightInfoList = null;
	/**
	 * Page number sent with each query. It starts at 1 and handleResult increments it only when a
	 * reply holds flights, so after an empty reply the footer asks for the same page again.
	 */
	private int currPage = 1;
	private View footView;
	private String departureCity = null;
	private String departureAirportCode = null;
	private String arrivalCity = null;
	private String arrivalAirportCode = null;
	private String departureDate = null;
	private boolean bResult = false;
	private TextView mTvfiTitle = null;
	private TextView mTvfiDate = null;
	private Button mBtnPreDate = null;
	private Button mBtnNextDate = null;
	private Button mBtnSort = null;
	private ListView mLvFlightInfo = null;
	private RelativeLayout mrlInfo = null;
	private LinearLayout mllInfo = null;
	private FlightQryInfo flightQryInfo = null;
	private String airlineCompanyCode;
	private SimpleAdapter adapter = null;
	/**
	 * Row maps backing the SimpleAdapter. convertReturnList appends to this list and nothing
	 * clears it, so rows from every loaded page add up.
	 */
	private List<Map<String, Object>> resultList = null;
	/**
	 * Holds the flights in the same order as resultList, so onItemClick can index it by click
	 * position.
	 */
	private ArrayList<FlightInfo> fiFlightInfos;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightinfo);
		acticityContext = this;
		mLvFlightInfo = (ListView) findViewById(R.id.lvfi);
		mrlInfo = (RelativeLayout) findViewById(R.id.rlfi_ssub);
		mllInfo = (LinearLayout) findViewById(R.id.llfi);
		mTvfiTitle = (TextView) findViewById(R.id.tv_title);
		// Paints the title text with a vertical gradient from white to light gray over its first
		// 20 pixels; below that the end colour is clamped.
		Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE,
				Color.LTGRAY, Shader.TileMode.CLAMP);
		mTvfiTitle.getPaint().setShader(shader);
		mTvfiDate = (TextView) findViewById(R.id.tvfi_date);
		mBtnPreDate = (Button) findViewById(R.id.btnfi_pre);
		mBtnNextDate = (Button) findViewById(R.id.btnfi_next);
		mBtnSort = (Button) findViewById(R.id.btn_add);
		mBtnSort.setText("筛选");
		mBtnSort.setVisibility(View.GONE);
		fiFlightInfos = new ArrayList<FlightInfo>();
		
		resultList = new ArrayList<Map<String, Object>>();

		initNetwork();
		// Without this extra no request is sent and the title keeps the text from the layout.
		flightQryInfo = (FlightQryInfo) getIntent().getSerializableExtra("flightQryInfo");
		if(flightQryInfo !=null){
			departureAirportCode = flightQryInfo.getDepartureAirportCode();
			departureCity= flightQryInfo.getDepartureCity();
			arrivalAirportCode = flightQryInfo.getArrivalAirportCode();
			arrivalCity= flightQryInfo.getArrivalCity();
			departureDate = flightQryInfo.getDepartureDate();
			airlineCompanyCode = flightQryInfo.getAirlineCompanyCode();
			// Gives a title such as (date)departureCity-arrivalCity.
			mTvfiTitle.setText("("+departureDate+")"+departureCity+"-"+arrivalCity);
			addRequsetMessage();
		} 
		
		initFootView();

		// The footer is added before setAdapter, which older ListView versions require. It holds
		// the control that loads the next page.
		mLvFlightInfo.addFooterView(footView);
		// Each key in the from-array matches a key put by convertReturnList and fills the view id
		// at the same index.
		adapter = new SimpleAdapter(this, resultList,
				R.layout.list_items_flightinfo, new String[] { "airlineCode",
						"price", "discount", "arrivalTime" ,"cabinNum" },
				new int[] { R.id.airline_company_code,
						R.id.ticket_price, R.id.discount, R.id.arrival_time, R.id.cabin_num });
		mLvFlightInfo.setAdapter(adapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		mLvFlightInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer row also reports a click, at a position one past the last flight, so
				// positions beyond fiFlightInfos are ignored.
				if (position >= fiFlightInfos.size())
					return;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The click position indexes fiFlightInfos. It matches the row only because
				// convertReturnList appends to fiFlightInfos and resultList in the same order.
				intent.putExtra("flightQryInfo", (Serializable)fiFlightInfos.get(position));
				intent.setClass(FlightInfoActivity.this, FlightChooseAirCompanyActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}

		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 128 is acted on: it is passed up to this screen's caller before this
		// screen finishes. Other codes leave the list open.
		switch (resultCode) {
		case 128:
			setResult(128);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (flightInfoList != null && !flightInfoList.isEmpty()) {
			flightInfoList.clear();
		}

		flightInfoList = null;
		super.onDestroy();
	}
	
	/**
	 * Turns each flight into a row map and also records the flight itself. Only the first entry of
	 * getFlightInfoDetails supplies the price and the discount. A null or empty list adds nothing.
	 */
	private void convertReturnList(ArrayList<FlightInfo> mFlightInfo){
		String cabinNum="";
		if(mFlightInfo != null && mFlightInfo.size()>0){
			for (FlightInfo flightInfo : mFlightInfo) {
				// An is_jt value of "0" labels the flight nonstop; any other value labels it as
				// having a stop.
				if(flightInfo.getIs_jt().equals("0")){
					cabinNum = "直达";
				}else{
					cabinNum = "经停";
				}
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("airlineCode", FlightQryInfo.getFlihtName(flightInfo.getFlight())+"-"+flightInfo.getFlight()+"-"+flightInfo.getPtype());
				item.put("price", flightInfo.getFlightInfoDetails().get(0)
						.getPrice_sale() + "元");
				// zk is parsed as an integer count of tenths: "85" gives 85/10 = 8 and 85%10 = 5,
				// shown as 8.5折.
				item.put("discount", Integer.valueOf(flightInfo.getFlightInfoDetails().get(0)
						.getZk())/10+"."+Integer.valueOf(flightInfo.getFlightInfoDetails().get(0)
						.getZk())%10+ "折");
				item.put("arrivalTime", String.valueOf(flightInfo.getGo_time()) + "-"+flightInfo.getTo_time());
				item.put("cabinNum", cabinNum);
				resultList.add(item);
				fiFlightInfos.add(flightInfo);
			}			
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		acticityContext  = this;
	}
	
	/**
	 * 航班信息查询
	 */
	private void addRequsetMessage() {
		// handleResult checks this action name before it parses the reply. The request carries the
		// bound phone number from settings, both airport codes, the date and the current page.
		payInfo.setDoAction("YJAriFlightQuery");
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		AddHashMap("dep", departureAirportCode);
		AddHashMap("arr", arrivalAirportCode);
		AddHashMap("date", departureDate);
		AddHashMap("page", String.valueOf(currPage));
		startAction(getResources().getString(R.string.msg_wait_to_query), true);
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Replies for any other action are ignored.
		if(payInfo.getDoAction().equals("YJAriFlightQuery")){
			String jsonStr = mEXMLData.getJSONData();
			LogUtil.printInfo(jsonStr);
			SearchResponseMessage searchResponseMessage = new SearchResponseMessage();
			try {
				// Parse failures are caught below and only printed, so the list and currPage stay
				// as they were.
				searchResponseMessage.parseStringBody(jsonStr,departureCity,arrivalCity,departureDate);
				ArrayList<FlightInfo> flightInfos = searchResponseMessage
						.getOutBoundsList();
				if (flightInfos != null && flightInfos.size() > 0) {
					currPage++;
					convertReturnList(flightInfos);
					// resultList is the list the adapter wraps, so notifying it is enough to show
					// the appended rows.
					adapter.notifyDataSetChanged();
				} else {
					showToastInfo(this, "没有更多数据", Toast.LENGTH_SHORT);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Inflates the footer with no parent. Each click on its next_page view repeats the flight
	 * query for the current currPage.
	 */
	private void initFootView() {
		footView = this.getLayoutInflater().inflate(R.layout.next_page_bar,
				null);
		View next_page = footView.findViewById(R.id.next_page);
		TextView more_text = (TextView) footView.findViewById(R.id.more_text);
		more_text.setTextColor(getResources().getColor(R.color.BLACK));
		next_page.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addRequsetMessage();
			}
		});

	}

}
