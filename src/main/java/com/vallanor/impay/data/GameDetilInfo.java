/*
 * Holds one record of twenty-one String fields, each with a getter and a setter that store and
 * return the value unchanged. Every value is kept as text, including those whose names suggest
 * prices, amounts, counts or times. Any parsing, comparison or arithmetic therefore happens in the
 * caller, and an empty or non-numeric string is accepted without error. Fields never set read back
 * as null.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure; adding, removing
 * or changing members changes it and makes instances serialized before that fail to deserialize.
 */
public class GameDetilInfo implements Serializable {
    /**
     * No initializers, so every field starts at null; only its own setter ever assigns it.
     */
    private String accountdesc;
    /**
     * The three price fields with and without numeric suffixes are independent; no getter falls
     * back from one to another when a value is null.
     */
    private String agentprice;
    private String agentprice1;
    private String agentprice2;
    /**
     * Stored as text; a value such as "" or "abc" is kept as is, with no numeric check.
     */
    private String amounts;
    private String caption;
    private String cardid;
    private String cardname;
    private String classtype;
    private String fullcostsite;
    private String howeasy;
    private String innum;
    /**
     * Kept apart from innum and the other price fields; nothing here combines or compares them.
     */
    private String inprice;
    private String lastreftime;
    private String memberprice;
    private String othername;
    private String pervalue;
    private String subclassid;
    /**
     * Independent of sysddprice and sysdd2price; setting one leaves the others untouched.
     */
    private String sysdd1price;
    private String sysdd2price;
    private String sysddprice;

    public String getAccountdesc() {
        return accountdesc;
    }

    public void setAccountdesc(String accountdesc) {
        this.accountdesc = accountdesc;
    }

    public String getAgentprice() {
        return agentprice;
    }

    public void setAgentprice(String agentprice) {
        this.agentprice = agentprice;
    }

    public String getAgentprice1() {
        return agentprice1;
    }

    public void setAgentprice1(String agentprice1) {
        this.agentprice1 = agentprice1;
    }

    public String getAgentprice2() {
        return agentprice2;
    }

    public void setAgentprice2(String agentprice2) {
        this.agentprice2 = agentprice2;
    }

    public String getAmounts() {
        return amounts;
    }

    public void setAmounts(String amounts) {
        this.amounts = amounts;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getCardname() {
        return cardname;
    }

    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    public String getClasstype() {
        return classtype;
    }

    public void setClasstype(String classtype) {
        this.classtype = classtype;
    }

    public String getFullcostsite() {
        return fullcostsite;
    }

    public void setFullcostsite(String fullcostsite) {
        this.fullcostsite = fullcostsite;
    }

    public String getHoweasy() {
        return howeasy;
    }

    public void setHoweasy(String howeasy) {
        this.howeasy = howeasy;
    }

    public String getInnum() {
        return innum;
    }

    public void setInnum(String innum) {
        this.innum = innum;
    }

    public String getInprice() {
        return inprice;
    }

    public void setInprice(String inprice) {
        this.inprice = inprice;
    }

    /**
     * Returns the stored text as is; no time format is assumed or checked here.
     */
    public String getLastreftime() {
        return lastreftime;
    }

    public void setLastreftime(String lastreftime) {
        this.lastreftime = lastreftime;
    }

    public String getMemberprice() {
        return memberprice;
    }

    public void setMemberprice(String memberprice) {
        this.memberprice = memberprice;
    }

    public String getOthername() {
        return othername;
    }

    public void setOthername(String othername) {
        this.othername = othername;
    }

    public String getPervalue() {
        return pervalue;
    }

    /**
     * Accepts any string, null included, and overwrites the previous value.
     */
    public void setPervalue(String pervalue) {
        this.pervalue = pervalue;
    }

    public String getSubclassid() {
        return subclassid;
    }

    public void setSubclassid(String subclassid) {
        this.subclassid = subclassid;
    }

    public String getSysdd1price() {
        return sysdd1price;
    }

    public void setSysdd1price(String sysdd1price) {
        this.sysdd1price = sysdd1price;
    }

    public String getSysdd2price() {
        return sysdd2price;
    }

    public void setSysdd2price(String sysdd2price) {
        this.sysdd2price = sysdd2price;
    }

    public String getSysddprice() {
        return sysddprice;
    }

    public void setSysddprice(String sysddprice) {
        this.sysddprice = sysddprice;
    }
}
