/*
 * Groups one Coupon, a list of further Coupons, a list of Merchants and a merchant count, all
 * stored as given with no checks. merchantsCount is a String set on its own and never derived from
 * merchants.size(), so the two can disagree.
 */
package com.melrefen.entity;

import java.io.Serializable;
import java.util.List;

public class CouponList implements Serializable {

    private Coupon coupon;
    private String merchantsCount;
    private List<Coupon> vCoupons;
    private List<Merchant> merchants;

    public Coupon getCoupon() {
        return coupon;
    }
    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }
    public String getMerchantsCount() {
        return merchantsCount;
    }
    public void setMerchantsCount(String merchantsCount) {
        this.merchantsCount = merchantsCount;
    }
    public List<Coupon> getvCoupons() {
        return vCoupons;
    }
    public void setvCoupons(List<Coupon> vCoupons) {
        this.vCoupons = vCoupons;
    }
    public List<Merchant> getMerchants() {
        return merchants;
    }
    public void setMerchants(List<Merchant> merchants) {
        this.merchants = merchants;
    }
}
