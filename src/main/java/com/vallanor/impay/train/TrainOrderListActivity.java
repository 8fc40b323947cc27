/*
 * Shows the user's train orders from about the last month in a paged list. orderlistrequest queues
 * a GetHistoryOrderList request for currPage. handleResult parses the reply with
 * TrainOrderListResponse, appends the rows to trainOrderbean and refreshes the adapter, which
 * holds that same list. currPage and totalPage decide whether the next-page footer stays, and both
 * the footer click and the update button go back through orderlistrequest.
 */
package com.vallanor.impay.train;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.train.TrainOrderList.TrainOrderListBean;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.DateUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.simple.parser.ParseException;

public class TrainOrderListActivity extends BaseActivity implements View.OnClickListener
{
	private Button mBtnPrev;
	private Button mBtnSort;
	private View footView;
	
	private TrainOrderListAdapter trainOrderAdapter;
	private ArrayList<TrainOrderListBean> trainOrderbean = new ArrayList<TrainOrderListBean>();
	private ListView mLvOrderInfo = null;
	/**
	 * 1-based page number sent with each request; the footer raises it and the update button
	 * resets it to 1.
	 */
	private int currPage = 1;
	/**
	 * Holds the reply's TOTALPAGE string and is parsed on every result; starting at "1" keeps the
	 * comparison valid before any successful reply.
	 */
	private String totalPage = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_orderlist);
		
		mBtnSort = (Button)findViewById(R.id.btn_add);
		mBtnPrev = (Button)findViewById(R.id.btn_back);
		mBtnSort.setOnClickListener(this);
		mBtnPrev.setOnClickListener(this);
		mBtnPrev.setVisibility(View.GONE);
		mBtnPrev.setText(this.getResources().getString(R.string.button_back));
		mBtnSort.setText(this.getResources().getString(R.string.button_update));
		initTitle(this.getResources().getString(R.string.train_last_str_myorder));
		
		mLvOrderInfo = (ListView) findViewById(R.id.lv_orderlist);
		initFootView();
		
		initNetwork();
		trainOrderAdapter = new TrainOrderListAdapter(getApplicationContext(), trainOrderbean, R.layout.list_items_train_myorder);
		mLvOrderInfo.setFastScrollEnabled(true);
        // The footer is added up front so the first page can offer a next page; handleResult
        // removes it once the last page is reached.
        if (mLvOrderInfo.getFooterViewsCount() == 0)
        {
        	mLvOrderInfo.addFooterView(footView);
        }
        orderlistrequest();
        mLvOrderInfo.setAdapter(trainOrderAdapter);
	}

	private void initFootView()
    {
        footView = getLayoutInflater().inflate(R.layout.next_page_bar, null);
        View next_page = footView.findViewById(R.id.next_page);
        TextView more_text = (TextView) footView.findViewById(R.id.more_text);
        more_text.setTextColor(getResources().getColor(R.color.BLACK));
        next_page.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {   
            	// The page advances before the request, so the reply is appended after the rows
            	// already shown.
            	currPage++;
            	orderlistrequest();
            }
        });
    }
	
	@Override
    protected void onDestroy()
    {
		if ((trainOrderbean != null) && (!trainOrderbean.isEmpty()))
		{
			trainOrderbean.clear();
		}
		trainOrderbean = null;
        mLvOrderInfo.removeFooterView(footView);
		super.onDestroy();
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData)
	{
		if (xmlData.getJSONData() != null)
		{
			// Only replies to the order-list action are handled; any other pending action is
			// ignored here.
			if (payInfo.getDoAction().equals("GetHistoryOrderList"))
			{
				LogUtil.printInfo(xmlData.getJSONData());
				
				TrainOrderListResponse response = new TrainOrderListResponse();
				try 
				{
					response.parseResponse(xmlData.getJSONData());
				} 
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				TrainOrderList trainOrderInfo = new TrainOrderList();
				ArrayList<TrainOrderListBean> trainOrderbeanTem =new ArrayList<TrainOrderListBean>();
				trainOrderInfo = response.getTrainOrderList();
				
				// Rows are appended, not replaced, so paging builds one growing list. A non-"0"
				// result shows a toast and keeps the old rows; this includes a failure body, which
				// leaves RESULT null.
				if("0".equals(trainOrderInfo.getRESULT()))
				{
					totalPage = trainOrderInfo.getTOTALPAGE();
					trainOrderbeanTem = trainOrderInfo.getDATA();
					trainOrderbean.addAll(trainOrderbeanTem);
					trainOrderAdapter.changeData(trainOrderbean);
					// Clearing the parsed page's list does not empty trainOrderbean, because
					// addAll already copied the row references into it.
					trainOrderbeanTem.clear();
				}
				else
				{
					Toast.makeText(TrainOrderListActivity.this, this.getResources().getString(R.string.train_str_faildata), Toast.LENGTH_SHORT).show();
				}
				// Example: with totalPage "3", the footer stays after pages 1 and 2. Once currPage
				// reaches 3 it is removed, and it returns only if a later reply reports more pages
				// than currPage.
				if (currPage >= Integer.parseInt(totalPage))
	            {
					if (footView != null)
					{
						mLvOrderInfo.removeFooterView(footView);
					}
	            }
	            else if (mLvOrderInfo.getFooterViewsCount() == 0)
	            {
	            	mLvOrderInfo.addFooterView(footView);
	            }
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_add:			//更新
			// Restarts at the first page and empties the shown rows, so the fresh first page is
			// not appended to the old ones.
			currPage = 1;
			orderlistrequest();
            if (trainOrderbean != null)
            {
            	trainOrderbean.clear();
            }
			break;
		case R.id.btn_back:			//返回
			finish();
			break;
		}	
	}
	
	private void orderlistrequest()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		//以请求时间为基准，查询一个月以前的订单
		String date = sdf.format(new Date());
		// The range ends today and starts 31 days earlier; both ends are formatted yyyy-MM-dd and
		// sent as endDate and beginDate.
		String date1 = DateUtils.getStringByDate(DateUtils.addDay(DateUtils.getCalendar(new Date()), -31), "yyyy-MM-dd");
		Log.v("jics data", date+"++++++"+date1);
		
		payInfo.setDoAction("GetHistoryOrderList");
		this.AddHashMap("mobileNo", payInfo.getPhoneNum());
		this.AddHashMap("beginDate", date1);
		this.AddHashMap("endDate", date);
		this.AddHashMap("page", String.valueOf(currPage));
		this.AddHashMap("pageSize", "");
		this.startAction( this.getResources().getString(R.string.msg_wait_to_load) , false );
	}
}
