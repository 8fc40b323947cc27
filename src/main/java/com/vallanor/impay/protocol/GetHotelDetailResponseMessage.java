/*
 * Parses a hotel-detail server response into one Hotel object, which getHotelDetail returns. There
 * are two parsers. parseBodyString reads raw text with org.json under resultBean.DATA, turns
 * integer counts and prices into strings, and swallows any exception. parseBody reads an
 * already-parsed json-simple object's DATA, expects every value as a string, and lets runtime
 * errors escape. Both parsers build the picture URL list and a list of Room objects, each with
 * RateListBean entries taken from AdditionInfoList. Both write into the same Hotel, so a later
 * parse overwrites fields that an earlier one set.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.hotel.Hotel;
import com.vallanor.impay.hotel.RateListBean;
import com.vallanor.impay.hotel.Room;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * The class is to simulate the GetHotelDetailResponseMessage from Server.
 * <p/>
 * 获取酒店详情的响应消息协议类
 */
public class GetHotelDetailResponseMessage extends ResponseMessage {

    /**
     * The one Hotel that both parse methods fill and getHotelDetail hands out; it is never
     * reassigned, and fields absent from a response keep whatever value they already had.
     */
    Hotel hotel = new Hotel();

    /**
     * Expects text shaped as {"resultBean":{"DATA":{...}}}; getJSONObject and getJSONArray throw
     * when a key is absent, and that failure lands in the catch below, leaving only the fields set
     * before the failing step.
     */
    public void parseBodyString(String body) {

        try {
            JSONObject obj = new JSONObject(body);
            JSONObject resultBean = obj.getJSONObject("resultBean");
            JSONObject outer = resultBean.getJSONObject("DATA");

            if (outer != null) {
                JSONArray hotelArray = outer.getJSONArray("PicUrls");

                ArrayList<String> picUrl = new ArrayList<String>();
                if (hotelArray != null) {
                    for (int i = 0; i < hotelArray.length(); i++) {
                        // Each PicUrls entry must be a JSON string; any other type makes the cast
                        // throw, ending the parse before any later field is set.
                        picUrl.add((String) hotelArray.get(i));
                    }
                    hotel.setPicUrls(picUrl);
                }
                hotel.setGeneralAmenities(outer.getString("GeneralAmenities"));
                hotel.setPhone(outer.getString("Phone"));
                hotel.setHotelId(outer.getString("HotelId"));
                // getInt followed by concatenation with "" stores the count as text, so 12 becomes
                // "12"; a non-numeric value makes getInt throw.
                hotel.setGoodCommentCount(outer.getInt("GoodCommentCount")
                        + "");
                hotel.setCityName(outer.getString("CityName"));
                hotel.setBadCommentCount(outer.getInt("BadCommentCount") + "");

                hotel.setAreaName(outer.getString("AreaName"));
                hotel.setHotelName(outer.getString("HotelName"));
                hotel.setAddress(outer.getString("Address"));
                hotel.setFeatureInfo(outer.getString("FeatureInfo"));

                // Rooms go into a fresh list that is attached only after every room has parsed, so
                // a failure partway leaves the hotel's rooms untouched.
                JSONArray roomJson = outer.getJSONArray("Rooms");
                if (roomJson != null) {
                    ArrayList<Room> rooms = new ArrayList<Room>();

                    for (int i = 0; i < roomJson.length(); i++) {
                        JSONObject picJson = roomJson.getJSONObject(i);
                        Room room = new Room();

                        room.setRoomTypeId(picJson.getString("RoomTypeId"));
                        room.setRoomTypeName(picJson.getString("RoomTypeName"));
                        room.setFirstDayPrice(picJson.getInt("FirstDayPrice")
                                + "");
                        room.setAveragePrice(picJson.getInt("AveragePrice") + "");
                        room.setTotalPrice(picJson.getInt("TotalPrice") + "");
                        room.setDescription(picJson.getString("Description"));
                        room.setRatePlanId(picJson.getString("RatePlanId"));

                        room.setIsAvailable(picJson.getBoolean("IsAvailable"));
                        room.setOriginalPrice(picJson.getString("OriginalPrice")
                                + "");

                        ArrayList<RateListBean> rateListBeans = new ArrayList<RateListBean>();
                        // Unlike PicUrls and Rooms, this array has no null check; a room without
                        // AdditionInfoList throws, and no rooms are attached.
                        JSONArray InfoList = picJson
                                .getJSONArray("AdditionInfoList");
                        for (int j = 0; j < InfoList.length(); j++) {
                            RateListBean rateListBean = new RateListBean();

                            JSONObject InfoJson = InfoList.getJSONObject(j);
                            rateListBean.setKey(InfoJson.getString("Key"));
                            rateListBean.setDesp(InfoJson.getString("Desp"));
                            rateListBean.setContent(InfoJson.getString(
                                    "Content"));
                            rateListBeans.add(rateListBean);
                        }
                        room.setRateListBean(rateListBeans);
                        rooms.add(room);
                    }
                    hotel.setRooms(rooms);
                }
            }
        } catch (Exception e) {
            // The exception is only printed, so the caller gets no error and may be holding a
            // partly filled hotel.
            e.printStackTrace();
        }
    }

    @Override
    protected void parseBody(org.json.simple.JSONObject obj) throws ParseException {
        // Reads DATA directly from the given object, with no resultBean wrapper; if DATA is
        // missing, jsonObject is null and the next line throws NullPointerException.
        org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) obj
                .get("DATA");
        // The key here is hotelId with a lower-case h, while parseBodyString reads HotelId.
        hotel.setHotelId((String) jsonObject.get("hotelId"));

