/*
 * Converts between standard latitude/longitude strings and Baidu GeoPoints by adding or
 * subtracting fixed degree offsets. Also decodes drawable resources into downsampled bitmaps for
 * the map icons.
 */
package com.vallanor.impay.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.GeoPoint;
import com.vallanor.impay.data.LocationInfo;

import java.io.InputStream;

/**
 * 地图帮助类
 * 
 * 
 */

public class MapUtil {
	public final static double latOffset = 0.006;
	public final static double lonOffset = 0.0065;
	
	/**
	 * 将标准坐标转换成百度坐标
	 * 
	 * 
	 * @param latitude
	 * @param longitude
	 * @return
	 */
	public static GeoPoint coordinateG2B(String latitude, String longitude){
		GeoPoint pointOutput = null;
		
		// If either value is null the result is point 0,0; non-numeric text throws
		// NumberFormatException.
		if(null == latitude || null == longitude){
			pointOutput = new GeoPoint(0,0);
		}else{
			double latitudeStd = Double.parseDouble(latitude);
			double longitudeStd = Double.parseDouble(longitude);
			
			double latitudeBDs = (latitudeStd + latOffset);
			double longitudeBDs = (longitudeStd + lonOffset);
			
			// GeoPoint takes integer microdegrees: 39.9 plus 0.006 is about 39.906, which scales
			// to about 39906000 and is truncated toward zero.
			pointOutput = new GeoPoint((int)(latitudeBDs*1E6), (int)(longitudeBDs*1E6));
		}
		
		return pointOutput;
	}
	
	/**
	 * 将百度坐标转换为标准坐标
	 * 
	 * 
	 * @param pointInput
	 * @return
	 */
	public static LocationInfo coordinateB2G(GeoPoint pointInput){
		LocationInfo retPoint = null;
		
		String latStr = String.valueOf((pointInput.getLatitudeE6()/1E6) - latOffset);
		String lonStr = String.valueOf((pointInput.getLongitudeE6()/1E6) - lonOffset);
		
		// Eight characters are kept, sign and decimal point included, by cutting rather than
		// rounding: 39.90012345 becomes 39.90012.
		if(latStr.length() > 8){
			latStr = latStr.substring(0, 8);
		}
		
		if(lonStr.length() > 8){
			lonStr = lonStr.substring(0, 8);
		}
		
		retPoint = new LocationInfo(latStr, lonStr);
		
		return retPoint;
	}
	
	/**
	 * 读取图片源
	 * 
	 * @param context
	 * @param resId
	 * @param sampleSize
	 * @return
	 */
	public static Bitmap readBitMap(Context context, int resId, int sampleSize){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 drops alpha and stores two bytes per pixel; a sample size of 2 halves both
		// sides, leaving a quarter of the pixels.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		
		//获取资源图片
		opt.inSampleSize = sampleSize;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null ,opt);
	}
}
