package com.melrefen.service;

import com.melrefen.entity.CouponDetails;

import java.util.List;

/**
 * 
 * @ClassName: CouponDetailsService
 * @Description: 获取券的详细信息
 *
 */
public interface CouponDetailsService {

	/**
	 * 
	 * @Title: getCouponDetailsList
	 * @Description: 获取券的详细信息
	 * @param id 券ID
	 * @param apiKey 参数为调用接口的客户编号和授权码，该参数为必填项
	 * @return List<CouponDetails> 无数据时返回null
	 */
	public List<CouponDetails> getCouponDetailsList(String id, String apiKey);
}
