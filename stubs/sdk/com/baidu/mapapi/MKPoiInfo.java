/* Stand-in for the Baidu map SDK (com.baidu.mapapi): one place of a place search. */
package com.baidu.mapapi;

public class MKPoiInfo {

	public GeoPoint pt;
}
