package com.melrefen.service;

import com.melrefen.entity.Coupon;
import com.melrefen.entity.CouponList;

import java.util.List;

/**
 * 
 * @ClassName: service.CouponListService
 * @Description: 获取全部或根据品牌等信息检索返回的券列表。
 *
 */
public interface CouponListService {

	/**
	 * 
	 * @Title: getCouponList
	 * @Description: 获取全部券信息或根据品牌等信息检索返回的券列表。
	 * @param cityno 城市编号
	 * @param keyword 关键字, 品牌，券ID等参数列表检索，以GBK进行url编码后发送
	 * @param order 排序规则，可按照最新（prqz），热门（hotqz）和距离最近（juli）进行排序
	 * @param page 页码，检索请求页数
	 * @param pagesize 每页显示数量
	 * @param center 中心点地址，与x、y坐标二选一，以GBK进行url编码后发送
	 * @param x 坐标x
	 * @param y 坐标y
	 * @param apiKey 参数为调用接口的客户编号和授权码，该参数为必填项
	 * @return List<CouponList> 无数据时返回null
	 */
	public List<CouponList> getCouponList(String cityno, String keyword, String order, String page, String pagesize,
			String center, String x, String y, String apiKey);

	/**
	 * @return pageEnd 为1时表示没有券信息返回
	 */
	public int getPageEnd();

	/**
	 * 
	 * @Title: coupons
	 * @Description: 将券信息的JSON字符串解析为券列表
	 * @param vCoupons 券信息
	 * @return List<Coupon> 券列表
	 */
	public List<Coupon> coupons(String vCoupons);
}
