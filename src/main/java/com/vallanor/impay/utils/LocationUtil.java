/*
 * Starts and stops GPS updates through one static listener, and copies each fix's latitude and
 * longitude as decimal strings into HandSignActivity.cityLocationInfo. openGpsIcon registers the
 * listener only if none exists. closeGpsIcon removes it and clears the field, so repeated or
 * alternating calls never register it twice.
 */
package com.vallanor.impay.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.ui.tyb.HandSignActivity;

/**
 * GPS定位：开启时把位置更新到请求携带的经纬度，关闭时停止更新
 */
public class LocationUtil {

	private static MyLocationListener myLocationListener;

	public static void openGpsIcon(Context context) {
		if (myLocationListener == null) {
			myLocationListener = new MyLocationListener();
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// At most one update per 60000 ms, and only after 1000 m of movement.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1000, myLocationListener);
		}
	}

	public static void closeGpsIcon(Context context) {
		if (myLocationListener != null) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(myLocationListener);
			// Cleared so the next openGpsIcon call registers again.
			myLocationListener = null;
		}
	}

	public static class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Recreates the shared object if it was set to null, so the writes below have a
			// target.
			if (HandSignActivity.cityLocationInfo == null) {
				HandSignActivity.cityLocationInfo = new LocationInfo();
			}
			HandSignActivity.cityLocationInfo.setLat(String.valueOf(location.getLatitude()));
			HandSignActivity.cityLocationInfo.setLon(String.valueOf(location.getLongitude()));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
