/*
 * Holds one product's catalogue data as strings, plus a purchase count and a Bitmap field. Setters
 * and getters pass values through unchanged. Prices stay strings, so any arithmetic or parsing is
 * left to callers. clear() sets every string field to null and frees the bitmap's pixels, but
 * keeps the purchase count.
 */
package com.vallanor.impay.data;

import android.graphics.Bitmap;

import java.io.Serializable;

//商品信息(条形码，商品名，商品图片，商品类型，商品价格，商品描述，商品是否有库存，商品规格，商品单位，供应商编号)
public class ProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;


    private String mId = null;                 //商品ID
    private String mBarCode = null;            //商品条码
    private String mName = null;               //商品名称
    private String mImageUrl = null;           //商品图片
    private String mType = null;               //商品类型编号
    private String mParPrice = null;           //商品面值价格
    private String mSellPrice = null;          //商品售价
    private String mCostPrice = null;          //商品成本价
    private String mProductInfo = null;        //商品描述
    private String mIsInstock = null;          //商品是否有库存
    private String mSpec = null;               //商品规格
    private String mUnit = null;               //商品单位
    private String mProvider = null;           //供应商编号

    /**
     * clear() recycles this bitmap but keeps the reference, so after clear() it may point to a
     * recycled Bitmap; check isRecycled() before drawing it.
     */
    private Bitmap mBitmap = null;             //商品图片Bitmap
    /**
     * Starts at 0 and is not reset by clear().
     */
    private int mNumber = 0;                   //商品购买数量

    public void clear() {
        mId = null;
        mBarCode = null;
        mName = null;
        mImageUrl = null;
        mType = null;
        mParPrice = null;
        mSellPrice = null;
        mCostPrice = null;
        mProductInfo = null;
        mIsInstock = null;
        mSpec = null;
        mUnit = null;
        mProvider = null;
        // The isRecycled() check means calling clear() more than once does not recycle the same
        // bitmap again.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    public void setProductId(String id) {
        mId = id;
    }

    public String getProductid() {
        return mId;
    }

    public void setProductBarcode(String barcode) {
        mBarCode = barcode;
    }

    public String getProductBarcode() {
        return mBarCode;
    }

    public void setProductName(String name) {
        mName = name;
    }

    public String getProductName() {
        return mName;
    }

    public void setProductImage(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getProductImage() {
        return mImageUrl;
    }

    public void setProductType(String type) {
        mType = type;
    }

    public String getProductType() {
        return mType;
    }

    public void setProductParPrice(String parPrice) {
        mParPrice = parPrice;
    }

    public String getProductParPrice() {
        return mParPrice;
    }
    /**
     * Despite the parameter name, this stores the cost price, not the par price.
     */
    public void setProductCostPrice(String parPrice) {
        mCostPrice = parPrice;
    }

    public String getProductCostPrice() {
        return mCostPrice;
    }
    public void setProductSellPrice(String sellPrice) {
        mSellPrice = sellPrice;
    }

    public String getProductSellPrice() {
        return mSellPrice;
    }
    
    public void setProductInfo(String info) {
        mProductInfo = info;
    }

    public String getProductInfo() {
        return mProductInfo;
    }

    public void setIsInStock(String isInStock) {
        mIsInstock = isInStock;
    }

    public String getIsInStock() {
        return mIsInstock;
    }

    public void setProductSpec(String spec) {
        mSpec = spec;
    }

    public String getProductSpec() {
        return mSpec;
    }

    public void setProductUnit(String unit) {
        mUnit = unit;
    }

    public String getProductUnit() {
        return mUnit;
    }
    
    public void setProductProvider(String provider) {
        mProvider = provider;
    }

    public String getProductProvider() {
        return mProvider;
    }

    public void setProductBitmap(Bitmap bm, int nflag) {
    }

    /**
     * Stores the count without range checks, so zero or negative values are kept as given.
     */
    public void setProductPurchaseNum(int num) {
        mNumber = num;
    }

    public int getProductPurchaseNum() {
        return mNumber;
    }
}
