/*
 * Shows one HighendTourist received as the Serializable extra "ht": its name, a price trimmed from
 * MoneyEncoder output, a list of detail rows and a Gallery of its mid images. The detail rows live
 * in detailMapList, which initDetailListView rebuilds from the non-empty product info and start
 * time and hands to an UnclickableAdapter. ImageAdapter loads each image through AsyncImageLoader
 * and shows a progress bar until a bitmap is available. The order button places a phone call,
 * returns result code 128 and closes the screen. The activity stores itself in
 * BaseActivity.acticityContext on create and again on each resume.
 */
package com.vallanor.impay.highend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vallanor.impay.base.AlwaysMarqueeTextView;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.UnclickableAdapter;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.hotel.AsyncImageLoader;
import com.vallanor.impay.hotel.Image;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighendTouristDetailActivity extends Activity {
	private Button mBtnOrder;
	private AlwaysMarqueeTextView mTvHtName;
	private TextView mTvPrice;
	private ListView mLvHtDetail;
	private Gallery switcher;

	private HighendTourist ht;

	private ButtonOnClickListener listener_btn = null;
	private SimpleAdapter listItemAdapter;
	/**
	 * Backing list for listItemAdapter; each map holds a title and a content under the keys bound
	 * in initDetailListView.
	 */
	private List<Map<String, Object>> detailMapList = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onDestroy() {
		listener_btn = null;
		if (detailMapList != null && !detailMapList.isEmpty()) {
			detailMapList.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highend_tourist_detail);
		// Set again in onResume so the static context points at this screen after it returns to
		// the foreground.
		BaseActivity.acticityContext = this;

		TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
		// Vertical gradient from white at y 0 to light gray at y 20; CLAMP keeps everything below
		// 20 pixels light gray.
		Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY,
				Shader.TileMode.CLAMP);
		tv_title.getPaint().setShader(shader);
		tv_title.setText(R.string.title_highend_tourist_detail);

		listener_btn = new ButtonOnClickListener();

		mBtnOrder = (Button) findViewById(R.id.btn_add);
		mBtnOrder.setTextSize(12);
		mBtnOrder.setText(R.string.text_book_by_tel);
		mBtnOrder.setOnClickListener(listener_btn);

		mTvHtName = (AlwaysMarqueeTextView) findViewById(R.id.tvht_name);
		mTvPrice = (TextView) findViewById(R.id.tvht_price);
		mLvHtDetail=(ListView)findViewById(R.id.lvht_detail);
		switcher=(Gallery)findViewById(R.id.switcher);
		
		mLvHtDetail.setClickable(false);
		mLvHtDetail.setFastScrollEnabled(true);

		Intent intent = getIntent();
		ht = (HighendTourist) intent.getSerializableExtra("ht");

		if (ht != null) {
			mTvHtName.setText(ht.getProductName());
			// The guard covers null, empty and the literal text "null" and hides the price in
			// those cases.
			String priceStr = MoneyEncoder.decodeFormat(ht.getPrice());
			if (priceStr != null && !"".equals(priceStr)
					&& !"null".equals(priceStr)) {
				// Drops the last three characters and all commas, so an output of "1,234.00"
				// becomes "1234".
				mTvPrice.setText(priceStr.substring(0, priceStr.length() - 3)
						.replace(",", ""));
			} else {
				mTvPrice.setVisibility(View.GONE);
			}
			// Both helpers read ht directly, so they run only inside this non-null check.
			initDetailListView();
			setImageInfo();
		}
	}
	
	/**
	 * Adds a row only for a non-empty field, so zero, one or two rows result; with zero rows the
	 * list is hidden and no adapter is set.
	 */
	private void initDetailListView() {
		if (detailMapList != null) {
			detailMapList.clear();
		}

		if(StringUtil.isNotEmpty(ht.getProductInfo())){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ht_detail_title", getResources().getString(R.string.title_highend_tourist_info));
			map.put("ht_detail_content", ht.getProductInfo());
			detailMapList.add(map);
		}
		if(StringUtil.isNotEmpty(ht.getStartTime())){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ht_detail_title", getResources().getString(R.string.title_highend_tourist_start_time));
			map.put("ht_detail_content", ht.getStartTime());
			detailMapList.add(map);
		}
		
		if (detailMapList != null && detailMapList.size() != 0) {
			mLvHtDetail.setVisibility(View.VISIBLE);
			
		// Keys map to view ids by position: ht_detail_title goes to hotel_detail_title and
		// ht_detail_content to hotel_detail_content.
		listItemAdapter = new UnclickableAdapter(this, detailMapList,
					R.layout.list_items_details, new String[] { "ht_detail_title",
							"ht_detail_content" }, new int[] {
							R.id.hotel_detail_title, R.id.hotel_detail_content });
		mLvHtDetail.setAdapter(listItemAdapter);
		}else{
			mLvHtDetail.setVisibility(View.GONE);
		}
	}
	
	private void setImageInfo(){
		if (ht.getMidImages() != null) {
			int pic_count_int = ht.getMidImages().size();
			String s = "图片(" + String.valueOf(pic_count_int) + ")";
		}
		// A null image list is accepted, because ImageAdapter.getCount then reports zero items.
		switcher.setAdapter(new ImageAdapter(this,ht.getMidImages()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseActivity.acticityContext = this;
	}
	
	/**
	 * 按钮监听
	 * 
	 */
	public class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add:
				// ACTION_CALL dials at once instead of opening the dialer, so the app needs the
				// CALL_PHONE permission for this to start.
				Intent intent_telBook = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:400-000-0000"));
				startActivity(intent_telBook);
				// The result is set before finish so that the caller receives code 128 when this
				// screen closes.
				HighendTouristDetailActivity.this.setResult(128);
				HighendTouristDetailActivity.this.finish();
				break;
			default:
				break;
			}
		}

	}
	/**
	 * 内部类
	 *
	 */
	public class ImageAdapter extends BaseAdapter {
	    int mGalleryItemBackground;
	    private Context mContext;
	    LayoutInflater inflater;
	    ArrayList<Image> arrayList;
	    
	    /**
	     * Keeps the passed list as it is; getCount and getView read from it on each call.
	     */
	    public ImageAdapter(Activity context, ArrayList<Image> arrayList) {
	    	mContext = context;
	        inflater = context.getLayoutInflater();
	        this.arrayList = arrayList;
	    }

	    public int getCount() {
	        return arrayList == null ? 0 : arrayList.size();
	    }

	    /**
	     * Returns the position itself, not the Image, so callers that use getItem get an Integer.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Recycles views through ViewHolder stored as the tag, so the three views are looked up
	     * only when a row is first inflated.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ViewHolder viewHolder;
	        if (convertView == null) {
	            viewHolder = new ViewHolder();
	            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.image_detail2, null);
	            viewHolder.imageView = (TextView) convertView.findViewById(R.id.image);
	            viewHolder.image_lay = convertView.findViewById(R.id.image_lay);
	            viewHolder.progressBar = convertView.findViewById(R.id.progressBar);
	            convertView.setTag(viewHolder);

	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }
	        Image image = arrayList.get(position);
	        String path = image.getPath();
	        // The image's path is stored as the view's tag.
	        viewHolder.imageView.setTag(path);
	        final ViewHolder holder = viewHolder;
	        // A non-null return is shown at once; a null return shows the progress bar, and the
	        // callback later swaps in the bitmap on the captured holder when it gets a non-null
	        // one.
	        Bitmap bitmap = AsyncImageLoader.loadDrawable(path,
	                new AsyncImageLoader.ImageCallback() {
	                    public void imageLoaded(Bitmap imageDrawable,
	                            String imageUrl) {
	                        if (imageDrawable != null) {
	                        	// The bitmap goes in as the background of a TextView rather than
	                        	// through an ImageView.
	                        	Drawable drawable=new BitmapDrawable(imageDrawable);
	                        	holder.imageView.setBackgroundDrawable(drawable);
	                        	
	                            holder.image_lay.setVisibility(View.VISIBLE);
	                            holder.progressBar.setVisibility(View.GONE);
	                        }
	                    }
	                });
	        if (bitmap != null) {
	        	Drawable drawable=new BitmapDrawable(bitmap);
	        	viewHolder.imageView.setBackgroundDrawable(drawable);
	            viewHolder.image_lay.setVisibility(View.VISIBLE);
	            viewHolder.progressBar.setVisibility(View.GONE);
	        } else {
	            viewHolder.image_lay.setVisibility(View.GONE);
	            viewHolder.progressBar.setVisibility(View.VISIBLE);
	        }
	        return convertView;
	    }

	    /**
	     * Caches the image view, the layout wrapping it and the progress bar, whose visibilities
	     * are switched as a pair.
	     */
	    class ViewHolder {
	        TextView imageView;
	        View progressBar, image_lay;
	    }
	}

}
