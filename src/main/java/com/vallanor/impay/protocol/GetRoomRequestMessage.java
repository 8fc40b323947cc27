package com.vallanor.impay.protocol;

import com.vallanor.impay.base.Constants;

/**
 * The class is to simulate the GetRoomRequestMessage from Client.
 * <p/>
 * 获取酒店房间的请求消息协议类
 */
public class GetRoomRequestMessage extends RequestMessage {

    /**
     * 城市编码
     */
    String cityCode = null;

    /**
     * 酒店Id
     */
    String hotelCode = null;

    /**
     * 入住日期
     */
    String checkinDate = null;

    /**
     * 离店日期
     */
    String checkoutDate = null;

    @Override
    public String getRequsetString() {
        // Values are appended as given, so the caller must supply them already URL-encoded. Any
        // field left unset is sent as the text "null".
        String queryStr = Constants.HOTEL_BASE_URL + "prod/hotel/searchRoom.jsp?";
        queryStr += "city=" + cityCode;
        queryStr += "&citySource=hbe";
        queryStr += "&hotelCode=" + hotelCode;
        // Both dates must be non-null and at least 10 characters long, and only the first 10 are
        // sent. A null date throws NullPointerException and a shorter one throws
        // StringIndexOutOfBoundsException.
        queryStr += "&idate=" + checkinDate.substring(0, 10);
        queryStr += "&odate=" + checkoutDate.substring(0, 10);
        queryStr += "&source=" + "android_hotel_91_v1.3.1";
        return queryStr;
    }

    /**
     * Set the value of cityCode
     *
     * @param cityCode The cityCode
     */
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    /**
     * Set the value of hotelCode
     *
     * @param hotelCode The hotelCode
     */
    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    /**
     * Set the check-in date of the hotel
     *
     * @param idate The check-in date
     */
    public void setCheckInDate(String idate) {
        this.checkinDate = idate;
    }

    /**
     * Set the check-out date of the hotel
     *
     * @param odate The check-out date
     */
    public void setCheckOutDate(String odate) {
        this.checkoutDate = odate;
    }

}
