package com.melrefen.entity;

/**
 * 子券，getChildCouponService 返回的 JSON 数组的一项（没有代码读取它的字段）
 */
public class ChildCoupon {
}
