/*
 * Shows the paged list of trains for one route and date, starting from the first page of results
 * that the previous screen passes in. It lets the user load the next page, shift the date by one
 * day, or pick a train to book. Every fetch uses the inherited payInfo, AddHashMap and startAction
 * with the GetTrainNumberInfo action. flagDataFrom records which control asked, so that
 * handleResult knows whether to replace the list and move the date or to append a page. After each
 * response, checkUI and checkNinthDate re-enable or disable the day buttons and the footer.
 */
package com.vallanor.impay.train;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 车次列表界面
 */
public class TrainInfoActivity extends BaseActivity {

	private ListView mLvTrainInfo = null;
	private TrainInfoAdapter trainInfoAdapter;
	private BaseInfo baseInfo;// 查询车次返回解析类
	private ArrayList<TrainInfo> trainInfos;// 从baseInfo取出车次息列表
	private ArrayList<TrainInfo> trainInfosTem;
	private Button mBtnNextDate, mBtnPreDate;
	private TextView mTvfiDate;
	private boolean isSearching = false;
	/**
	 * Set on each checkUI call. checkNinthDate and the day and page handlers compare against it,
	 * so checkUI must have run first.
	 */
	private String todayString;// 今天的日期
	private String todayStringAlong;
	private Date yesterdayDate = null;// 昨天日期
	private Date tomorrowDate = null;// 明天日期
	private String departure_date_value;// 保存出发日期
	private String trainTimeQ, trainType, depCity, arrCity;
	private String trainBookDate;
	private View footView;
	/**
	 * Kept as text from BaseInfo and parsed with Integer.parseInt wherever it is compared.
	 */
	private String totalPage;
	private int flagDataFrom = 0;// 1-表示前一天 2-表示后一天 3-表示下一页
	/**
	 * Number of the next page to request. It starts at 2 because page 1 arrives with the intent,
	 * and it is reset to 2 after each day change.
	 */
	private int currPage = 2;
	/**
	 * Stays "0" unless getInsureCost finds a matching service entry.
	 */
	private String insureCost="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traininfo);
		mLvTrainInfo = (ListView) findViewById(R.id.lvfi);
		mTvfiDate = (TextView) findViewById(R.id.tvfi_date);
		mBtnPreDate = (Button) findViewById(R.id.btnfi_pre);
		mBtnNextDate = (Button) findViewById(R.id.btnfi_next);
		mBtnPreDate.setOnClickListener(listener_predate);
		mBtnNextDate.setOnClickListener(listener_nextdate);
		baseInfo = new BaseInfo();
		trainInfos = new ArrayList<TrainInfo>();
		initFootView();
		initNetwork();
		baseInfo = (BaseInfo) getIntent().getSerializableExtra("trainInfo");
		getInsureCost();
		trainBookDate = getIntent().getStringExtra("trainBookDate");
		departure_date_value = getIntent()
				.getStringExtra("departure_date_value");// 出发日期
		todayStringAlong = departure_date_value;
		trainTimeQ = getIntent().getStringExtra("trainTimeQuanrtum");// 出发时间段
		trainType = getIntent().getStringExtra("trainType");// 列车类型
		depCity = getIntent().getStringExtra("depCity");// 出发城市
		arrCity = getIntent().getStringExtra("arrCity");// 到达城市
		// The adapter below wraps this same list object, so the later clear and addAll calls in
		// handleResult change what it shows.
		trainInfos = baseInfo.getTrainInfos();
		initTitle(depCity + "—" + arrCity);
		mTvfiDate.setText(trainBookDate);
		totalPage = baseInfo.getTotalPage();
		trainInfoAdapter = new TrainInfoAdapter(getApplicationContext(),
				trainInfos, R.layout.list_items_train_info);
		mLvTrainInfo.setFastScrollEnabled(true);
		// The footer is added before setAdapter, the order older ListView versions require for
		// footer views.
		if (mLvTrainInfo.getFooterViewsCount() == 0) {
			mLvTrainInfo.addFooterView(footView);
		}
		mLvTrainInfo.setAdapter(trainInfoAdapter);
		mLvTrainInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// getItemAtPosition returns null for the footer row, so a tap on the next-page bar
				// is ignored here.
				TrainInfo TrainInfo = (TrainInfo) mLvTrainInfo
						.getItemAtPosition(arg2);
				if (TrainInfo == null)
					return;
				Intent intent = new Intent(getApplicationContext(),
						TrainOrderAddActivity.class);
				Bundle extras = new Bundle();
				extras.putSerializable("trainBook", TrainInfo);
				extras.putString("trainBookDate", trainBookDate);
				extras.putString("departure_date_value", departure_date_value);
				extras.putString("INSURE_COST", insureCost);
				LogUtil.printInfo("INSURE_COST="+insureCost);
				intent.putExtras(extras);
				// A result of 128 from the order screen closes this screen too, through
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
		// checkUI must run before checkNinthDate, because it sets todayString, which
		// checkNinthDate parses.
		checkUI();
		checkNinthDate();
	}

	/**
	 * Scans every service entry and keeps the insureCost of the last one whose insure value equals
	 * "5.00". With no match, insureCost stays "0".
	 */
	private void getInsureCost() {
		ArrayList<ServiceInfo> serviceInfos = baseInfo.getServices();
		for (ServiceInfo s : serviceInfos) {
			LogUtil.printInfo("==========="+s.getInsure());
			if (s.getInsure().equals("5.00")) {
				insureCost = s.getInsureCost();
			}
		}
	}

	/**
	 * The previous date is only computed here; departure_date_value moves back a day in
	 * handleResult once the response arrives. When that day is today, setTime may narrow the time
	 * window. The page is sent empty, and flagDataFrom 1 tells handleResult to replace the list.
	 */
	private View.OnClickListener listener_predate = new View.OnClickListener() {// 搜索前一天车票信息
		public void onClick(View arg0) {
			payInfo.setDoAction("GetTrainNumberInfo");
			String tem = "";
			try {
				AddHashMap("outCity", URLEncoder.encode(depCity, "UTF-8"));
				AddHashMap("arrCity", URLEncoder.encode(arrCity, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				tem = DateUtils.getStringByDate(DateUtils.addDay(DateUtils
						.getCalendar(DateUtils
								.parseDate(departure_date_value)), -1),
						"yyyy-MM-dd");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			flagDataFrom = 1;
			String str = null;
			if (tem.compareTo(todayString) == 0)
				str = setTime();
			if (str != null)
				AddHashMap("timeQuantum", str);
			else
				AddHashMap("timeQuantum", trainTimeQ);
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("outDate", tem.toString());
			AddHashMap("trainType", trainType);
			AddHashMap("page", "");
			AddHashMap("trainNo", "");
			startAction(getResources().getString(R.string.msg_wait_to_load),
					false);
		}
	};
	/**
	 * Same request as listener_predate but for the following day, with flagDataFrom 2. It always
	 * sends trainTimeQ without the setTime adjustment.
	 */
	private View.OnClickListener listener_nextdate = new View.OnClickListener() {// 搜索后一天车票信息
		public void onClick(View arg0) {
			payInfo.setDoAction("GetTrainNumberInfo");
			String tem = "";
			try {
				tem = DateUtils.getStringByDate(DateUtils.addDay(DateUtils
						.getCalendar(DateUtils
								.parseDate(departure_date_value)), 1),
						"yyyy-MM-dd");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				AddHashMap("outCity", URLEncoder.encode(depCity, "UTF-8"));
				AddHashMap("arrCity", URLEncoder.encode(arrCity, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			flagDataFrom = 2;
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("outDate", tem.toString());
			AddHashMap("trainType", trainType);
			AddHashMap("page", "");
			AddHashMap("timeQuantum", trainTimeQ);
			AddHashMap("trainNo", "");
			startAction(getResources().getString(R.string.msg_wait_to_load),
					false);
		}
	};

	/*
	 * checkUI():检查日期按钮是否可用，以及隐藏或显示页脚条
	 */
	private void checkUI() {
		// Drops the "next page" footer once the last loaded page equals totalPage, and restores it
		// otherwise.
		if ((currPage - 1) == Integer.parseInt(totalPage))
			mLvTrainInfo.removeFooterView(footView);
		else if (mLvTrainInfo.getFooterViewsCount() == 0)
			mLvTrainInfo.addFooterView(footView);
		// Dates are yyyy-MM-dd strings, so compareTo orders them by date.
		todayString = DateUtils.getStringByDate(new Date(), "yyyy-MM-dd");
		try {
			yesterdayDate = DateUtils.addDay(DateUtils
					.getCalendar(DateUtils.parseDate(departure_date_value)), -1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String str = DateUtils.getStringByDate(yesterdayDate, "yyyy-MM-dd");
		// If the shown date is today, the day before precedes today and the button is disabled. If
		// the shown date is tomorrow, the day before is today and the button stays enabled.
		if (str.compareTo(todayString) < 0) {
			mBtnPreDate.setClickable(false);
			mBtnPreDate.setBackgroundResource(R.drawable.btn_train_pre_nocheck);
		} else {
			mBtnPreDate.setClickable(true);
			mBtnPreDate.setBackgroundResource(R.drawable.btn_train_pre);
		}
	}

	/**
	 * Disables the next-day button once the shown date is 18 or more days after today. A date 17
	 * days ahead, for example, still allows one more step.
	 */
	private void checkNinthDate() {
		try {
			String ninthDate = DateUtils.getStringByDate(DateUtils.addDay(
					DateUtils.getCalendar(DateUtils.parseDate(todayString)), 18),
					"yyyy-MM-dd");
			if (departure_date_value.compareTo(ninthDate) >= 0) {
				mBtnNextDate.setClickable(false);
				mBtnNextDate
						.setBackgroundResource(R.drawable.btn_train_next_nocheck);
			} else {
				mBtnNextDate.setClickable(true);
				mBtnNextDate.setBackgroundResource(R.drawable.btn_train_next);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/*
	 * onActivityResult(int requestCode, int resultCode, Intent data):
	 * 回调,收到退出结果码时直接退出
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 128 is handled: it is passed up with setResult and this screen
		// finishes, so the whole chain of screens can close. Other codes leave the screen open.
		switch (resultCode) {
		case 128:
			setResult(128);
			finish();
			break;
		}
	}

	/**
	 * Builds the next-page bar once. onCreate and checkUI add or remove this same view instance.
	 */
	private void initFootView() {
		footView = this.getLayoutInflater().inflate(R.layout.next_page_bar,
				null);
		View next_page = footView.findViewById(R.id.next_page);
		TextView more_text = (TextView) footView.findViewById(R.id.more_text);
		more_text.setTextColor(getResources().getColor(R.color.BLACK));
		next_page.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Always asks for currPage. The time window is narrowed by setTime only when the
				// shown date is today, as with the previous-day button.
				flagDataFrom = 3; // 下一页
				payInfo.setDoAction("GetTrainNumberInfo");
				String str = null;
				if (departure_date_value.compareTo(todayString) == 0)
					str = setTime();
				if (str != null)
					AddHashMap("timeQuantum", str);
				else
					AddHashMap("timeQuantum", trainTimeQ);
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("trainType", trainType);
				AddHashMap("outDate", departure_date_value.toString());
				AddHashMap("page", currPage + "");
				AddHashMap("trainNo", "");
				try {
					AddHashMap("outCity", URLEncoder.encode(depCity, "UTF-8"));
					AddHashMap("arrCity", URLEncoder.encode(arrCity, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				startAction(getResources()
						.getString(R.string.msg_wait_to_query), true);
			}
		});
	}

	@Override
	protected void onDestroy() // 关于数据的释放
	{
		isSearching = false;
		if (trainInfos != null && !trainInfos.isEmpty()) {
			trainInfos.clear();
		}
		trainInfos = null;
		mLvTrainInfo.removeFooterView(footView);
		super.onDestroy();
	}

	/*
	 * setTime():计算当前时间+3小时内的车次
	 */
	private String setTime() {
		// trainTimeQ is read as a start-end window: substring(0, 5) is the start, substring(6) is
		// the end, and substring(5) keeps the dash. For "06:00-18:00" at 10:20 the result is
		// "13:20-18:00". At 01:00 the shifted time "04:00" is not after "06:00", so null is
		// returned and callers send trainTimeQ unchanged.
		String str = null;
		String endTime = null;
		int hour = new Date().getHours();
		int year = new Date().getYear();
		int month = new Date().getMonth();
		int min = new Date().getMinutes();
		int day = new Date().getDate();
		hour += 3;
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date date = new Date(year, month, day, hour, min);
		endTime = format.format(date);
		// The Date constructor rolls an hour of 25 over to 01:00 next day, so hour >= 24 is tested
		// separately. In that case the start becomes the window end, giving "18:00-18:00" in the
		// example above.
		if (hour >= 24 || endTime.compareTo(trainTimeQ.substring(6)) > 0)
			endTime = trainTimeQ.substring(6);
		if (endTime.compareTo(trainTimeQ.substring(0, 5)) > 0) {
			str = endTime + trainTimeQ.substring(5, trainTimeQ.length());
		}

		return str;

	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Nothing happens when there is no JSON data, so flagDataFrom keeps its value and the
		// shown date is not moved.
		if (xmlData.getJSONData() == null) {
		} else {
			if (payInfo.getDoAction().equals("GetTrainNumberInfo")) {
				// The date moves only here, after a response with data arrives. A response without
				// data therefore leaves departure_date_value and the list as they were.
				if (flagDataFrom == 1) {
					try {
						trainInfos.clear();
						departure_date_value = DateUtils.getStringByDate(
								DateUtils.addDay(DateUtils
										.getCalendar(DateUtils
												.parseDate(departure_date_value)),
										-1), "yyyy-MM-dd");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Page 1 of the new day is in this response, so the next page to ask for is 2.
					currPage = 2;
				} else if (flagDataFrom == 2) {
					try {
						trainInfos.clear();
						tomorrowDate = DateUtils.addDay(DateUtils
								.getCalendar(DateUtils
										.parseDate(departure_date_value)), 1);
						departure_date_value = DateUtils.getStringByDate(
								tomorrowDate, "yyyy-MM-dd");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					currPage = 2;
				} else if (flagDataFrom == 3) {
					// With totalPage "3", two next-page responses take currPage from 2 to 4, which
					// equals 3 + 1, so the footer is removed.
					currPage++;
					if (currPage == Integer.parseInt(totalPage) + 1) {
						mLvTrainInfo.removeFooterView(footView);
					}
				}
				flagDataFrom = 0;
				BaseInfo baseInfo = new BaseInfo();
				TrainInfoResponse response = new TrainInfoResponse();
				try {
					response.parseResponse(xmlData.getJSONData());
				} catch (org.json.simple.parser.ParseException e) {
					e.printStackTrace();
				}

				trainInfosTem = new ArrayList<TrainInfo>();
				baseInfo = response.getBaseInfo();
				// totalPage is taken from the new response before checkUI compares it with
				// currPage.
				totalPage = baseInfo.getTotalPage();
				checkUI();
				checkNinthDate();
				trainInfosTem = baseInfo.getTrainInfos();
				// After a day change the list was cleared above, so this replaces the list; after
				// a next-page request it appends.
				trainInfos.addAll(trainInfosTem);
				trainInfoAdapter.changeData(trainInfos);
				mTvfiDate.setText(departure_date_value + " "
						+ DateUtils.getWeek(departure_date_value));
				// addAll has already copied the elements into trainInfos, so clearing this list
				// does not empty the displayed one.
				trainInfosTem.clear();
			}
		}

	}
}
