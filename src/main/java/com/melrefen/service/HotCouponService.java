package com.melrefen.service;

import com.melrefen.entity.HotCoupon;

import java.util.List;

/**
 * 
 * @ClassName: HotCouponService
 * @Description: 获取热销券信息
 *
 */
public interface HotCouponService {

	/**
	 * 
	 * @Title: getHotCouponList
	 * @Description: 获取热销券信息
	 * @param id 券ID
	 * @param apiKey 调用接口的授权码
	 * @param keyName 关键字名称
	 * @return List<HotCoupon> 无数据时返回null
	 */
	public List<HotCoupon> getHotCouponList(String id, String apiKey, String keyName);
}
