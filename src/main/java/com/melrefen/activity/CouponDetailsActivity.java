/*
 * Shows one coupon's details and the number of merchants that honour it, and lets the user open
 * the merchant list. onCreate expects the intent to carry a "city" string, a serializable
 * "merchants" list and a serializable "coupon" list, and it displays the list's first element. The
 * statement text starts hidden and two views toggle it. Four other views share one listener that
 * passes the merchants and city on to MerchantListActivity.
 */
package com.melrefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.xinfutong.R;
import com.melrefen.entity.Coupon;
import com.melrefen.entity.Merchant;

import java.util.ArrayList;

/**
 * 优惠券详情页面
 */
public class CouponDetailsActivity extends Activity implements AbsListView.OnScrollListener {
	private TextView couponTitle;
	private TextView validDate;
	private TextView couponDetail;
	private TextView statement;
	private TextView site;
	private CouponDetailsListViewAdapter adapter;// 适配器
	private TextView title;
	private ArrayList<Merchant> list;
	private String city;
	private ImageView arrow;
	private TextView showInfo;
	private RelativeLayout relativeLayout;

	private RelativeLayout relativeLayoutArrow;

	private ImageView imageArrow;

	private View view;
	private View.OnClickListener mocl;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_coupondetails);
		title = (TextView) this.findViewById(R.id.tv_title);
		Intent intent = getIntent();
		city = intent.getStringExtra("city");
		// Both casts need getExtras() to be non-null, and the coupon list must hold at least one
		// element, since lc.get(0) is read without a check.
		list = (ArrayList<Merchant>) intent.getExtras().getSerializable("merchants");
		ArrayList<Coupon> lc = (ArrayList<Coupon>) intent.getExtras().getSerializable("coupon");
		Coupon coupon = lc.get(0);
		title.setText(R.string.coupon_coupondetails2);

		relativeLayoutArrow = (RelativeLayout) this.findViewById(R.id.coupon_sub05);
		relativeLayout = (RelativeLayout) this.findViewById(R.id.coupon_frame03);
		couponTitle = (TextView) findViewById(R.id.coupon_title_content);
		validDate = (TextView) findViewById(R.id.coupon_validDate_content);
		couponDetail = (TextView) findViewById(R.id.coupon_detail_content);
		imageArrow = (ImageView) findViewById(R.id.arrow_id);
		statement = (TextView) findViewById(R.id.coupon_statement_content);
		showInfo = (TextView) findViewById(R.id.coupon_showInfo_content);
		site = (TextView) findViewById(R.id.coupon_site_content);
		arrow = (ImageView) findViewById(R.id.coupon_Division08);
		couponTitle.setText(coupon.getDis_title());
		// The validity line is the prefix string followed by the start and end values joined by a
		// hyphen, so start "A" and end "B" give the prefix plus "A-B".
		validDate.setText(getString(R.string.coupon_valid)+coupon.getDis_startdate()+"-"+coupon.getDis_expdate());
		String detail;
		// The detail text comes from getDis_detailInfo() when it is non-null and non-empty.
		// Otherwise it comes from getDis_desc(), which must then be non-null, cut at the first
		// "---888" marker. In both cases each "<br />" becomes a newline, so "a<br />b---888c"
		// yields "a", a newline, then "b".
		if(coupon.getDis_detailInfo() != null && !"".equals(coupon.getDis_detailInfo())){
			detail = coupon.getDis_detailInfo();
			detail=detail.replaceAll("<br />", "\n");
			couponDetail.setText(detail);
		} else {
			detail = coupon.getDis_desc().split("---888")[0];
			detail=detail.replaceAll("<br />", "\n");
			couponDetail.setText(detail);
		}
		statement.setVisibility(View.GONE);
		// The merchant line reads as prefix, merchant count, suffix, so three merchants give the
		// coupon_merchant text, then "3", then the coupon_home text.
		site.setText(getString(R.string.coupon_merchant)+list.size()+getString(R.string.coupon_home));
		// 箭头
		relativeLayoutArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statement.getVisibility() == View.VISIBLE) {
					statement.setVisibility(View.GONE);
				} else {
					statement.setVisibility(View.VISIBLE);
				}

			}
		});
		// The arrow row and the arrow image flip the same statement view between VISIBLE and GONE,
		// so a tap on either one reverses the other's last toggle.
		imageArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statement.getVisibility() == View.VISIBLE) {
					statement.setVisibility(View.GONE);
				} else {
					statement.setVisibility(View.VISIBLE);
				}
			}
		});
		site.setOnClickListener(new textViewOnClickListener());
		arrow.setOnClickListener(new textViewOnClickListener());
		showInfo.setOnClickListener(new textViewOnClickListener());
		relativeLayout.setOnClickListener(new textViewOnClickListener());
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// 创建控件监听
	class textViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ArrayList<Merchant> lm = list;
			// The merchant list opens only when there is at least one merchant; with none, a tap
			// does nothing. The same list object goes under "merchants", with the city alongside.
			if (list.size() > 0) {
				Intent intentNext = new Intent(CouponDetailsActivity.this, MerchantListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("merchants", lm);
				intentNext.putExtras(bundle);
				intentNext.putExtra("city", city);
				startActivity(intentNext);
			}
		}
	}

}
