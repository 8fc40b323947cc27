/*
 * Reads location fixes through Android's LocationManager, which needs location permission.
 * readLocInfo takes the best enabled provider for a fine, low-power, no-cost fix and logs the time
 * of its last fix. When there is no fix or it is over a minute old, it logs the network provider's
 * last fix instead. openGpsIcon registers one GPS listener, kept in a static field.
 */
package com.vallanor.impay.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.ui.tyb.JfpalApplication;

public class LocationMapUtil {
	
	static LocationUtil.MyLocationListener myLocationListener;
	
	/**
	 * 获取经纬度信息
	 */
	public static void readLocInfo() { 
	    LocationManager locationManager = (LocationManager) JfpalApplication.context.getSystemService(Context.LOCATION_SERVICE); 
	    // 使用 LocationManager 的 getLastKnownLocation(String provider) 获取上次的位置  
	    Criteria criteria = new Criteria(); 
	    criteria.setAccuracy(Criteria.ACCURACY_FINE); 
	    criteria.setAltitudeRequired(false); 
	    criteria.setBearingRequired(false); 
	    criteria.setCostAllowed(false); 
	    criteria.setPowerRequirement(Criteria.POWER_LOW); 
	    String provider = locationManager.getBestProvider(criteria, true); 
	    Location location = provider != null ? locationManager.getLastKnownLocation(provider) : null; 
        long now = System.currentTimeMillis();
	    if (location != null) { 
	        LogUtil.printInfo("gps 定位时间:"+location.getTime());
	        LocationInfo locationInfo = new LocationInfo(String.valueOf(location.getLatitude()),
	        		String.valueOf(location.getLongitude())); 
	    }
        // now - 60 * 1000 is one minute before the call, so a fix stamped 90000 ms before now
        // counts as stale and the network provider is read.
        if (location ==null || location.getTime() < now - 60 * 1000) { 
		    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
		    if (location != null) {
		        LogUtil.printInfo("network 定位时间:"+location.getTime());
			}
	    }
     
	}
	/**
	 * 地图启动gps获取经纬度
	 * @param context
	 */
	public static void openGpsIcon(Context context) { 
		// While the static field is set, repeat calls do nothing, so no second listener is
		// registered.
		if (myLocationListener == null) {
			myLocationListener = new LocationUtil.MyLocationListener();
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
			// Asks for updates at most every 60000 ms, one minute, and after at least 1000 metres
			// of movement.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,60000,1000,myLocationListener); 
		}
		
	}
}
