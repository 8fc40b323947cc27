/*
 * Shows a swipeable first-run guide. onCreate inflates one page per string in the guide_pages
 * array, keeps the pages in a list, and hands them to a ViewPager through an inline adapter. The
 * last page gets a visible start button that opens LoginActivity and finishes this activity.
 */
package com.vallanor.impay.initiation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.ui.tyb.LoginActivity;
import com.vallanor.impay.ui.xinfutong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：最后一页的按钮进入登录页，并带上版本更新信息
 */
public class AndyViewPagerActivity extends Activity {

	/**
	 * Filled completely in onCreate before the adapter is set, because getCount and
	 * instantiateItem read this list directly.
	 */
	private final List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		String[] texts = getResources().getStringArray(R.array.guide_pages);
		for (int i = 0; i < texts.length; i++) {
			// Inflated without a parent, because instantiateItem attaches the page to the pager
			// later.
			View page = getLayoutInflater().inflate(R.layout.guide_page, null);
			((TextView) page.findViewById(R.id.tv_guide)).setText(texts[i]);
			// Only the last index gets the button. With an empty array there are no pages and no
			// button, so the guide offers no way forward.
			if (i == texts.length - 1) {
				Button start = (Button) page.findViewById(R.id.btn_start);
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(AndyViewPagerActivity.this, LoginActivity.class);
						// The extra is copied only when present, so LoginActivity sees the key
						// exactly when this activity received it.
						if (getIntent().hasExtra("updateInfo")) {
							it.putExtra("updateInfo", getIntent().getSerializableExtra("updateInfo"));
						}
						startActivity(it);
						// Finishing removes the guide from the back stack, so Back from the login
						// screen does not return here.
						finish();
					}
				});
			}
			pages.add(page);
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key object, because instantiateItem returns the view
				// it added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The page is only detached. It stays in the list and is added again when the user
				// swipes back to it.
				container.removeView((View) object);
			}
		});
	}
}
