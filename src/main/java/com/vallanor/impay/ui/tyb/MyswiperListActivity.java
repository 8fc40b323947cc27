/*
 * Lists the card readers and bank cards bound to the user's phone number. onCreate attaches the
 * adapter to an empty list, then builds and sends the "QueryBindTerminalAndCard" request through
 * the inherited network helpers. handleResult parses the JSON reply and passes the new list to the
 * adapter, which redraws. Rows whose type is "0" show a reader's terminal id; all other rows show
 * a card number with its bank icon.
 */
package com.vallanor.impay.ui.tyb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.protocol.MySwiperList.SwiperInfo;
import com.vallanor.impay.protocol.MySwiperResponse;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

import org.json.simple.parser.ParseException;

public class MyswiperListActivity extends BaseActivity{
	private SwiperListAdapter swiperAdapter;
	private ArrayList<SwiperInfo> swiperInfos = new ArrayList<SwiperInfo>();
	private ListView mswiperInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myswiper);
		initTitle(getResources().getString(R.string.title_my_swiper));
		mswiperInfo = (ListView) findViewById(R.id.lvfi);
		// The adapter starts on the empty list, so the screen shows no rows until the reply
		// arrives.
		swiperAdapter = new SwiperListAdapter(getApplicationContext(),swiperInfos);	
		mswiperInfo.setAdapter(swiperAdapter);
		
		
		// The network state is set up before the action name and the mobileNo parameter are added;
		// startAction then sends the request and shows the waiting message. A missing BINDPHONENUM
		// preference sends an empty string.
		initNetwork();
		payInfo.setDoAction("QueryBindTerminalAndCard");//我的刷卡器与卡片查询
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		startAction(getResources().getString(R.string.msg_wait_to_query_balance), true);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Results for other actions are ignored.
		if (payInfo.getDoAction().equals("QueryBindTerminalAndCard")) {// 我的刷卡器 与卡列表查询返回
			// The JSON is read from the inherited mEXMLData field, not from the xmlData argument.
			String jsonStr = mEXMLData.getJSONData();
			LogUtil.printInfo(jsonStr);
			MySwiperResponse swiperResponse = new MySwiperResponse();
			// A parse failure is only printed, and the code goes on with whatever the response
			// object holds.
			try {
				swiperResponse.parseResponse(jsonStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// The activity field and the adapter are given the same new list reference.
			swiperInfos = swiperResponse.getMySwiperList().getSwiperinfo();
			swiperAdapter.setSwiperInfos(swiperInfos);

		}

	}
	
	private class SwiperListAdapter extends BaseAdapter {

		ArrayList<SwiperInfo> listInfos = new ArrayList<SwiperInfo>();
		private LayoutInflater inflater;
		@SuppressWarnings("unused")
		private Context context;
	
	  public SwiperListAdapter(Context context,ArrayList<SwiperInfo> orderlistInfo) {
	      inflater = LayoutInflater.from(context);
	      this.context = context;
	      listInfos = orderlistInfo;
	    }
	  
	  public void setSwiperInfos(ArrayList<SwiperInfo> orderlistInfo){
		  listInfos = orderlistInfo;
		  notifyDataSetChanged();
	  }

	    @Override
	    public int getCount() {
	      // A null list shows as zero rows.
	      return listInfos != null ? listInfos.size() : 0;// 数据数量不为0时才显示
	    }

	    @Override
	    public Object getItem(int position) {
	      return listInfos.get(position);
	    }

	    @Override
	    public long getItemId( int position) {
	      // The id is the entry's hash code, so two entries are not guaranteed to have different
	      // ids.
	      return listInfos.get(position).hashCode();
	    }

	    @Override
	    public View getView( int position, View convertView, ViewGroup parent) {
	    	View view;
	    	// Every call inflates a new row from one of two layouts chosen by type; convertView is
	    	// not reused.
	    	if("0".equals(listInfos.get(position).getType())){
	    		view = inflater.inflate(R.layout.list_items_myswiper, parent,false);
	    		TextView tv_swiper = (TextView) view.findViewById(R.id.tv_swiper);
		    	tv_swiper.setText("刷卡器"+"  "+listInfos.get(position).getTerminalId());
	    	}else{
	    		view = inflater.inflate(R.layout.list_items_myswiper1, parent,false);
	    		TextView tv_card = (TextView) view.findViewById(R.id.tv_card);
		    	ImageView iv_bank = (ImageView) view.findViewById(R.id.iv_bank);
		    	tv_card.setText(listInfos.get(position).getCardNo());
		    	// The icon name is "bank_" plus the bank id, e.g. id "105" looks up "bank_105"; a
		    	// name with no drawable falls back to "bank_000".
		    	int id = getResources().getIdentifier("bank_" + listInfos.get(position).getBankId(), "drawable", getPackageName());
		    	if(id == 0) {
		    		id = getResources().getIdentifier("bank_000", "drawable", getPackageName());
		    	}
		    	iv_bank.setImageResource(id);
	    	}
	    	return view;
	    }
	}

	
}
