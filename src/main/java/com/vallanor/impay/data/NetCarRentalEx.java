/*
 * Collects the fields of a car rental request and turns them into query-string fragments for four
 * action names. getRequestStr builds key=value pairs, and getRequestStrToSign builds the matching
 * value-only string for the same action. Each method keeps its last result in its own field, logs
 * it and returns it. The fields an action reads must be set before either method is called.
 * clear() resets every input and both stored results, so the object can be reused.
 */
package com.vallanor.impay.data;

import com.vallanor.impay.utils.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetCarRentalEx implements Serializable {
    private String businessType;
    private String city;
    private String hours;
    private String useCarMode;
    private String useCarTime;
    private String startAddress;
    private String carName;
    private String passengerName;
    private String passengerPhone;
    private String feedBack;
    private String price;
    private String company;
    /**
     * Hold the most recent output of each builder method; every call overwrites its own field.
     */
    private String reqStr;
    private String reqStrToSign;

    public void clear() {

        businessType = null;
        city = null;
        hours = null;
        useCarMode = null;
        useCarTime = null;
        startAddress = null;
        carName = null;
        passengerName = null;
        passengerPhone = null;
        feedBack = null;
        price = null;
        company = null;
        reqStr = null;
        reqStrToSign = null;
    }

    public String getRequestStr(String act) {
        // Starts empty, so an action name matching none of the four branches returns an empty
        // string.
        reqStr = "";

        try {
            if ("RentqueryCarCity".equals(act)) {
                // Plain concatenation: a null businessType becomes the text null, and this value
                // and hours are not URL-encoded.
                reqStr = "&amp;businessType=" + businessType;
            } else if ("RentgetDistanceByHours".equals(act)) {
                reqStr = "&amp;hours=" + hours;
            } else if ("RentgetCarInfo".equals(act)) {
                reqStr = "&amp;city=" + URLEncoder.encode(city, "UTF-8");
                // Strips dashes, spaces and colons, so 08:30 becomes 0830; a null useCarTime
                // throws NullPointerException, which the catch below does not handle.
                reqStr += "&amp;useCarTime=" + useCarTime.replace("-", "").replace(" ", "").replace(":", "");
            } else if ("RentjfpayCarReservation".equals(act)) {
                reqStr = "&amp;city=" + URLEncoder.encode(city, "UTF-8");
                reqStr += "&amp;useCarMode=" + URLEncoder.encode(useCarMode, "UTF-8");
                reqStr += "&amp;useCarTime=" + useCarTime.replace("-", "").replace(" ", "").replace(":", "");
                // Calls equals on the field, so useCarMode must be set. With hours 3, the mode 时租
                // appends the encoded 3小时, and any other mode appends the encoded 3天.
                if (useCarMode.equals("时租")) {
                    reqStr += "&amp;UseCarLength=" + URLEncoder.encode(hours + "小时", "UTF-8");
                } else {
                    reqStr += "&amp;UseCarLength=" + URLEncoder.encode(hours + "天", "UTF-8");
                }
                reqStr += "&amp;startAddress=" + URLEncoder.encode(startAddress, "UTF-8");
                reqStr += "&amp;carName=" + URLEncoder.encode(carName, "UTF-8");
                reqStr += "&amp;passengerName=" + URLEncoder.encode(passengerName, "UTF-8");
                // passengerPhone and price are appended unencoded, so characters such as spaces or
                // & in them pass through unchanged.
                reqStr += "&amp;passengerPhone=" + passengerPhone;
                reqStr += "&amp;feedBack=" + URLEncoder.encode(feedBack, "UTF-8");
                reqStr += "&amp;price=" + price;
                reqStr += "&amp;company=" + URLEncoder.encode(company, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            // Only UnsupportedEncodingException is caught here; any partly built string is dropped
            // and an empty one returned.
            e.printStackTrace();
            reqStr = "";
        }

        // Logs the whole string, which for a reservation includes the passenger name and phone.
        LogUtil.printInfo(reqStr);
        return reqStr;
    }

    /**
     * Uses the same fields, order and encoding as getRequestStr, but joins the values with no keys
     * or separators. For example, city C and time T give "&amp;city=C&amp;useCarTime=T" there and
     * "CT" here. Change both methods together.
     */
    public String getRequestStrToSign(String act) {
        // For the first two actions, the field itself is returned, so an unset businessType or
        // hours gives null rather than an empty string.
        reqStrToSign = "";

        try {
            if ("RentqueryCarCity".equals(act)) {
                reqStrToSign = businessType;
            } else if ("RentgetDistanceByHours".equals(act)) {
                reqStrToSign = hours;
            } else if ("RentgetCarInfo".equals(act)) {
                reqStrToSign = URLEncoder.encode(city, "UTF-8");
                reqStrToSign += useCarTime.replace("-", "").replace(" ", "").replace(":", "");
            } else if ("RentjfpayCarReservation".equals(act)) {
                reqStrToSign = URLEncoder.encode(city, "UTF-8");
                reqStrToSign += URLEncoder.encode(useCarMode, "UTF-8");
                reqStrToSign += useCarTime.replace("-", "").replace(" ", "").replace(":", "");
                // Same suffix rule as getRequestStr: hours 3 with mode 时租 adds the encoded 3小时
                // here too.
                if (useCarMode.equals("时租")) {
                    reqStrToSign += URLEncoder.encode(hours + "小时", "UTF-8");
                } else {
                    reqStrToSign += URLEncoder.encode(hours + "天", "UTF-8");
                }
                reqStrToSign += URLEncoder.encode(startAddress, "UTF-8");
                reqStrToSign += URLEncoder.encode(carName, "UTF-8");
                reqStrToSign += URLEncoder.encode(passengerName, "UTF-8");
                // Unencoded, matching getRequestStr, so both strings carry the same raw phone and
                // price.
                reqStrToSign += passengerPhone;
                reqStrToSign += URLEncoder.encode(feedBack, "UTF-8");
                reqStrToSign += price;
                reqStrToSign += URLEncoder.encode(company, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // As in getRequestStr, an encoding failure yields an empty string rather than a
            // partial one.
            reqStrToSign = "";
        }

        LogUtil.printInfo(reqStrToSign);
        return reqStrToSign;
    }

    public void setBusinessType(String str) {
        businessType = str;
    }

    public void setCity(String str) {
        city = str;
    }

    public void setHours(String str) {
        hours = str;
    }

    public String getHours() {
        return hours;
    }

    public void setUseCarMode(String str) {
        useCarMode = str;
    }

    public String getUseCarMode() {
        return useCarMode;
    }

    /**
     * Only dashes, spaces and colons are later removed, so any other separator stays in both
     * request strings.
     */
    public void setUseCarTime(String str) {
        useCarTime = str;
    }

    public String getUseCarTime() {
        return useCarTime;
    }

    public void setStartAddress(String str) {
        startAddress = str;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setCarName(String str) {
        carName = str;
    }

    public void setPassengerName(String str) {
        passengerName = str;
    }

    public void setPassengerPhone(String str) {
        passengerPhone = str;
    }

    public void setFeedBack(String str) {
        feedBack = str;
    }

    public void setPrice(String str) {
        price = str;
    }

    public void setCompany(String str) {
        company = str;
    }
}
