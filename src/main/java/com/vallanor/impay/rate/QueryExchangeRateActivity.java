/*
 * Shows exchange rates from one of three selectable sources in a list with a header row. onCreate
 * writes an action name and a default bank name into the inherited payInfo and starts a JSON
 * request. The reply arrives in handleResult, which parses it, refills the single rateList in
 * place and redraws the list through setUi and MyAdapter. Tab clicks restyle the three tabs,
 * change the bank name and run the request again, while the refresh button repeats it for the
 * current bank.
 */
package com.vallanor.impay.rate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.RateInfo;
import com.vallanor.impay.protocol.RateQueryResponseMessage;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

/**
 * 汇率查询
 */

public class QueryExchangeRateActivity extends BaseActivity {  
    
	
    private ListView mLvRate;
    private TextView mBtnQueryTh;
    private TextView mBtnQueryBoc; 
    private TextView mBtnQueryIcbc; 
    private Button   mBtnRefresh;//刷新按钮
    /**
     * Selected tab, 0 to 2 in button order; it starts at 0 to match the bank name that onCreate
     * sets.
     */
    private int lastIndex = 0;
    private ButtonOnClickListener listener_btn = null;
    
    /**
     * Replaced by a new object on every reply, so nothing carries over between parses.
     */
    private RateQueryResponseMessage rateQueryResponse = null;
    /**
     * The only list the adapter ever shows: the adapter keeps this same reference, so refilling it
     * in place and then calling notifyDataSetChanged is enough to show new rows.
     */
    private ArrayList<RateInfo> rateList = new ArrayList<RateInfo>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.query_exchange_rate);

        this.initTitle(R.string.title_exchange_rate);
        this.initNetwork();
        
        listener_btn = new ButtonOnClickListener();
        // Both values must be in payInfo before the first startActionForJson call, so the first
        // load queries the first tab's bank.
        payInfo.setDoAction("MallgetExchangeRate");
        payInfo.getRateEx().setBankName("通汇货币");
        //通汇货币
        mBtnQueryTh = (TextView) this.findViewById(R.id.btn_tonghui); 
        mBtnQueryTh.setOnClickListener(listener_btn);
        //中银
        mBtnQueryBoc = (TextView) this.findViewById(R.id.btn_boc); 
        mBtnQueryBoc.setOnClickListener(listener_btn);
        //工银
        mBtnQueryIcbc = (TextView) this.findViewById(R.id.btn_icbc); 
        mBtnQueryIcbc.setOnClickListener(listener_btn);
        //刷新按钮
        mBtnRefresh =(Button)this.findViewById(R.id.btn_add);
        mBtnRefresh.setText(R.string.button_refresh);
        mBtnRefresh.setOnClickListener(listener_btn);

        mLvRate = (ListView) this.findViewById(R.id.list_rate);

        // Inflated with no parent, and added before setUi first calls setAdapter, which older
        // ListView versions require for header views.
        View header = LayoutInflater.from(this).inflate(R.layout.list_rate_header, null);
        
        mLvRate.addHeaderView(header);
         
        this.startActionForJson(this.getResources().getString(R.string.msg_wait_to_load), true);
    }
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        int whatFlag = 0;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The back key finishes the screen with result code 128 and returns true, so the key
        	// event goes no further.
        	whatFlag = 128;
            this.setResult(whatFlag);
            this.finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

   

    /**
     * Binds the list on the first call and only redraws on later calls, because the adapter
     * already points at the list that was passed in.
     */
    private void setUi(List<RateInfo> arrayList, boolean append) {

    	// An empty list still reaches the adapter code below, so the rows are cleared as well as
    	// the toast being shown.
    	if (arrayList.size()==0) {
			Toast toast = Toast.makeText(QueryExchangeRateActivity.this, "没有符合条件的汇率信息，请重新进行查询",
					Toast.LENGTH_SHORT);
			toast.show();
		}
        if (adapter == null) {
            adapter = new MyAdapter(this, arrayList);
            mLvRate.setAdapter(adapter);
        } else {
        	// When append is true the list also scrolls back to the top; the only caller shown
        	// passes false.
        	if (append) {
        		if (!"".equals(adapter)&&adapter!=null) {
        			adapter.notifyDataSetChanged();
        			mLvRate.setSelection(0);
    			}
			} else {
				if (!"".equals(adapter)&&adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				
			}
           
        }
        LogUtil.printInfo("list_Total的大小是" + arrayList.size());
    }
    
    @Override
    protected void handleResult(EpaymentXMLData xmlData) {
    	String resultStr = xmlData.getJSONData();
        this. rateQueryResponse =new RateQueryResponseMessage();
    	// An empty or whitespace-only reply hides the list and shows the no-response message.
    	if (StringUtils.isBlank(resultStr)) {
        	mLvRate.setVisibility(View.GONE);
        	Toast toast = Toast.makeText(QueryExchangeRateActivity.this, this
            		.getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT);
        	toast.show();
        }else{

			try {
				rateQueryResponse.parseResponse(resultStr);
				// The rows are replaced only when the result code equals "0000". Any other code
				// leaves the rows and the list's visibility unchanged, so after a tab click the
				// list stays hidden.
				if ("0000".equals(rateQueryResponse
						.getResultCode())) {
					
                    // A null rate list hides the list but keeps the old rows in rateList.
                    if (rateQueryResponse.getRatesList() == null) {
                    	mLvRate.setVisibility(View.GONE);  
                    }else{
                    	if (rateList !=null) {
                    		// Clearing before addAll makes the rows replace the old ones instead
                    		// of adding to them: 5 old rows plus a reply of 7 gives 7, not 12.
                    		rateList.clear();
                    	}
                    	rateList.addAll(rateQueryResponse.getRatesList());
                    	
                    	LogUtil.printInfo("rateList的大小是" + rateList.size());
                     	//刷新列表
                     	setUi(rateList, false);
                     	mLvRate.setVisibility(View.VISIBLE);  
                    }
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
				// A parse failure is handled like a blank reply: the list is hidden and the same
				// message is shown.
				mLvRate.setVisibility(View.GONE);  
				Toast toast = Toast.makeText(QueryExchangeRateActivity.this,
						QueryExchangeRateActivity.this.getResources()
								.getString(R.string.msg_error_net_no_response),
						Toast.LENGTH_SHORT);
				toast.show();
			} 
    	}
    }

   
    class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while the inherited isRunning flag is set, so a second request
            // cannot start over one in progress.
            if (isRunning) return;
            
            int buttonId = v.getId();
           
            if (buttonId == R.id.btn_tonghui) { 
            	// Clicking the tab that is already selected returns early and does not reload.
            	if (lastIndex == 0) {
                    return;
                }
            	mBtnQueryTh.setTextColor(getResources().getColor(R.color.FONT_BROWN));
            	mBtnQueryBoc.setTextColor(getResources().getColor(R.color.WHITE));
            	mBtnQueryIcbc.setTextColor(getResources().getColor(R.color.WHITE));
                mBtnQueryTh.setBackgroundResource(R.drawable.tab_single);
                mBtnQueryBoc.setBackgroundDrawable(null);
                mBtnQueryIcbc.setBackgroundDrawable(null);
                lastIndex = 0;
                payInfo.getRateEx().setBankName("通汇货币");
            } else if (buttonId == R.id.btn_boc) {
            	if (lastIndex == 1) {
                    return;
                }
            	mBtnQueryTh.setTextColor(getResources().getColor(R.color.WHITE));
            	mBtnQueryBoc.setTextColor(getResources().getColor(R.color.FONT_BROWN));
            	mBtnQueryIcbc.setTextColor(getResources().getColor(R.color.WHITE));
            	mBtnQueryTh.setBackgroundDrawable(null);
                mBtnQueryBoc.setBackgroundResource(R.drawable.tab_single);
                mBtnQueryIcbc.setBackgroundDrawable(null);
                lastIndex = 1;
                payInfo.getRateEx().setBankName("中国银行");
                
            } else if (buttonId == R.id.btn_icbc) {
            	if (lastIndex == 2) {
                    return;
                }
            	mBtnQueryTh.setTextColor(getResources().getColor(R.color.WHITE));
            	mBtnQueryBoc.setTextColor(getResources().getColor(R.color.WHITE));
            	mBtnQueryIcbc.setTextColor(getResources().getColor(R.color.FONT_BROWN));
            	mBtnQueryTh.setBackgroundDrawable(null);
                mBtnQueryBoc.setBackgroundDrawable(null);
                mBtnQueryIcbc.setBackgroundResource(R.drawable.tab_single);
                lastIndex = 2;
                payInfo.getRateEx().setBankName("工商银行");
            }
            // The refresh button matches none of the branches above, so it reaches this point with
            // the current bank name. The list stays hidden until handleResult shows it again.
            mLvRate.setVisibility(View.GONE);  
            startActionForJson(getResources().getString(R.string.msg_wait_to_load), true);
        }
    }
    
    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<RateInfo> arrayList;

        public MyAdapter(Context context, List<RateInfo> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }
        
        @Override
        public int getCount() {
        	
            LogUtil.printInfo("this.arrayList的大小是"+this.arrayList.size());
        	// Returns the list size, or 0 when the list is null or empty.
        	if (!(this.arrayList ==null)&&this.arrayList.size()>0) {
				return this.arrayList.size();
			}else{
				return 0;
			}
        	
        }

        @Override
        public Object getItem(int arg0) {
            return arrayList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0.
            return 0;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView buy;
            TextView sell;
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            View view = null;
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder in its tag; a new row is inflated and
            // its four child views are looked up once and stored.
            if (arg1 != null && !"".equals(arg1)) {
                view = arg1;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.list_rate, null);
                holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
                holder.name = (TextView) view.findViewById(R.id.tv_unit);
                holder.buy = (TextView) view.findViewById(R.id.tv_buy);
                holder.sell = (TextView) view.findViewById(R.id.tv_sell);
                view.setTag(holder);
            }
            // Only rows at even positions have their background cleared.
            if( position%2 ==0){
            	view.setBackgroundDrawable(null);
            }
            RateInfo temp = arrayList.get(position);
            // Name and code are joined with no separator.
            String nameString = temp.getName() + temp.getCode();
            holder.name.setText(nameString);
            holder.buy.setText(temp.getBuyRate());
            holder.sell.setText(temp.getSellPrice());
            // The icon is a drawable named after the lower-cased currency code, so code "USD"
            // looks up drawable "usd"; getIdentifier returns 0 when no drawable has that name.
            int id = context.getResources().getIdentifier(temp.getCode().toLowerCase(), "drawable",
                    context.getPackageName());
            holder.icon.setImageResource(id);
            return view;
        }

    }
    
    MyAdapter adapter;
}
