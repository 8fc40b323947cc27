/*
 * Holds one bank card entry as plain serializable text fields. Each setter stores its argument as
 * given, and each getter returns the stored value, with no checks, trimming or defaults. Any field
 * never set stays null. Every field is a String, the ID and number fields included, so callers
 * pass codes and account numbers as text and do any parsing themselves.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 银行卡列表
 *
 */
public class BankInfo implements Serializable {
    /**
     * Fixed at 1 so the serialized form stays the same while members change; changing it makes
     * streams written earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String cardIdx; // 绑定卡标识
    /**
     * Kept apart from bankCode; nothing in this class links the two or checks that they agree.
     */
    private String bankId;
    private String bankName; // 银行名称
    private String bankCode; // 银行代码
    private String bankProvince; // 支行省
    private String bankProvinceId; // 支行省ID
    private String bankCity; // 支行市
    private String bankCityId; // 支行市ID
    private String bankDistributionName; // 支行名称
    private String bankBranchId; // 支行编号
    private String accountNo; // 银行帐号
    /**
     * Stored on its own rather than derived from accountNo, so callers must keep the two
     * consistent.
     */
    private String lastNo; // 银行卡尾号
    private String realName; // 开户人名
    private String remark; // 备注
    /**
     * Free text; no value of it is read or acted on inside this class.
     */
    private String flag;

    public void setCardIdx(String s) {
        cardIdx = s;
    }

    public String getCardIdx() {
        return cardIdx;
    }

    public void setBankId(String s) {
        bankId = s;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankName(String s) {
        bankName = s;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankCode(String s) {
        bankCode = s;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankProvince(String s) {
        bankProvince = s;
    }

    public String getBankProvince() {
        return bankProvince;
    }

    public void setBankProvinceId(String s) { bankProvinceId = s; }

    public String getBankProvinceId() { return bankProvinceId; }

    public void setBankCity(String s) {
        bankCity = s;
    }

    public String getBankCity() {
        return bankCity;
    }

    public void setBankCityId(String s) { bankCityId = s; }

    public String getBankCityId() { return bankCityId; }

    public void setAccountNo(String s) {
        accountNo = s;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setLastNo(String s) {
        lastNo = s;
    }

    public String getLastNo() {
        return lastNo;
    }

    public void setRealName(String s) {
        realName = s;
    }

    public String getRealName() {
        return realName;
    }

    public void setBankDistributionName(String s) {
        bankDistributionName = s;
    }

    public String getBankDistributionName() {
        return bankDistributionName;
    }

    public void setFlag(String s) {
        flag = s;
    }

    public String getFlag() {
        return flag;
    }

    public void setBankBranchId(String s) { bankBranchId = s; }

    public String getBankBranchId() {
        return bankBranchId;
    }

    public void setRemark(String s) {
        remark = s;
    }

    public String getRemark() {
        return remark;
    }
}