        // A field guarded by containsKey keeps its earlier value when its key is absent; the
        // unguarded assignments from GoodCommentCount on set their field to null instead.
        if (jsonObject.containsKey("PicUrl")) {
            hotel.setPicUrl((String) jsonObject.get("PicUrl"));
        }
        if (jsonObject.containsKey("HotelName")) {
            hotel.setHotelName((String) jsonObject.get("HotelName"));
        }

        if (jsonObject.containsKey("StarCode")) {
            hotel.setStarCode((String) jsonObject.get("StarCode"));
        }
        if (jsonObject.containsKey("Distance")) {
            hotel.setDistance((String) jsonObject.get("Distance"));
        }
        if (jsonObject.containsKey("Address")) {
            hotel.setAddress((String) jsonObject.get("Address"));
        }
        if (jsonObject.containsKey("Latitude")) {
            hotel.setLatitude((String) jsonObject.get("Latitude"));
        }
        if (jsonObject.containsKey("Longitude")) {
            hotel.setLongitude((String) jsonObject.get("Longitude"));
        }
        if (jsonObject.containsKey("TotalCommentCount")) {
            hotel.setTotalCommentCount((String) jsonObject
                    .get("TotalCommentCount"));
        }
        if (jsonObject.containsKey("LowestPrice")) {
            hotel.setLowestPrice((String) jsonObject.get("LowestPrice"));
        }
        if (jsonObject.containsKey("DistrictName")) {
            hotel.setDistrictName((String) jsonObject.get("DistrictName"));
        }
        if (jsonObject.containsKey("LowestPrice")) {
            hotel.setLowestPrice((String) jsonObject.get("LowestPrice"));
        }
        if (jsonObject.containsKey("Rating")) {
            hotel.setRating((String) jsonObject.get("Rating"));
        }
        // Each cast assumes a JSON string; json-simple yields Long, Double or Boolean for bare
        // numbers and booleans, and the resulting ClassCastException escapes this method.
        hotel.setGoodCommentCount((String) jsonObject.get("GoodCommentCount"));
        hotel.setBadCommentCount((String) jsonObject.get("BadCommentCount"));
        hotel.setPhone((String) jsonObject.get("Phone"));
        hotel.setFeatureInfo((String) jsonObject.get("FeatureInfo"));
        hotel.setGeneralAmenities((String) jsonObject.get("GeneralAmenities"));
        hotel.setBookingRuleDesc((String) jsonObject.get("BookingRuleDesc"));
        hotel.setTrafficAndAroundInformations((String) jsonObject
                .get("TrafficAndAroundInformations"));
        hotel.setHelpfulTips((String) jsonObject.get("HelpfulTips"));
        hotel.setExtendDespField((String) jsonObject.get("ExtendDespField"));
        hotel.setExtendByteField((String) jsonObject.get("ExtendByteField"));

        // Each picUrls element is an object whose path entry is taken as the URL; a missing
        // picUrls array makes size() throw NullPointerException.
        org.json.simple.JSONArray picArray = (org.json.simple.JSONArray) jsonObject
                .get("picUrls");

        ArrayList<String> midImages = new ArrayList<String>();
        for (int i = 0; i < picArray.size(); i++) {
            midImages.add((String) ((org.json.simple.JSONObject) picArray
                    .get(i)).get("path"));
        }
        hotel.setPicUrls(midImages);//设置图片
        org.json.simple.JSONArray roomJson = (org.json.simple.JSONArray) jsonObject
                .get("Rooms");
        ArrayList<Room> rooms = new ArrayList<Room>();

        // Rooms and each room's AdditionInfoList are read without null checks, so both must be
        // present; RatePlanId and IsAvailable are set only by parseBodyString.
        for (int i = 0; i < roomJson.size(); i++) {
            org.json.simple.JSONObject picJson = (org.json.simple.JSONObject) roomJson
                    .get(i);
            Room room = new Room();

            room.setRoomTypeId((String) picJson.get("RoomTypeId"));
            room.setRoomTypeName((String) picJson.get("RoomTypeName"));
            room.setFirstDayPrice((String) picJson.get("FirstDayPrice"));
            room.setAveragePrice((String) picJson.get("AveragePrice"));
            room.setTotalPrice((String) picJson.get("TotalPrice"));
            room.setDescription((String) picJson.get("Description"));
            room.setOriginalPrice((String) picJson.get("OriginalPrice"));

            ArrayList<RateListBean> rateListBeans = new ArrayList<RateListBean>();
            org.json.simple.JSONArray InfoList = (org.json.simple.JSONArray) picJson
                    .get("AdditionInfoList");
            for (int j = 0; j < InfoList.size(); j++) {
                RateListBean rateListBean = new RateListBean();

                org.json.simple.JSONObject InfoJson = (org.json.simple.JSONObject) InfoList
                        .get(j);

                rateListBean.setKey((String) InfoJson.get("Key"));
                rateListBean.setDesp((String) InfoJson.get("Desp"));
                rateListBean.setContent((String) InfoJson.get("Content"));
                rateListBeans.add(rateListBean);

            }
            room.setRateListBean(rateListBeans);
            rooms.add(room);
        }
        hotel.setRooms(rooms);
    }

    /**
     * Return an Hotel object which represents the hotel detail info
     *
     * @return Hotel
     */
    public Hotel getHotelDetail() {
        // Returns the field itself, so a later parse on this message changes the Hotel an earlier
        // caller already holds.
        return hotel;
    }

    @Override
    public String toString() {
        // Returns an empty string for every message, so printing it shows none of the parsed
        // hotel.
        return "";
    }

}
