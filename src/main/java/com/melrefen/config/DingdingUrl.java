package com.melrefen.config;

public class DingdingUrl {

	
	/**
	 * These fields are static and not final, so reassigning one anywhere changes the value for
	 * every later reader in the process.
	 */
	public static String apiKey = "YOUR_API_KEY";
	public static String baiduMapKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * The coupon service's address: the setting dingding.server (a system property); its default is
	 * the coupon service stand-in on this machine.
	 */
	private static String SERVER = System.getProperty("dingding.server", "http://localhost:8090/coupon");
	public static String categoryUrl = SERVER + "/api/category.xml";
	public static String cityUrl  = SERVER + "/api/city.xml";
	/**
	 * apiUrl ends with a slash, so the action names below are relative and carry no leading slash.
	 */
	public static String apiUrl = SERVER + "/";
	
	//优惠券详情api
	public static String couponDetailsAction = "couponDetailsService.do";
	//优惠券列表api
	public static String couponListAction = "couponListService.do";
	//优惠券发送到用户手机api
	public static String sendSmsAction="sendSmsService.do";
	//优惠券二维码api
	public static String qrAction="qrService.do";
	//优惠券评论列表api
	public static String getCouponCommentsAction="getCouponCommentsService.do";
	//热门优惠匣子封面列表api
	public static String getHotCouponAction="getHotCouponService.do";
	//热门优惠匣子优惠券列表api
	public static String getChildCouponAction ="getChildCouponService.do";
	//优惠券城市列表api
	public static String getCouponCityAction = "getCouponCity.do";
	//商家列表api
	public static String getDingDingListAction = "getDingDingListService.do";
	//商户信息api
	public static String getPoiInfobyIdAction = "getpoiinfobyid.do";
	
}
