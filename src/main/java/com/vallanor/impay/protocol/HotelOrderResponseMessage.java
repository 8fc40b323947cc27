package com.vallanor.impay.protocol;

import com.vallanor.impay.hotel.AccountInfo;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * The class is to simulate the HotelOrderResponseMessage from Server.
 * <p/>
 * 酒店预订的响应消息协议类
 */
public class HotelOrderResponseMessage extends ResponseMessage {

    /**
     * 会员账号
     */
    AccountInfo accountInfo = null;

    /**
     * Parse the order result and account information in the response body
     */
    @Override
    protected void parseBody(JSONObject obj) throws ParseException {
        JSONObject resultBean = (JSONObject) obj.get("resultBean");
        // resultBean must be present, or this throws NullPointerException.
        accountInfo = new AccountInfo();
        // memberId, code, email, password and isFirst must be JSON strings or absent; any other
        // type throws ClassCastException.
        accountInfo.setMemberid((String) resultBean.get("memberId"));
        accountInfo.setOrderCode((String) resultBean.get("code"));
        accountInfo.setEmail((String) resultBean.get("email"));
        // These four use String.valueOf, so numbers become text (e.g. 100 becomes "100") and
        // absent keys become "null".
        accountInfo.setAccount(String.valueOf(resultBean.get("webAccount")));
        accountInfo.setXlb(String.valueOf(resultBean.get("xlbAccount")));
        accountInfo.setTotalMoney(String.valueOf(resultBean.get("totalMoney")));
        accountInfo.setPaid(String.valueOf(resultBean.get("paid")));
        accountInfo.setPassword((String) resultBean.get("password"));
        accountInfo.setIsFirst((String) resultBean.get("isFirst"));
    }

    /**
     * Get the information about the accountInfo
     *
     * @return AccountInfo - account information
     */
    public AccountInfo getAccountInfo() {
        // Returns null until parseBody has run.
        return this.accountInfo;
    }

    /*
     * (non-Javadoc)
     * @see com.vallanor.impay.protocol.ResponseMessage#toString()
     */
    @Override
    public String toString() {

        return "";
    }

}
