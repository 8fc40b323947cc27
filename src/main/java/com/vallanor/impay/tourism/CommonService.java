package com.vallanor.impay.tourism;

import com.vallanor.impay.hotel.Image;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功能：自定义类
 * 类名：CommonService
 */
public class CommonService implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The fixed serialVersionUID lets saved or passed instances still read back after fields are
	 * added. Changing that value breaks reading older data.
	 */
	private String id;								//商品ID
	private String businessId;						//商品编号
	private String businessType;					//商品类型
	private String city;							//城市
	private String placeName;						//商品名称
	private String intro;							//商品简介
	private String picPath;							//图片地址
	/**
	 * normalPrice starts as "0", so its getter returns "0" rather than null until a setter call
	 * replaces it.
	 */
	private String normalPrice = "0";				//工作日价格（最底价）
	private String normalPriceInfo;					//工作日起价信息
	private String weekendPrice;					//周末价格
	private String weekendPriceInfo;				//周末起价信息
	/**
	 * nowPrice has no default, unlike normalPrice, so it stays null until set.
	 */
	private String nowPrice;						//当前房/票价格
	private String area;							//区域
	private String address;							//地址
	/**
	 * Coordinates are kept as plain strings. Nothing here parses them or checks their range, so
	 * callers must handle blank or malformed values.
	 */
	private String longitude;						//经度
	private String latitude;						//纬度
	/**
	 * star and phone are stored as given, with no format check. An empty string is kept as is and
	 * is not turned into null.
	 */
	private String star;							//酒店星级
	private String phone;							//酒店电话
	/**
	 * Serializing an instance with a non-null midImages list needs every Image in it to be
	 * serializable, or writing the object fails.
	 */
	private ArrayList<Image> midImages;				//中图片列表
	
	/**
	 * Description:setId函数设置器描述
	 * @param id id
	 * @see CommonService#id
	 */
	public void setId(String id) {
		// Setters only store the value; any null, empty or duplicate value is accepted.
		this.id = id;
	}
	
	/**
	 * Description:getId函数获取器描述
	 * @return id id
	 * @see CommonService#id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Description:setPhone函数设置器描述
	 * @param phone 酒店电话
	 * @see CommonService#phone
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * Description:getPhone函数获取器描述
	 * @return phone 酒店电话
	 * @see CommonService#phone
	 */
	public String getPhone() {
		return phone;
	}



	/**
	 * Description:setStar函数设置器描述
	 * @param star 酒店星级
	 * @see CommonService#star
	 */
	public void setStar(String star) {
		this.star = star;
	}

	/**
	 * Description:getStar函数获取器描述
	 * @return star 酒店星级
	 * @see CommonService#star
	 */
	public String getStar() {
		return star;
	}

	/**
	 * Description:setBusinessType函数设置器描述
	 * @param businessType 商品类型
	 * @see CommonService#businessType
	 */
	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}
	
	/**
	 * Description:getBusinessType函数获取器描述
	 * @return businessType 商品类型
	 * @see CommonService#businessType
	 */
	public String getBusinessType() {
		return businessType;
	}
	
	/**
	 * Description:setPlaceName函数设置器描述
	 * @param placeName 商品名称
	 * @see CommonService#placeName
	 */
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	/**
	 * Description:getPlaceName函数获取器描述
	 * @return placeName 商品名称
	 * @see CommonService#placeName
	 */
	public String getPlaceName() {
		return placeName;
	}

	/**
	 * Description:setIntro函数设置器描述
	 * @param intro 商品简介
	 * @see CommonService#intro
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * Description:getIntro函数获取器描述
	 * @return intro 商品简介
	 * @see CommonService#intro
	 */
	public String getIntro() {
		return intro;
	}

	/**
	 * Description:setCity函数设置器描述
	 * @param city 城市
	 * @see CommonService#city
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Description:getCity函数获取器描述
	 * @return city 城市
	 * @see CommonService#city
	 */
	public String getCity() {
		return city;
	}
	
	/**
	 * Description:setPicPath函数设置器描述
	 * @param picPath 图片地址
	 * @see CommonService#picPath
	 */
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	
	/**
	 * Description:getPicPath函数获取器描述
	 * @return picPath 图片地址
	 * @see CommonService#picPath
	 */
	public String getPicPath() {
		return picPath;
	}

	/**
	 * Description:setNormalPrice函数设置器描述
	 * @param normalPrice 工作日价格
	 * @see CommonService#normalPrice
	 */
	public void setNormalPrice(String normalPrice) {
		// Passing null here replaces the "0" default, and getNormalPrice then returns null.
		this.normalPrice = normalPrice;
	}
	
	/**
	 * Description:getNormalPrice函数获取器描述
	 * @return normalPrice 工作日价格
	 * @see CommonService#normalPrice
	 */
	public String getNormalPrice() {
		return normalPrice;
	}
	
	/**
	 * Description:setNormalPriceInfo函数设置器描述
	 * @param normalPriceInfo 工作日起价信息
	 * @see CommonService#normalPriceInfo
	 */
	public void setNormalPriceInfo(String normalPriceInfo) {
		this.normalPriceInfo = normalPriceInfo;
	}
	
	/**
	 * Description:getNormalPriceInfo函数获取器描述
	 * @return normalPriceInfo 工作日起价信息
	 * @see CommonService#normalPriceInfo
	 */
	public String getNormalPriceInfo() {
		return normalPriceInfo;
	}

	/**
	 * Description:setWeekendPrice函数设置器描述
	 * @param weekendPrice	周末价格
	 * @see CommonService#weekendPrice
	 */
	public void setWeekendPrice(String weekendPrice) {
		this.weekendPrice = weekendPrice;
	}
	
	/**
	 * Description:getWeekendPrice函数获取器描述
	 * @return weekendPrice 周末价格
	 * @see CommonService#weekendPrice
	 */
	public String getWeekendPrice() {
		return weekendPrice;
	}
	
	/**
	 * Description:setWeekendPriceInfo函数设置器描述
	 * @param weekendPriceInfo 周末起价信息
	 * @see CommonService#weekendPriceInfo
	 */
	public void setWeekendPriceInfo(String weekendPriceInfo) {
		this.weekendPriceInfo = weekendPriceInfo;
	}
	
	/**
	 * Description:getWeekendPriceInfo函数获取器描述
	 * @return weekendPriceInfo 周末起价信息
	 * @see CommonService#weekendPriceInfo
	 */
	public String getWeekendPriceInfo() {
		return weekendPriceInfo;
	}
	
	/**
	 * Description:setNowPrice函数设置器描述
	 * @param nowPrice 当前房/票价格
	 * @see CommonService#nowPrice
	 */
	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}

	/**
	 * Description:getNowPrice函数获取器描述
	 * @return nowPrice 当前房/票价格
	 * @see CommonService#nowPrice
	 */
	public String getNowPrice() {
		return nowPrice;
	}

	/**
	 * Description:setArea函数设置器描述
	 * @param area 区域
	 * @see CommonService#area
	 */
	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * Description:getArea函数获取器描述
	 * @return area 区域
	 * @see CommonService#area
	 */
	public String getArea() {
		return area;
	}

	/**
	 * Description:setAddress函数设置器描述
	 * @param address 地址
	 * @see CommonService#address
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Description:getAddress函数获取器描述
	 * @return address 地址
	 * @see CommonService#address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Description:setLongitude函数设置器描述
	 * @param longitude 经度
	 * @see CommonService#longitude
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Description:getLongitude函数获取器描述
	 * @return longitude 经度
	 * @see CommonService#longitude
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * Description:setLatitude函数设置器描述
	 * @param latitude 纬度
	 * @see CommonService#latitude
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Description:getLatitude函数获取器描述
	 * @return latitude 纬度
	 * @see CommonService#latitude
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * Description:setBusinessId函数设置器描述
	 * @param businessId 商品编号
	 * @see CommonService#businessId
	 */
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	/**
	 * Description:getBusinessId函数获取器描述
	 * @return businessId 商品编号
	 * @see CommonService#businessId
	 */
	public String getBusinessId() {
		return businessId;
	}

	/**
	 * Description:getMidImages函数获取器描述
	 * @return midImages 中图片列表
	 * @see CommonService#midImages
	 */
	public ArrayList<Image> getMidImages() {
		// Returns the stored list itself, so changes made by the caller show up in this object.
		return midImages;
	}

	/**
	 * Description:setMidImages函数设置器描述
	 * @param midImages 中图片列表
	 * @see CommonService#midImages
	 */
	public void setMidImages(ArrayList<Image> midImages) {
		// Keeps the caller's list reference, so later changes to that list also change this
		// object.
		this.midImages = midImages;
	}
	
}
