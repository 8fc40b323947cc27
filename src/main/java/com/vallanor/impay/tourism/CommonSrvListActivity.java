/*
 * Shows the results of a service search as a list and opens the details of a tapped item, using
 * payInfo's do-action to tell which request a response belongs to. Each request sets that action
 * before startActionForJson, and handleResult reads it back to either refill the list through
 * setUi or load one item by id and open CommonServiceDetailActivity. The list and its adapter are
 * kept in fields so a reload refreshes the rows instead of rebuilding the view. When a child
 * screen returns code 128, this screen passes 128 on and closes too.
 */
package com.vallanor.impay.tourism;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.protocol.CommonServiceSearchResponseMessage;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

public class CommonSrvListActivity extends BaseActivity {
	
	private ListView mLvCommonService;

	private LinearLayout mLlDate;
	private TextView mTvDate;

	private Button btn_update;
	private boolean isForMap = false;
	/**
	 * Holds the last list parsed from a successful response; both request kinds overwrite it, and
	 * onDestroy empties it.
	 */
	private ArrayList<CommonService> commonServicesList = null;
	/**
	 * Created on the first setUi call; later calls reuse it and only swap its list.
	 */
	MyAdapter adapter;
	private CommonServiceSearchResponseMessage commonServiceSearchResponse;
	/**
	 * Read from the launch extras; it decides whether the date row is shown and is passed on to
	 * the detail screen.
	 */
	private String businessType;
	
	
	/**
	 * Only result code 128 is acted on: this screen reports 128 to its own caller and finishes, so
	 * the code travels back through every screen opened this way; any other code leaves the list
	 * on screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(128 == resultCode){
			setResult(128);
			finish();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_service_list);
		this.acticityContext = this;

		initTitle(R.string.text_query_result);

		// 设置更新按钮
		btn_update = (Button) findViewById(R.id.btn_add);
		btn_update.setText(R.string.button_update);
		// A refresh switches payInfo to the search action before requesting, so handleResult sends
		// the response to the list branch.
		btn_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (payInfo != null) {
					payInfo.setDoAction("GolfqueryAllByCityTypeArea");
				}
				// 开始网络请求
				startActionForJson(
						getResources().getString(R.string.msg_wait_to_load),
						true);
			}

		});
		
		mLlDate = (LinearLayout) findViewById(R.id.llsub01);
		// The date row starts hidden and is shown below only for the golf business type.
		mLlDate.setVisibility(View.GONE);
		mTvDate = (TextView)findViewById(R.id.tvcs_checkin);
		mLvCommonService = (ListView) findViewById(R.id.lv_cs);
		mLvCommonService.setFastScrollEnabled(true);
		// The activity must be started with extras, or getExtras() returns null and this line
		// throws.
		businessType = getIntent().getExtras().getString(Constants.KEY_BUSINESS_TYPE);
		if(Constants.TYPE_GLOF.equals(businessType)){
			mLlDate.setVisibility(View.VISIBLE);
		}
		// payInfo is read before any request starts, because handleResult routes on its do-action.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		initNetwork();
		// The first load uses whatever do-action the caller put in payInfo; handleResult only acts
		// on the search and by-id actions.
		if (payInfo != null) {
			// The date line is the label, a space, then the date from payInfo's common service
			// data.
			if(Constants.TYPE_GLOF.equals(businessType))
				mTvDate.setText(new StringBuilder(getResources().getString(R.string.text_golf_date)).append(" ").append(payInfo.getCommonServiceEx().getDate()).toString());
			startActionForJson(getResources().getString(R.string.msg_wait_to_load), true);
		}

		// A tap only starts a by-id request for the tapped item; the detail screen is opened later
		// from handleResult once that response arrives.
		mLvCommonService.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CommonService commonService = (CommonService)parent.getItemAtPosition(position);
						payInfo.setDoAction("GolfqueryById");
						payInfo.getCommonServiceEx().setId(commonService.getId());
						startActionForJson(getResources().getString(R.string.msg_wait_to_load), true);
					}
				});
	}

	/**
	 * 销毁方法
	 */
	@Override
	protected void onDestroy() {
		// Releases the result list and then the loader's image map before the base class tears the
		// activity down.
		if (commonServicesList != null && !commonServicesList.isEmpty()) {
			commonServicesList.clear();
		}
		clear();
		AsyncImageLoader.clearImageMap();
		super.onDestroy();
	}

