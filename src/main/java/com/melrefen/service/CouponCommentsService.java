package com.melrefen.service;

import com.melrefen.entity.CouponComments;

import java.util.List;

/**
 * 
 * @ClassName: service.CouponCommentsService
 * @Description: 获取券评论数据
 *
 */
public interface CouponCommentsService {

	/**
	 * 
	 * @Title: getCouponCommentsList
	 * @Description: 获取券评论数据
	 * @param id 券ID
	 * @param apiKey 参数为调用接口的客户编号和授权码，该参数为必填项
	 * @return List<CouponComments> 无数据时返回null
	 */
	public List<CouponComments> getCouponCommentsList(String id, String apiKey);
}
