package com.vallanor.impay.protocol;

import com.vallanor.impay.base.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The class is to simulate the HotelOrderRequestMessage to Server.
 * <p/>
 * 酒店预订的请求消息协议类。
 */
public class HotelOrderRequestMessage extends RequestMessage {

    /**
     * 入住日期
     */
    String checkinDate = null;
    /**
     * 离店日期
     */
    String checkoutDate = null;
    /**
     * 到店时间
     */
    String adate = null;
    /**
     * 总金额
     */
    String totalMoney = null;
    /**
     * 酒店代码
     */
    String hotelCode = null;
    /**
     * 房间类型代码
     */
    String roomCode = null;
    /**
     * 房间的价格代码
     */
    String roomPlanCode = null;
    /**
     * 间夜数
     */
    String pnum = null;
    /**
     * 入住人
     */
    String pname = null;
    /**
     * 联系人
     */
    String contactName = null;
    /**
     * 联系人手机号码
     */
    String contactPhoneNum = null;
    /**
     * 支付方式
     */
    String payType = null;
    /**
     * 是否需要担保
     */
    boolean isNeedGuarantee = false;
    /*
     * 以下为信用卡信息
     */

    /**
     * 持卡人
     */
    String cardName = null;
    /**
     * 信用卡号
     */
    String cardNum = null;
    /**
     * 信用卡有效期
     */
    String expireDate = null;
    /**
     * 持卡人证件号码
     */
    String idNum = null;
    /**
     * 证件类型
     */
    String idType = null;

    /**
     * 得到请求消息字符串
     */
    @Override
    public String getRequsetString() {
        // Requset string of the message
        String queryStr = Constants.HOTEL_BASE_URL + "book/bookHotel.jsp?";
        // Hotel code, room code and amount are appended as given. Unlike the encode(...) values,
        // they must already be URL-safe.
        queryStr += "isFirst=1";
        queryStr += "&totalMoney=" + totalMoney;
        queryStr += "&source=" + "android_hotel_91_v1.3.1";
        queryStr += "&hcode=" + hotelCode;
        queryStr += "&rcode=" + roomCode;

        // The date must be at least 10 characters, e.g. "yyyy-MM-ddTHH:mm" is cut to "yyyy-MM-dd".
        // A null or shorter value throws.
        queryStr += "&idate=" + checkinDate.substring(0, 10);
        queryStr += "&odate=" + checkoutDate.substring(0, 10);
        // encode passes null through, and string concatenation then writes the literal text "null"
        // into the query.
        queryStr += "&adate=" + encode(adate);
        queryStr += "&pnum=" + encode(pnum);
        queryStr += "&pname=" + encode(pname);
        queryStr += "&contact.name=" + encode(contactName);
        queryStr += "&contact.phone=" + encode(contactPhoneNum);
        // The same number is sent as both phone and mobile.
        queryStr += "&contact.mobile=" + encode(contactPhoneNum);
        queryStr += "&roomPlanCode=" + encode(roomPlanCode);
        queryStr += "&payType=" + encode(payType);
        queryStr += "&invoice.needtype=N";

        // Card fields are sent only when a guarantee is needed. Otherwise the card setters have no
        // effect on the request.
        if (isNeedGuarantee) {
            queryStr += "&credit.name=" + encode(cardName);
            queryStr += "&credit.cardNum=" + encode(cardNum);
            queryStr += "&credit.expireDate=" + encode(expireDate);
            queryStr += "&credit.idNum=" + encode(idNum);
            queryStr += "&credit.idType=" + encode(idType);
            queryStr += "&credit.cvv2=" + 888;
        }

        return queryStr;
    }

    /**
     * Form-encodes in UTF-8, so "a b&c" becomes "a+b%26c". The catch cannot fire in practice
     * because every JVM supports UTF-8. If it did, the raw value would be returned.
     */
    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * 设置是否需要担保
     *
     * @param isNeedGuarantee
     */
    public void setIsNeedGuarantee(boolean isNeedGuarantee) {
        this.isNeedGuarantee = isNeedGuarantee;
    }

    /**
     * 设置信用卡信息：持卡人
     *
     * @param name
     */
    public void setCardName(String name) {
        this.cardName = name;
    }

    /**
     * 设置信用卡信息：卡号
     *
     * @param cardNum
     */
    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    /**
     * 设置信用卡信息：卡有效期
     *
     * @param expireDate
     */
    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * 设置信用卡信息：身份证号
     *
     * @param idNum
     */
    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    /**
     * 设置信用卡信息：身份类型
     *
     * @param idType
     */
    public void setIdType(String idType) {
        this.idType = idType;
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

    /**
     * Set the arrival time at the hotel
     *
     * @param adate The arrival time
     */
    public void setArrivalTime(String adate) {
        this.adate = adate;
    }

    /**
     * Set the total amount of requests
     *
     * @param totalMoney Total request amount
     */
    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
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
     * Set the code of the room type to be reserved
     *
     * @param roomCode The code of the room type to be reserved
     */
    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    /**
     * 设置预订的间夜数
     *
     * @param pnum
     */
    public void setPersonNumber(String pnum) {
        // Stored as pnum and sent under that name.
        this.pnum = pnum;
    }

    /**
     * 设置房间住客姓名
     *
     * @param pname
     */
    public void setPersonName(String pname) {
        this.pname = pname;
    }

    /**
     * Set the contact of the beneficiary
     *
     * @param contactName The contact of the beneficiary
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Mobile telephone number for setting up contacts
     *
     * @param contactPhoneNum Mobile telephone number
     */
    public void setContactPhoneNum(String contactPhoneNum) {
        this.contactPhoneNum = contactPhoneNum;
    }

    /**
     * Set the code of the real price
     *
     * @param roomPlanCode The code of the real price
     */
    public void setRoomPlanCode(String roomPlanCode) {
        this.roomPlanCode = roomPlanCode;
    }

    /**
     * Set payment method
     *
     * @param payType Payment method
     */
    public void setPayType(String payType) {
        this.payType = payType;
    }

}
