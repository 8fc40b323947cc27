package com.vallanor.impay.protocol;

import com.vallanor.impay.base.Constants;

/**
 * The class is to emulate the hotel information request message.
 * <p/>
 * 基于GPS地理位置的酒店搜索请求消息协议类
 */
public class HotelSearchByLocationRequestMessage extends RequestMessage {

    /**
     * 城市编码
     */
    String cityCode = null;

    /**
     * 入住日期(时间戳)
     */
    String checkinDate = null;

    /**
     * 离店时期(时间戳)
     */
    String checkoutDate = null;

    /**
     * 请求条目数量
     */
    int pageSize = 0;

    /**
     * 请求页码
     */
    int pageNum = 0;

    /**
     * 排序字段：【同城市】
     */
    String sortField = null;

    /**
     * 排序类型：【同城市】
     */
    String sortType = null;

    /**
     * 目标纬度
     */
    String gpsX = null;

    /**
     * 目标经度
     */
    String gpsY = null;

    /**
     * 过滤地标类型【同城市】
     */
    String filterAreaType = null;

    /**
     * 过滤地标编码【同城市】
     */
    String filterAreaCode = null;

    /**
     * 过滤价格【同城市】
     */
    String filterPrice = null;

    /**
     * 过滤星级【同城市】
     */
    String filterStar = null;
    /**
     * 目标地距离范围--(distance)：【千米，须大于零】
     */
    String distance = null;
    /**
     * 目标地名称--限近点（最短路径搜索时，非POI点时，须截取地理位置名称前半部分）
     */
    String qword = null;

    /**
     * Only non-null optional fields are appended. Every parameter starts with "&", including the
     * first one. Example: pageSize 20 and pageNum 1 give
     * "...searchAllHotels.jsp?&pageSize=20&pageNum=1".
     */
    @Override
    public String getRequsetString() {
        // Requset string of the message
        String queryStr = Constants.HOTEL_BASE_URL + "prod/hotel/searchAllHotels.jsp?";

        // A pageSize of 0, which is the default, leaves the parameter out entirely.
        if (pageSize > 0) {
            queryStr += "&pageSize=" + Integer.toString(pageSize);
        }

        // pageNum is always sent and defaults to 0.
        queryStr += "&pageNum=" + Integer.toString(pageNum);

        if (sortField != null) {
            queryStr += "&sortField=" + sortField;
        }

        if (sortType != null) {
            queryStr += "&sortType=" + sortType;
        }
        // gpsX is sent as x and gpsY as y, both unencoded.
        if (gpsX != null) {
            queryStr += "&x=" + gpsX;
        }
        if (gpsY != null) {
            queryStr += "&y=" + gpsY;
        }
        if (filterAreaType != null) {
            queryStr += "&filterAreaType=" + filterAreaType;
        }
        if (filterAreaCode != null) {
            queryStr += "&filterAreaCode=" + filterAreaCode;
        }
        if (filterPrice != null) {
            queryStr += "&filterPrice=" + filterPrice;
        }
        if (filterStar != null) {
            queryStr += "&filterStar=" + filterStar;
        }
        // qword is appended unencoded, so the caller must supply it already URL-encoded.
        if (qword != null) {
            queryStr += "&qword=" + qword;
        }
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
     * 设置酒店的入住日期
     *
     * @param idate 入住日期(时间戳)
     */
    public void setCheckInDate(String idate) {
        this.checkinDate = idate;
    }

    /**
     * Set the check-out date of the hotel
     *
     * @param odate Leave the date (timestamp)
     */
    public void setCheckOutDate(String odate) {
        this.checkoutDate = odate;
    }

    /**
     * 设置请求条目数量
     *
     * @param pageSize 请求条目数量
     */
    public void setPageSize(int pageSize) {
        // Negative sizes are ignored and the previous value is kept. A size of 0 is accepted and
        // means pageSize is omitted from the query.
        if (pageSize >= 0) {
            this.pageSize = pageSize;
        }
    }

    /**
     * 设置请求页码
     *
     * @param pageNum 请求页码
     */
    public void setPageNum(int pageNum) {
        // Negative page numbers are ignored and the previous value is kept.
        if (pageNum >= 0) {
            this.pageNum = pageNum;
        }
    }

    /**
     * 设置排序字段
     *
     * @param sortField 排序字段
     */
    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    /**
     * 设置设置排序类型
     *
     * @param sortType 排序类型
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    /**
     * 设置目标纬度
     *
     * @param x 目标纬度
     */
    public void setGPSX(String x) {
        this.gpsX = x;
    }

    /**
     * 设置目标经度
     *
     * @param y 目标经度
     */
    public void setGPSY(String y) {
        this.gpsY = y;
    }

    /**
     * 设置过滤地标类型
     *
     * @param filterAreaType 过滤地标类型
     */
    public void setFilterAreaType(String filterAreaType) {
        this.filterAreaType = filterAreaType;
    }

    /**
     * 设置过滤地标编码
     *
     * @param filterAreaCode 过滤地标编码
     */
    public void setFilterAreaCode(String filterAreaCode) {
        this.filterAreaCode = filterAreaCode;
    }

    /**
     * 设置过滤价格
     *
     * @param filterPrice 设置过滤价格
     */
    public void setFilterPrice(String filterPrice) {
        this.filterPrice = filterPrice;
    }

    /**
     * 设置过滤星级
     *
     * @param filterStar 设置过滤星级
     */
    public void setFilterStar(String filterStar) {
        this.filterStar = filterStar;
    }

    /**
     * 设置目标地距离范围--(distance)
     *
     * @param distance 设置目标地距离范围--(distance)
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * 设置目标地名称--限近点（最短路径搜索时，非POI点时，须截取地理位置名称前半部分）
     *
     * @param qword 设置目标地名称--限近点（最短路径搜索时，非POI点时，须截取地理位置名称前半部分）
     */
    public void setQword(String qword) {
        this.qword = qword;
    }
}
