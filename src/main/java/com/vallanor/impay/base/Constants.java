/*
 * App-wide values read by many screens: server addresses, request-header values, key names,
 * business and description codes, and a few mutable statics such as the current city, service
 * phone numbers and a shared flight passenger list. The mutable statics are shared by every
 * caller, and nothing here synchronizes them, so code that writes them and code that reads them
 * must agree on when they change.
 */
package com.vallanor.impay.base;

import com.vallanor.impay.flight.FlightPassengerVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared constants and the little global state the screens read. The server addresses come from the
 * setting impay.server (a system property); its default is the backend stand-in on this machine.
 */
public class Constants {

	/**
	 * Read once when the class loads, and BASE_RELEASE_URL, URL and HOTEL_BASE_URL are built from
	 * it at that moment, so assigning SERVER later leaves those three on the old address.
	 */
	public static String SERVER = System.getProperty("impay.server", "http://localhost:8090");
	// 钱包接口地址
	public static String BASE_RELEASE_URL = SERVER + "/jfpay";
	// 网页接口根地址
	public static String URL = SERVER;
	/**
	 * Unlike BASE_RELEASE_URL this value ends with a slash, so a path appended to it should not
	 * begin with another one.
	 */
	public static String HOTEL_BASE_URL = SERVER + "/hotel/";

	// 请求头
	public static String APPUSER = "xinfutong";
	public static final String CLIENTVERSION = "1.0";
	public static final String CLIENTTYPE = "02";
	public static final String API_SIGN_KEY = "SIGNPLACEHOLDER";

	// 定位
	public static String CITY_NAME = "";
	/**
	 * CITY_NAME and CITY_CODE start as empty strings, not null, and stay empty until some caller
	 * assigns them.
	 */
	public static String CITY_CODE = "";
	/**
	 * The four SET_ strings are key names for city name, city code, latitude and longitude, not
	 * the values themselves.
	 */
	public static final String SET_CITY_NAME = "set_city_name";
	public static final String SET_CITY_CODE = "set_city_code";
	public static final String SET_LAT = "set_lat";
	public static final String SET_LON = "set_lon";

	// 客服电话
	public static String SERVICE_TEL = "";
	public static String CONTACT_TEL = "";

	public static boolean IS_APP_OUT = false;
	// 启动次数
	public static final String IS_FIRST_LAUNCH = "is_first_launch";
	// 记住密码的AES密钥
	public static final byte[] TEMP_KEY = "impay.remember.k".getBytes();

	// 业务类型
	public static final String KEY_BUSINESS_TYPE = "business_type";
	/**
	 * Business type values, kept as two-digit strings so the leading zero survives and they
	 * compare as text.
	 */
	public static final String TYPE_GLOF = "01";
	public static final String TYPE_CAR_HIRE = "02";
	public static final String TYPE_YACHT = "03";
	public static final String TYPE_BUSINESS_FLIGHT = "04";
	public static final String TYPE_HELICOPTER = "05";

	// 业务说明代码
	public static final String INTRO_CODE_ATM_TRANSFER = "atm_transfer";
	public static final String INTRO_CODE_BTC = "btc";
	public static final String INTRO_CODE_CARDASSISTANT = "cardassistant";
	public static final String INTRO_CODE_CARRENTAL = "carrental";
	public static final String INTRO_CODE_CREDITCARD = "creditcard";
	public static final String INTRO_CODE_FAST_TRANSFER = "fast_transfer";
	public static final String INTRO_CODE_GOLF = "golf";
	public static final String INTRO_CODE_GONGJIAO = "gongjiao";
	public static final String INTRO_CODE_JD = "jd";
	public static final String INTRO_CODE_LOADREPAY = "loadrepay";
	public static final String INTRO_CODE_ORDERPAY = "orderpay";
	public static final String INTRO_CODE_PAY = "pay";
	public static final String INTRO_CODE_PAY_MOBILE = "pay_mobile";
	public static final String INTRO_CODE_PECEIVEPAY = "receivepay";
	public static final String INTRO_CODE_PREPAYCARD = "prepaycard";
	public static final String INTRO_CODE_PUBLIPAY = "publipay";
	public static final String INTRO_CODE_QB = "qb";
	public static final String INTRO_CODE_SHOPPING = "shopping";
	public static final String INTRO_CODE_SWIPER = "swiper";
	public static final String INTRO_CODE_TM = "tm";
	public static final String INTRO_CODE_TRAFFIC_FINE = "traffic_fine";
	public static final String INTRO_CODE_TRAIN = "train";
	public static final String INTRO_CODE_TRANSFER = "transfer";
	public static final String INTRO_CODE_XC = "xc";
	public static final String INTRO_HIGH_CODE_TRANSFER = "high_transfer";

	// 机票乘客
	public static List<FlightPassengerVo> adultList = new ArrayList<FlightPassengerVo>();
}
