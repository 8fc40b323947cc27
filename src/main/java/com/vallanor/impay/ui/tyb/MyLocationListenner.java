/*
 * Handles location fixes from the Baidu location SDK and turns them into a stored position and
 * address. Each fix writes latitude and longitude into the static
 * HandSignActivity.cityLocationInfo and into the shared BaseActivity.mSettings preferences. It
 * then starts a thread that requests a reverse-geocoding URL and, if the reply's status is "OK",
 * writes the address into the static Constants.CITY_NAME and Constants.CITY_CODE fields and saves
 * the city code. Other screens read these shared fields, so they change whenever a new fix
 * arrives.
 */
package com.vallanor.impay.ui.tyb;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.hotel.HotelMapActivity;
import com.vallanor.impay.utils.HttpUtils;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * 定位SDK监听函数
 */
public class MyLocationListenner implements BDLocationListener {
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null){
			return;
		}
		// The shared info object is created on the first fix; later fixes overwrite its
		// coordinates in place.
		if(HandSignActivity.cityLocationInfo==null){
			HandSignActivity.cityLocationInfo = new LocationInfo();
			HandSignActivity.cityLocationInfo.setLat(location.getLatitude()+"");
			HandSignActivity.cityLocationInfo.setLon(location.getLongitude()+"");
		}else{
			HandSignActivity.cityLocationInfo.setLat(location.getLatitude()+"");
			HandSignActivity.cityLocationInfo.setLon(location.getLongitude()+"");
		}
		
		// Each value gets its own edit and commit, and commit writes to disk before it returns.
		BaseActivity.mSettings.edit().putString(Constants.SET_LON, HandSignActivity.cityLocationInfo.getLon()).commit();
		BaseActivity.mSettings.edit().putString(Constants.SET_LAT, HandSignActivity.cityLocationInfo.getLat()).commit();
		
		// Despite its name, getCurrentUrlName returns the request URL, not a city name; that URL
		// is what the thread fetches.
		String currentCityName = getCurrentUrlName(HandSignActivity.cityLocationInfo.getLat(), HandSignActivity.cityLocationInfo.getLon());
		// The HTTP request runs on a new thread for each fix, so this callback does not wait for
		// the network.
		Thread thread = new Thread(new getLocationName(currentCityName));
		thread.start();
		
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}
	
	// 根据经度纬度获取  城市名称
	 public String getCurrentUrlName(String lat,String lon){
		 // Latitude comes before longitude in the location parameter, and the key is read from
		 // HotelMapActivity.mapKey.
		 String urlCity = Constants.URL + "/location/geocoder?output=json&location="+lat+","+lon+"&key="+HotelMapActivity.mapKey;
		 return urlCity;
	}
	 
	 /**
		 * 
		 * @param lat 纬度
		 * @param lng 经度
		 * @return
		 */
		private String getAddressUrl(String lat, String lng) {
			// Builds a reverse-geocoding URL with latitude first and asks for Chinese-language
			// results.
			String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + lat + "," + lng + "&language=zh-CN&sensor=true";
			return url;
		}

		class getLocationName implements Runnable {

			private String url;
			public getLocationName(String url){
				this.url = url;
			}

			@Override
			public void run() {
				HttpURLConnection connection = HttpUtils.getConnection(url);
				try {
					String cityJSON = HttpUtils.getJsonFromServer(connection);
					if (cityJSON != null) {
						JSONObject jsonObject = new JSONObject(cityJSON);
						// Replies with any other status leave the previously stored city values
						// untouched.
						if (jsonObject.get("status").equals("OK")) {
							JSONObject result = jsonObject.getJSONObject("result");
							Constants.CITY_NAME= result.getString("formatted_address");//获取地址信息
							JSONObject cityAddress = result.getJSONObject("addressComponent");
							// 获取城市
							String cityName = (String) cityAddress.get("city");
							String district = (String) cityAddress.get("district");
							String street = (String) cityAddress.get("street");
							// The parts are joined with a trailing separator, e.g. city "A",
							// district "B", street "C" gives "A|B|C|".
							Constants.CITY_CODE = cityName+"|"+district+"|"+street+"|";
							BaseActivity.mSettings.edit().putString(Constants.SET_CITY_CODE, Constants.CITY_CODE).commit();
							
						
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
}
