package com.melrefen.service;

import com.melrefen.entity.CouponBrand;

import java.util.List;

/**
 * 
 * @ClassName: CouponBrandService
 * @Description: 获取指定城市的品牌列表。数据接口参数为城市编号。
 *
 */
public interface CouponBrandService {

	/**
	 * 
	 * @Title: getCouponBrandService
	 * @Description: 获取指定城市的品牌列表
	 * @param cityNo 城市编号
	 * @param apiKey 调用接口的授权码
	 * @return List<CouponBrand> 无数据时返回null
	 */
	public List<CouponBrand> getCouponBrandService(String cityNo, String apiKey);
}
