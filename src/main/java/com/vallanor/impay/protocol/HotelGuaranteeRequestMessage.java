package com.vallanor.impay.protocol;

import com.vallanor.impay.base.Constants;

/**
 * Asks whether a booking needs a guarantee for the given hotel, room plan, stay dates and room
 * count.
 */
public class HotelGuaranteeRequestMessage extends RequestMessage {

    /**
     * 酒店编码
     */
    String hotelCode = null;
    /**
     * 房间类型编码
     */
    String roomPlanCode = null;
    /**
     * 入住日期
     */
    String idate = null;
    /**
     * 离店日期
     */
    String odate = null;
    /**
     * 入住间数
     */
    String pnum = null;
    /**
     * 到店时间
     */
    String arrivalDate = null;
    /**
     * 最晚到店时间
     */
    String lastArrivalDate = null;

    /**
     * 得到请求消息字符串
     */
    @Override
    public String getRequsetString() {
        // Requset string of the message
        String queryStr = Constants.HOTEL_BASE_URL + "book/queryHotelGuarantee.jsp?";
        // Values are appended unencoded, and any field left unset is sent as the text "null".
        queryStr += "hotelCode=" + hotelCode;
        queryStr += "&roomPlanCode=" + roomPlanCode;
        // Both dates must be non-null and at least 10 characters long, and only the first 10 are
        // sent. Shorter values throw StringIndexOutOfBoundsException.
        queryStr += "&checkInDate=" + idate.substring(0, 10);
        queryStr += "&checkOutDate=" + odate.substring(0, 10);
        queryStr += "&roomAmount=" + pnum;
        // Unlike the stay dates, the arrival times are sent whole, without truncation.
        queryStr += "&arriveDate=" + arrivalDate;
        queryStr += "&lastArriveDate=" + lastArrivalDate;
        queryStr += "&source=" + "android_hotel_91_v1.3.1";

        return queryStr;
    }

    /**
     * Set the check-in date of the hotel
     *
     * @param idate The check-in date
     */
    public void setCheckInDate(String idate) {
        this.idate = idate;
    }

    /**
     * Set the check-out date of the hotel
     *
     * @param odate The check-out date
     */
    public void setCheckOutDate(String odate) {
        this.odate = odate;
    }

    /**
     * Set the arrival time at the hotel
     *
     * @param arrivalTime The arrival time
     */
    public void setArrivalTime(String arrivalTime) {
        this.arrivalDate = arrivalTime;
    }

    /**
     * Set the latest check-in time for the hotel
     *
     * @param lastArrivalTime The latest check-in time
     */
    public void setLastArrivalTime(String lastArrivalTime) {
        this.lastArrivalDate = lastArrivalTime;
    }

    /**
     * Set the hotel's code
     *
     * @param hotelCode The hotel's code
     */
    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    /**
     * 设置预订的间夜数
     *
     * @param pnum 间夜数
     */
    public void setPersonNumber(String pnum) {
        // This value is sent as roomAmount.
        this.pnum = pnum;
    }

    /**
     * Set the code of the room type to be reserved
     *
     * @param roomPlanCode The code of the room type to be reserved
     */
    public void setRoomPlanCode(String roomPlanCode) {
        this.roomPlanCode = roomPlanCode;
    }

}
