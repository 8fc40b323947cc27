package com.vallanor.impay.protocol;

import com.vallanor.impay.hotel.Hotel;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * The class is to simulate the GetRoomResponseMessage from Server.
 * <p/>
 * 获取酒店房间的响应消息协议类
 */
public class GetRoomResponseMessage extends ResponseMessage {
    /**
     * 酒店类
     */
    Hotel hotel = new Hotel();

    /**
     * The body is not read, so parsing leaves the hotel exactly as constructed.
     */
    @Override
    protected void parseBody(JSONObject obj) throws ParseException {

    }

    /**
     * Return an Hotel object which represents the hotel detail info
     *
     * @return Hotel
     */
    public Hotel getHotel() {
        return hotel;
    }

    @Override
    public String toString() {

        return "";
    }

}
