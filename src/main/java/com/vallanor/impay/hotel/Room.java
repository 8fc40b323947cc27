/*
 * Serializable record of one bookable room type and rate plan. It holds identifiers, a display
 * name and description, prices kept as strings, an availability flag, a pay type and a list of
 * RateListBean entries for added services. All accessors are plain reads and writes with no
 * checks, so a null value stays null.
 */
package com.vallanor.impay.hotel;

import java.io.Serializable;
import java.util.ArrayList;

/**房型信息。
 */
public class Room implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 首日价格 */
    private String FirstDayPrice;
    
    /** 平均价格 */
    private String AveragePrice;
    
    /** 总价格 */
    private String TotalPrice;
    
    /** 是否可以预定 */
    private boolean IsAvailable;
    
    /** 房间房型描述 */
    private String Description;
    
    /** 票面价格 */
    private String OriginalPrice;
    
    /** 支付方式 */
    private String payType;
    
    /** 服务列表 */
    private ArrayList<RateListBean> AdditionInfoList;
    
    /** 房型id */
    private String RoomTypeId;
    
    /** 房价计划id */
    private String RatePlanId;
    
    /**房型名称 */
    private String RoomTypeName;
    
    public String getRatePlanId() {
		return RatePlanId;
	}
	public void setRatePlanId(String ratePlanId) {
		RatePlanId = ratePlanId;
	}

    
    
	public String getRoomTypeId() {
		return RoomTypeId;
	}
	public void setRoomTypeId(String roomTypeId) {
		RoomTypeId = roomTypeId;
	}

	public String getRoomTypeName() {
		return RoomTypeName;
	}
	public void setRoomTypeName(String roomTypeName) {
		RoomTypeName = roomTypeName;
	}


	public String getFirstDayPrice() {
		return FirstDayPrice;
	}
	public void setFirstDayPrice(String firstDayPrice) {
		   FirstDayPrice = firstDayPrice;
	}
	
	public String getAveragePrice() {
		return AveragePrice;
	}
	public void setAveragePrice(String averagePrice) {
		AveragePrice = averagePrice;
	}
	
	public String getTotalPrice() {
		return TotalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		TotalPrice = totalPrice;
	}
	/**
	 * The flag is false until setIsAvailable is called, as for any boolean field.
	 */
	public boolean getIsAvailable() {
		return IsAvailable;
	}
	public void setIsAvailable(boolean isAvailable) {
		IsAvailable = isAvailable;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	
	public String getOriginalPrice() {
		return OriginalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		OriginalPrice = originalPrice;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}

	/**
	 * The service list is exposed under RateListBean names but stored in AdditionInfoList. The
	 * getter returns the stored list itself, so changes made through it change this room.
	 */
	public ArrayList<RateListBean> getRateListBean() {
		return AdditionInfoList;
	}
	/**
	 * Stores the given list reference as is; null is accepted.
	 */
	public void setRateListBean(ArrayList<RateListBean> rateList) {
		AdditionInfoList=rateList;
	}


}
