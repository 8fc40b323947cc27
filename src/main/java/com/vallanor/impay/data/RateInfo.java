/*
 * Holds one currency's name, code, and buy and sell rates as unparsed strings; clear() returns all
 * four to null.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

public class RateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name = null;             //货币名称

    private String code = null;             //货币代码

    private String buy = null;              //买入汇率

    private String sell = null;             //销售汇率

    public void clear() {
        name = null;
        code = null;
        buy = null;
        sell = null;
    }

    public void setName(String szName) {
        name = szName;
    }

    public String getName() {
        return name;
    }

    public void setCode(String szCode) {
        code = szCode;
    }

    public String getCode() {
        return code;
    }

    public void setBuyRate(String szBuy) {
        buy = szBuy;
    }

    public String getBuyRate() {
        return buy;
    }

    public void setSellRate(String szSell) {
        sell = szSell;
    }

    /**
     * Returns the rate stored by setSellRate; it is that setter's counterpart, not a separate
     * price.
     */
    public String getSellPrice() {
        return sell;
    }
}
