package com.melrefen.service;

import com.melrefen.entity.ChildCoupon;

import java.util.List;

/**
 * 
 * @ClassName: ChildCouponService
 * @Description: 获取子券信息
 *
 */
public interface ChildCouponService {

	/**
	 * 
	 * @Title: getChildCouponList
	 * @Description: 获取子券信息
	 * @param brand 品牌
	 * @param g_mapid 书单id
	 * @param apiKey 调用接口的授权码
	 * @return List<ChildCoupon> 无数据时返回null
	 */
	public List<ChildCoupon> getChildCouponList(String brand, String g_mapid, String apiKey);
}
