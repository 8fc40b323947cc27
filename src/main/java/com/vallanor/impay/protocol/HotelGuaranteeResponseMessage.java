/*
 * Copies the guarantee fields from a response's resultBean object into strings and exposes them
 * through getters, with isNeedGuarantee turning the flag text into a boolean.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 是否需要担保的响应协议类
 */
public class HotelGuaranteeResponseMessage extends ResponseMessage {

    /**
     * 是否需要担保：【0：不需要，1：需要】
     */
    String needGuarantee = null;
    /**
     * 担保金额，needGuarantee为1的时候有效
     */
    String guaranteeMoney = null;
    /**
     * 担保规则，needGuarantee为1的时候有效
     */
    String guaranteeRule = null;

    /*
     * (non-Javadoc)
     * @see com.vallanor.impay.protocol.ResponseMessage#parseBody(org.json.simple.JSONObject)
     */
    @Override
    protected void parseBody(JSONObject obj) throws ParseException {
        // resultBean must be present, because a missing key yields null and the next line then
        // throws NullPointerException.
        JSONObject resultBean = (JSONObject) obj.get("resultBean");
        // String.valueOf turns a JSON number 1 into "1" and a missing key into "null", which
        // isNeedGuarantee reads as false.
        needGuarantee = String.valueOf(resultBean.get("needGuarentee"));
        // Money and rule stay null unless their keys appear.
        if (resultBean.containsKey("guaranteeMoney")) {
            guaranteeMoney = String.valueOf(resultBean.get("guaranteeMoney"));
        }
        if (resultBean.containsKey("guaranteeRule")) {
            guaranteeRule = (String) resultBean.get("guaranteeRule");
        }
    }

    /**
     * 得到是否需要担保
     */
    public boolean isNeedGuarantee() {
        // Only the exact text "1" counts as needed; "0", "null" or null all give false.
        if ("1".equals(needGuarantee))
            return true;
        return false;
    }

    /**
     * 得到担保金额
     */
    public String getGuaranteeMoney() {
        return guaranteeMoney;
    }

    /**
     * 获取担保规则
     */
    public String getGuaranteeRule() {
        return guaranteeRule;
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
