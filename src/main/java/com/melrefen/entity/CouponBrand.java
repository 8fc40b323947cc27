package com.melrefen.entity;

/**
 * 品牌，品牌列表返回的 JSON 数组的一项（没有代码读取它的字段）
 */
public class CouponBrand {
}
