/*
 * Builds the GET URL for a hotel search from the values set through the setters. getRequsetString
 * joins HOTEL_BASE_URL, the search path and the query on every call, url-encoding each string
 * field through encode and writing each int as a decimal number. Every field must therefore be set
 * before the URL is built. Unset strings become empty parameters and unset ints are sent as 0.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.base.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 按城市、日期、星级、价格和关键字的酒店搜索请求消息
 */
public class HotelSearchRequestMessage extends RequestMessage {

    /** 城市经度 */
    String cityLongitude = null;

    /** 城市纬度 */
    String cityLatitude = null;

    /** 入住日期 */
    String checkInDate = null;

    /** 离店日期 */
    String checkOutDate = null;

    /** 城市名称 */
    String cityName = null;

    /** 酒店名称关键字 */
    String keyword = null;

    /** 商业街关键字 */
    String keyword_street = null;

    /** 星级，0为不限 */
    int star = 0;

    /** 最高、最低房价 */
    int highPrice = 0;
    /**
     * Both prices default to 0 and are sent unchanged; nothing checks that lowPrice is at most
     * highPrice.
     */
    int lowPrice = 0;

    /** 请求条目数量、页码 */
    int pageSize = 0;
    /**
     * Both default to 0 and go into the query unchanged.
     */
    int pageNum = 0;

    @Override
    public String getRequsetString() {
        // Latitude is sent as x and longitude as y. The street keyword goes out under the name
        // keywordStreet. For example, a keyword "a b&c" is written as "keyword=a+b%26c".
        return Constants.HOTEL_BASE_URL + "prod/hotel/searchHotels.jsp?cityName=" + encode(cityName) + "&checkInDate=" + encode(checkInDate)
                + "&checkOutDate=" + encode(checkOutDate) + "&star=" + star + "&lowPrice=" + lowPrice + "&highPrice=" + highPrice
                + "&keyword=" + encode(keyword) + "&keywordStreet=" + encode(keyword_street) + "&x=" + encode(cityLatitude) + "&y=" + encode(cityLongitude)
                + "&pageSize=" + pageSize + "&pageNum=" + pageNum;
    }

    /**
     * A null value becomes an empty string, so the parameter still appears, e.g. "&keyword=&".
     * Every Java platform supports UTF-8, so the fallback that returns the raw text does not run
     * in practice.
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public void setCityLongitude(String cityLongitude) {
        this.cityLongitude = cityLongitude;
    }

    public void setCityLatitude(String cityLatitude) {
        this.cityLatitude = cityLatitude;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    public void setCheckOutDate(String checkOutDate) {
        this.checkOutDate = checkOutDate;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword_street() {
        return keyword_street;
    }

    public void setKeyword_street(String keyword_street) {
        this.keyword_street = keyword_street;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setHighPrice(int highPrice) {
        this.highPrice = highPrice;
    }

    public void setLowPrice(int lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
