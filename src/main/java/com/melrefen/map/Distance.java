/*
 * Computes the great-circle distance between two latitude and longitude points given in degrees.
 */
package com.melrefen.map;

/**
 * 两个经纬度之间的距离
 */
public class Distance {

	/**
	 * The equatorial radius of the WGS-84 ellipsoid; using it treats the Earth as a sphere of that
	 * radius.
	 */
	private static final double EARTH_RADIUS_KM = 6378.137;

	/**
	 * 按球面大圆计算两点间距离，单位公里
	 */
	public static double gps2m(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// The haversine formula. For (0, 0) to (0, 1), b is about 0.017453 rad, so s is 0.017453
		// and the result is about 111.32 km.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS_KM;
	}
}
