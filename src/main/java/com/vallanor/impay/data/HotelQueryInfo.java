/*
 * Collects the inputs of a hotel search: city name and coordinates, check-in and check-out dates,
 * keywords, a star level and a price range. Accessors store and return values unchanged. The int
 * fields start at 0 and the String fields start at null when never set.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/*最终菜单酒店查询需要的信息*/
public class HotelQueryInfo implements Serializable {
    /**
     * Fixed at 1 so serialized queries stay readable while members change.
     */
    private static final long serialVersionUID = 1L;
    private String cityName;//城市名称
    private String cityLatitude;//城市纬度
    private String cityLongitude;//城市经度
    private String checkInDate;//入住时间
    private String checkOutDate;//退房时间
    private String keyword;//关键字
    /**
     * 0 is also the default, so a reader cannot tell an explicit 0 from a star level never set.
     */
    private int star;
    /**
     * No check keeps lowPrice at or below highPrice; for example, 500 and 200 are both stored as
     * given.
     */
    private int lowPrice;
    private int highPrice;
    /**
     * Kept apart from keyword; setting one does not change the other.
     */
    private String keyword_street;

    public int getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(int lowPrice) {
        this.lowPrice = lowPrice;
    }

    public int getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(int highPrice) {
        this.highPrice = highPrice;
    }



    public String getKeyword_street() {
        return keyword_street;
    }

    public void setKeyword_street(String keyword_street) {
        this.keyword_street = keyword_street;
    }

    /**
     * The Lon and Lat accessors read and write cityLongitude and cityLatitude, and coordinates
     * stay as unparsed text.
     */
    public void setCityLon(String cityLongitude) {
        this.cityLongitude = cityLongitude;
    }

    public String getCityLon() {
        return cityLongitude;
    }

    public void setCityLat(String cityLatitude) {
        this.cityLatitude = cityLatitude;
    }

    public String getCityLat() {
        return cityLatitude;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityname) {
        this.cityName = cityname;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    /**
     * Dates are stored as given; nothing here checks their format or that check-out follows
     * check-in.
     */
    public void setCheckInDate(String checkindate) {
        this.checkInDate = checkindate;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    public void setCheckOutDate(String checkoutdate) {
        this.checkOutDate = checkoutdate;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