	/**
	 * An empty list still reaches the adapter, so the rows are cleared and the toast explains why.
	 */
	private void setUi(List<CommonService> arrayList,boolean toTop) {

		// 没有符合条件的酒店時
		if (arrayList.size() == 0) {
			Toast.makeText(CommonSrvListActivity.this, "没有符合条件的酒店，请重新进行查询", Toast.LENGTH_SHORT).show();
		}

		// The adapter is built once, with the list it is given on the first call. Later calls hand
		// it the new list and refresh it.
		if (adapter == null) {
			mLvCommonService.getFooterViewsCount();
			adapter = new MyAdapter(CommonSrvListActivity.this, arrayList);
			mLvCommonService.setAdapter(adapter);
		} else {
			// The adapter reads this field in getCount and getView, so replacing it and notifying
			// is enough to redraw the rows.
			adapter.arrayList = arrayList;
			// 刷新并回到顶部
			if (toTop) {
				if (!"".equals(adapter) && adapter != null) {
					adapter.notifyDataSetChanged();
					// With toTop the list also jumps back to the first row; callers in this class
					// pass false, which only refreshes.
					mLvCommonService.setSelection(0);
				}
			} else {
				// 仅刷新
				if (!"".equals(adapter) && adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

		LogUtil.printInfo("list_Total的大小是" + arrayList.size());
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// A blank response gets a no-response toast; otherwise the do-action chooses between
		// refilling the list and opening one item.
		String resultStr = xmlData.getJSONData();
		// A new response object is made for each result, so no parsed state from an earlier
		// response is carried over.
		commonServiceSearchResponse = new CommonServiceSearchResponseMessage();
		if(StringUtils.isBlank(resultStr)){
			Toast.makeText(this, getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT).show();
		} else {
			// 按条件搜索
			if(("GolfqueryAllByCityTypeArea").equals(payInfo.getDoAction())){
				try {
					commonServiceSearchResponse.parseResponse(resultStr);
					// "0000" marks success; any other code shows the server's message and leaves
					// the list as it was.
					if("0000".equals(commonServiceSearchResponse.getResultCode())){
						// The new list replaces the old one rather than being added to it.
						commonServicesList = commonServiceSearchResponse.getcommonServicesList();
						setUi(commonServicesList,false);
					} else {
						Toast.makeText(this, commonServiceSearchResponse.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(this, getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT).show();
				}
			} else if(("GolfqueryById").equals(payInfo.getDoAction())){
				try {
					commonServiceSearchResponse.parseResponse(resultStr);
					if("0000".equals(commonServiceSearchResponse.getResultCode())){
						// 获取搜索到的信息的集合
						commonServicesList = commonServiceSearchResponse.getcommonServicesList();
						// Only the first entry of a by-id response is used; an empty list opens
						// nothing and shows no message.
						if(commonServicesList.size() > 0){
							CommonService cs = commonServicesList.get(0);
							Intent intent = new Intent(CommonSrvListActivity.this,CommonServiceDetailActivity.class);
							intent.putExtra("commonService", cs);
							intent.putExtra("payInfo", payInfo);
							intent.putExtra(Constants.KEY_BUSINESS_TYPE, businessType);
							// Request code 0 is not checked; onActivityResult looks only at the
							// result code.
							startActivityForResult(intent, 0);
						}
					} else {
						Toast.makeText(this, commonServiceSearchResponse.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Toast.makeText(this, getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT).show();
				}
			} 
		}
	}
	
	
	 /**
     * ListView的adapter
     * 
     */
    class MyAdapter extends BaseAdapter {

        /**
         * Must be an Activity, because getView casts it to get the layout inflater.
         */
        private Context context;
        private List<CommonService> arrayList;

        public MyAdapter(Context context, List<CommonService> arrayList) {
            super();
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list view can be set up before any data exists.
            if (arrayList != null && arrayList.size() > 0) {
                return arrayList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler takes the item itself from the adapter
            // instead.
            return 0;
        }

        /**
         * Caches a row's child views in the row's tag so recycled rows skip the findViewById
         * lookups.
         */
        class ViewHolder {
            ImageView icon;
            TextView title;
            TextView area;
            TextView distance;
            TextView price;
            TextView price_text;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.common_service_list_item, null);
                viewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.icon);
                viewHolder.title = (TextView) convertView
                        .findViewById(R.id.title);
                viewHolder.area = (TextView) convertView
                        .findViewById(R.id.area);
                viewHolder.distance = (TextView) convertView
                        .findViewById(R.id.distance);
                viewHolder.price = (TextView) convertView
                        .findViewById(R.id.price);
                viewHolder.price_text = (TextView) convertView
                        .findViewById(R.id.price_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Odd rows get a clear background; even rows keep the one from the item layout.
            if (position % 2 != 0) {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            CommonService commonService = arrayList.get(position);

            viewHolder.title.setText(commonService.getPlaceName());

            // A null or empty address is written as blank, so a recycled row does not show the
            // previous item's address.
            if (!"".equals(commonService.getAddress()) && commonService.getAddress() != null) {
                viewHolder.area.setText(commonService.getAddress());
            } else {
                viewHolder.area.setText("");
            }

            if (isForMap) {
                String distance = "";
                if (distance != null && !"".equals(distance)) {
                    String distance_Tmp = distance;
                    double distanceDou = Double.valueOf(distance_Tmp);
                    // Below 1000 the distance is shown in metres; otherwise it is divided by 1000
                    // and rounded up, so 1500 shows as 2 kilometres.
                    if (distanceDou < 1000) {
                        viewHolder.distance
                                .setText("距离：" + distance + "米");
                    } else {
                        int distanceInt = (int) Math.ceil(distanceDou / 1000);
                        viewHolder.distance.setText("距离："
                                + distanceInt + "千米");
                    }

                    viewHolder.distance.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.distance.setVisibility(View.GONE);
                }

            } else {
                viewHolder.distance.setVisibility(View.GONE);
            }

            // A missing price, including the literal text "null", hides the price and its label;
            // INVISIBLE keeps their space so rows stay aligned.
            if (null == commonService.getNowPrice()
                    || "".equals(commonService.getNowPrice())
                    || "null".equals(commonService.getNowPrice())) {
                viewHolder.price_text.setVisibility(View.INVISIBLE);
                viewHolder.price.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.price.setText("￥" + commonService.getNowPrice());
                viewHolder.price_text.setVisibility(View.VISIBLE);
                viewHolder.price.setVisibility(View.VISIBLE);
            }
            // 获取显示图片的控件
            // 加载过的图片会有缓存
            if (!"".equals(commonService.getPicPath())
                    && commonService.getPicPath() != null) {
                // Spaces are stripped and the URL becomes the icon's tag; the load callback finds
                // its view by that tag, so an image that arrives after the row was reused for
                // another URL is not drawn on it.
                String url = commonService.getPicPath().replace(" ", "");
                viewHolder.icon.setTag(url);
                Bitmap bitmap = AsyncImageLoader.loadDrawable(
                        url, new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageDrawable,
                                    String imageUrl) {
                                ImageView imageViewByTag = (ImageView) mLvCommonService
                                        .findViewWithTag(imageUrl);
                                if (imageDrawable != null
                                        && imageViewByTag != null) {
                                    imageViewByTag
                                            .setBackgroundDrawable(new BitmapDrawable(
                                                    imageDrawable));
                                }
                            }
                        });
                // Null means the image is not loaded yet; the default picture shows until the
                // callback sets the real one.
                if (bitmap == null) {
                    viewHolder.icon
                            .setBackgroundResource(R.drawable.defaultuser);
                } else {
                    viewHolder.icon.setBackgroundDrawable(new BitmapDrawable(
                            bitmap));
                }
            } else {
                // Clearing the tag keeps a late callback for this row's old URL from matching this
                // view.
                viewHolder.icon.setTag(null);
                viewHolder.icon.setBackgroundResource(R.drawable.defaultuser);
            }
            return convertView;
        }
    }
}
