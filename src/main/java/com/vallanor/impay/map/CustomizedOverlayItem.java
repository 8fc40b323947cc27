/*
 * Map marker for one hotel whose icon is drawn once, at construction. The icon is a background
 * image decoded at half size, the price rounded down to tens in white near its top, and a row of
 * five stars, lit up to the star rating, over its lower half. getMarker returns that icon. It
 * falls back to the base marker for items built with the three-argument constructor, which leaves
 * context and icon null. Each bitmap used only as a source is recycled before the icon is
 * returned.
 */
package com.vallanor.impay.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;
import com.vallanor.impay.hotel.Hotel;
import com.vallanor.impay.ui.xinfutong.R;
import com.vallanor.impay.utils.LogUtil;

/**
 * 自定义OverlayItem
 * 
 */


public class CustomizedOverlayItem extends OverlayItem {
	
	private static final String TAG = "CustomizedOverlayItem";
	
	// 上下文
	private Context context;
	
	// 酒店
	private Hotel hotel;
	
	// 房价
	private String price;
	
	// 星级
	private String star;
	
	// 图标
	private BitmapDrawable iconDrawable;
	
	public CustomizedOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}

	/**
	 * context must be non-null because the icon is drawn here. price and star must be null or
	 * decimal integer strings, or parsing throws NumberFormatException.
	 */
	public CustomizedOverlayItem(GeoPoint point, String title, String snippet, Context context, String price, String star, Hotel hotel) {
		this(point, title, snippet);
		this.context = context;
		this.price = price;
		this.star = star;
		this.hotel = hotel;
		
		iconDrawable = createIconDrawable();
	}

	@Override
	public Drawable getMarker(int stateBitset) {
		if (context != null && iconDrawable != null) {
			return iconDrawable;
		} else {
			return super.getMarker(stateBitset);
		}
	}
	
	/**
	 * 创建Icon
	 * 
	 * @return
	 */
	private BitmapDrawable createIconDrawable() {
		Bitmap iconBmp = null;
		Canvas iconCanvas = null;
		Bitmap srcBmp = null;
		Bitmap starBmp = null;
		
		// 使用采样值2读取背景图
		srcBmp = MapUtil.readBitMap(context, R.drawable.map_tag, 2);
		int width = srcBmp.getWidth();
		int height = srcBmp.getHeight();
		
		//画出icon的图片背景
		iconBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		iconCanvas = new Canvas(iconBmp);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(IMapConstant.OVERLAY_TEXT_SIZE);
		iconCanvas.drawBitmap(srcBmp, 0, 0, paint);
		
		// 在背景上添加文字
		iconCanvas.drawText(formatTitle(price), iconBmp.getWidth() / 2, iconBmp.getHeight() / 3, paint);
		
		// 在背景下方添加星级指示图
		starBmp = drawStars(IMapConstant.OVERLAY_STAR_NUM, 
					star == null ? 0 : Integer.parseInt(star), 
					iconBmp.getWidth(), 
					iconBmp.getHeight() / 2);
		// The star strip is the icon's width and half its height, and it is placed at half the
		// background height, so it fills the lower half; a null rating draws all five stars dim.
		iconCanvas.drawBitmap(starBmp, 0, srcBmp.getHeight() / 2 , paint);
		
		// 资源回收与gc
		if (!srcBmp.isRecycled()) {
			srcBmp.recycle();
		}
		if (!starBmp.isRecycled()) {
			starBmp.recycle();
		}
		System.gc();
		
		return new BitmapDrawable(context.getResources(), iconBmp);
	}
	
	/**
	 * 画出指定尺寸的星级图
	 * 
	 * @param total_star_num
	 * @param need_star_num
	 * @param width
	 * @param height
	 * @return
	 */
	private Bitmap drawStars(int total_star_num, int need_star_num, int width, int height) {
		// 分别读取亮、暗程度的两个图
		Bitmap srcOnBmp = MapUtil.readBitMap(context, R.drawable.star_level_on, 2);
		Bitmap srcOffBmp = MapUtil.readBitMap(context, R.drawable.star_level_off, 2);
		
		// 计算缩放系数,以2像素作为图标之间的断开
		float rate = calScaleRate(width, height, srcOnBmp.getWidth(), 
					srcOnBmp.getHeight(), 5, IMapConstant.OVERLAY_STAR_MARGIN_LR, IMapConstant.OVERLAY_STAR_MARGIN_EACH);
		
		// 构造并执行缩放
		Matrix matrix = new Matrix();
		matrix.setScale(rate, rate);
		Bitmap onScaleBmp = Bitmap.createBitmap(srcOnBmp, 0, 0, srcOnBmp.getWidth(), 
							srcOnBmp.getHeight(), matrix, true);
		Bitmap offScaleBmp = Bitmap.createBitmap(srcOffBmp, 0, 0, srcOffBmp.getWidth(), 
							srcOffBmp.getHeight(), matrix, true);
		
		Bitmap bmpOut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bmpOut);
		Paint paint = new Paint();
		
		for(int i = 0; i < total_star_num; i++)
		{
			if(i < need_star_num)
			{
				// Lit stars fill the first need_star_num slots and dim ones fill the rest, so a
				// rating above five lights all five and zero or below lights none; both kinds are
				// placed using the lit bitmap's width.
				canvas.drawBitmap(onScaleBmp, leftOffset(i, onScaleBmp.getWidth()), 0, paint);
			}
			else
			{
				canvas.drawBitmap(offScaleBmp, leftOffset(i, onScaleBmp.getWidth()), 0, paint);
			}
		}
		
		// 资源回收与gc
		if (!srcOnBmp.isRecycled()) {
			srcOnBmp.recycle();
		}
		if (!srcOffBmp.isRecycled()) {
			srcOffBmp.recycle();
		}
		if (!onScaleBmp.isRecycled()) {
			onScaleBmp.recycle();
		}
		if (!offScaleBmp.isRecycled()) {
			offScaleBmp.recycle();
		}
		System.gc();
		
		return bmpOut;
	}
	
	/**
	 * 根据指定的容器尺寸计算将要绘制图标的缩放系数
	 * 
	 */
	private float calScaleRate(int viewWidth, int viewHeight, 
				int orgWidth, int orgHeight, int orgNum, int margin_lr, int margin_each) {
		// Any zero or negative size or count leaves the scale at 1, so the stars are drawn
		// unscaled.
		float rate = 1f;
		if (viewWidth > 0 && viewHeight > 0 && orgWidth > 0 && orgHeight > 0 && orgNum > 0) {
			// Example: a 100x40 strip, 20x20 stars and margins of 2 give avaWidth 100 - 4 - 10 =
			// 86; integer division gives 17 per star, so rate = min(0.85, 2.0) = 0.85.
			int avaWidth = viewWidth - margin_lr * 2 - margin_each * orgNum;
			int avaHeight = viewHeight;
			float singleAvaWidth = avaWidth / orgNum;
			float singleAvaHeight = avaHeight ;
			
			LogUtil.printInfo("width scale: " + (singleAvaWidth / orgWidth) + " height scale: " + (singleAvaHeight / orgHeight));
			rate = Math.min(singleAvaWidth / orgWidth, singleAvaHeight / orgHeight); 
		}
		
		return rate;
	}
	
	/**
	 * 计算指定元素在横向上的起始偏移(0为始)
	 * 
	 */
	private int leftOffset(int index, int itemWidth) {
		// After the leading margin, each slot advances by the star width plus the gap; with
		// 17-pixel stars the starts are 2, 21, 40, 59 and 78.
		int offset = IMapConstant.OVERLAY_STAR_MARGIN_LR 
				+ index * (IMapConstant.OVERLAY_STAR_MARGIN_EACH + itemWidth);
		
		LogUtil.printInfo("leftOffset: " + offset);
		return offset;
	}
	
	// 叠加物上显示的文字的格式
	private String formatTitle(String price) {
		String rst = null;
		int ipPrice = price == null ? 0 : Integer.parseInt(price);
		
		// Integer division drops the units digit, and a literal 0 takes its place: "268" shows as
		// ￥260+, and a null price shows as ￥00+.
		int tmpPrice = ipPrice / 10;
		rst = "￥" + tmpPrice + "0" + "+";
		
		return rst;
	}

	// 获取Hotel
	public Hotel getHotel() {
		return hotel;
	}
}
