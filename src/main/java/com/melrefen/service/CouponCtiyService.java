package com.melrefen.service;

import com.melrefen.entity.CouponCtiy;

import java.util.List;

/**
 * 
 * @ClassName: service.CouponCtiyService
 * @Description: 获取城市信息
 *
 */
public interface CouponCtiyService {

	/**
	 * 
	 * @Title: getCouponCtiyService
	 * @Description: 获取城市信息
	 * @param apiKey 参数为调用接口的客户编号和授权码，该参数为必填项
	 * @return List<CouponCtiy> 无数据时返回null
	 */
	public List<CouponCtiy> getCouponCtiyService(String apiKey);
}
