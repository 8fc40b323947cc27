/*
 * Shows the travel-services menu as pages of image tiles in a ViewPager and opens the matching
 * booking screen when a tile is tapped; a phone row offers a service call behind a confirmation
 * dialog. onCreate computes the page count, builds one SimpleAdapter per page from drawables named
 * icon_tourism_1 upward, and installs the pager adapter, which gives page 0 the first adapter and
 * later pages the second. onPageSelected records the current page so gridListener can turn page
 * and tile position into a global index. The activity publishes itself in
 * BaseActivity.acticityContext on create and on resume.
 */
package com.vallanor.impay.ui.tyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.flight.FlightQueryActivity;
import com.vallanor.impay.highend.HighendTouristListActivity;
import com.vallanor.impay.hotel.HotelSearchActivity;
import com.vallanor.impay.tourism.CarRentalQueryActivity;
import com.vallanor.impay.tourism.CommonSrvQueryActivity;
import com.vallanor.impay.ui.xinfutong.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 第二个菜单 机票预订、酒店预订、租车等业务
 */
public class SecondMenuActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Both are floats so the page-count division is not truncated; with 8 items and 9 per page,
     * ceil(8/9) gives 1 page.
     */
    private static final float TOTAL_SIZE = 8;	//菜单项个数
    private final static float PAGE_SIZE = 9;	//单页显示菜单项个数
    /**
     * Drawable names built in initBitmap, in the same order as the tiles.
     */
    private ArrayList<String> lstDate = new ArrayList<String>();
    SimpleAdapter adapter1, adapter2;
    private ViewPager menuPager;				//ViewPager
    private int PageCount = 0;
    private int PageCurrent = 0;				//当前页面ID
    private MyPagerAdapter menuAdapter;			//菜单适配器
    private LinearLayout layoutBottom;
    private RelativeLayout layoutTel;
    private TextView tvTel;
    private ImageView imgTel;
    /**
     * Global index of the last tapped tile; -1 until a tile is tapped.
     */
    private int gridID = -1;
    //图片列表
    ArrayList<HashMap<String, Object>> bmpMap1 = new ArrayList<HashMap<String, Object>>();
    ArrayList<HashMap<String, Object>> bmpMap2 = new ArrayList<HashMap<String, Object>>();
    private ViewOnClickListener listener_v = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_menu);
        // Static shared reference, set again in onResume so it points at this activity whenever it
        // returns to the foreground.
        BaseActivity.acticityContext = this;
        listener_v = new ViewOnClickListener();
        //计算总页数
        PageCount = (int)Math.ceil(TOTAL_SIZE/PAGE_SIZE);
        initBitmap();
        menuPager = (ViewPager) findViewById(R.id.src);
        menuAdapter = new MyPagerAdapter();
        menuPager.setAdapter(menuAdapter);
        menuPager.setOnPageChangeListener(this);
        layoutBottom = (LinearLayout)findViewById(R.id.layout_src_bottom);
        
        layoutTel = (RelativeLayout)findViewById(R.id.rl_tel);
        tvTel = (TextView)findViewById(R.id.tv_call);
        imgTel = (ImageView)findViewById(R.id.iv_call);
        layoutTel.setOnClickListener(listener_v);
        tvTel.setOnClickListener(listener_v);
        imgTel.setOnClickListener(listener_v);        
    }

    @Override
	protected void onPause() {
		System.gc();
		super.onPause();
	}

    @Override
	protected void onDestroy() {
		listener_v = null;
		// Clearing bmpMap1 and bmpMap2 empties the lists backing the SimpleAdapters before their
		// references are dropped.
		bmpMap1.clear();
		bmpMap2.clear();
		menuPager.removeAllViews();
		menuPager = null;
		adapter1 = null;
		adapter2 = null;
		System.gc();
		super.onDestroy();
	}
    
	/**
	 * 初始化图片菜单
	 */
	private void initBitmap() {
		for (int i = 0; i < TOTAL_SIZE; i++) {
			lstDate.add("icon_tourism_" + Integer.toString(i + 1));
			// getIdentifier returns 0 when no drawable of that name exists in the package, which
			// leaves that tile without an image.
			int imageId = getResources().getIdentifier(lstDate.get(i),
					"drawable", getPackageName());
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageId);

			// Items 0 to 8 go to the first page list and later ones to the second; with 8 items
			// every tile lands in bmpMap1 and bmpMap2 stays empty.
			if (i < PAGE_SIZE) {
				bmpMap1.add(map);
			} else {
				bmpMap2.add(map);
			}
		}

		adapter1 = new SimpleAdapter(this, bmpMap1, R.layout.menu_item,
				new String[] { "itemImage" }, new int[] { R.id.imageView1 });
		adapter2 = new SimpleAdapter(this, bmpMap2, R.layout.menu_item,
				new String[] { "itemImage" }, new int[] { R.id.imageView1 });
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		// Kept current so gridListener knows which page a grid position belongs to.
		PageCurrent = position;
	}
	
	@Override
	protected void onResume() {
		BaseActivity.acticityContext = this;
		super.onResume();
	}
	
	//拨打客服电话事件
	class ViewOnClickListener implements View.OnClickListener{
		/**
		 * The phone row's layout, text and icon share this listener, so tapping any of them opens
		 * the same dialog, and the call starts only from the positive button. ACTION_CALL dials
		 * without further confirmation and needs the CALL_PHONE permission.
		 */
		public void onClick(View v) {
			new AlertDialog.Builder(SecondMenuActivity.this)
			   .setTitle(R.string.app_name)
			   .setIcon(R.drawable.icon)
			   .setMessage(R.string.hint_call_service_phone)
			   .setNegativeButton(R.string.button_cancel, null)
			   .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent=new Intent("android.intent.action.CALL",Uri.parse("tel:4000000000"));
					startActivity(intent);
				}
			}).show();
		}
		
	}
	
	/**
	 * 菜单适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {
		public int getCount() {
			// Page count is fixed in onCreate and the adapter never signals a change.
			return PageCount;
		}

		public Object instantiateItem(View collection, int position) {
			// Each page inflates a fresh three-column grid; position 0 gets adapter1 and every
			// other position adapter2.
			View view = getLayoutInflater().inflate(R.layout.menu_page, null);

			GridView gridView = (GridView) view.findViewById(R.id.gridView1);
			
			gridView.setNumColumns(3);
			gridView.setHorizontalSpacing(10);
			gridView.setVerticalSpacing(35);
			gridView.setSelector(R.color.TRANSPRENT);

			if (position == 0) {
				gridView.setAdapter(adapter1);
			} else {
				gridView.setAdapter(adapter2);
			}

			gridView.setOnItemClickListener(gridListener);
			((ViewPager) collection).addView(view, 0);

			// The page view itself is the key object, so isViewFromObject compares by identity and
			// destroyItem removes that same view.
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across restarts.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	public AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> view,View ev,int position,long id)
		{
			// Turns page and position into a global index: on page 0, position 3 gives 0*9+3 = 3,
			// the car rental screen. Indices 2, 4, 5 and 6 all open CommonSrvQueryActivity and
			// differ only in the business type extra.
			gridID = PageCurrent * (int)PAGE_SIZE + position;
			Bundle mBundle = new Bundle();
			if (gridID == 0) // 机票预订
			{
				Intent it = new Intent(SecondMenuActivity.this, FlightQueryActivity.class);
				startActivity(it);
			} else if (gridID == 1) // 酒店预订
			{
				Intent it = new Intent(SecondMenuActivity.this, HotelSearchActivity.class);
				startActivity(it);
			} else if (gridID == 2)
			{
				Intent it = new Intent(SecondMenuActivity.this, CommonSrvQueryActivity.class);
				mBundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_GLOF);
				it.putExtras(mBundle);
				startActivity(it);
			} else if (gridID == 3) {
				Intent it = new Intent( SecondMenuActivity.this, CarRentalQueryActivity.class);
				mBundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_CAR_HIRE);
				it.putExtras(mBundle);
				startActivity(it);
			} else if (gridID == 4) {
				Intent it = new Intent( SecondMenuActivity.this, CommonSrvQueryActivity.class);
				mBundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_YACHT);
				it.putExtras(mBundle);
				startActivity(it);
			} else if (gridID == 5) {
				Intent it = new Intent( SecondMenuActivity.this, CommonSrvQueryActivity.class);
				mBundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_BUSINESS_FLIGHT);
				it.putExtras(mBundle);
				startActivity(it);
			} else if (gridID == 6) {
				Intent it = new Intent( SecondMenuActivity.this, CommonSrvQueryActivity.class);
				mBundle.putString(Constants.KEY_BUSINESS_TYPE, Constants.TYPE_HELICOPTER);
				it.putExtras(mBundle);
				startActivity(it);
			} else if (gridID == 7) {
				Intent it = new Intent( SecondMenuActivity.this, HighendTouristListActivity.class);
				startActivity(it);
			}
			
			// The menu closes after every tap, including one whose index matches no branch.
			finish();
		}
		
	};
}
