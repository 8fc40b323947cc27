/*
 * Holds the fields of one payment-client request and hands them back through getters when the
 * request is built. A caller picks the interface with setDoAction, fills fields through setters,
 * then reads them back. Most setters store values unchanged; a few transform them on the way in.
 * setIMEI fixes the length at 40. setOrderDesc and setOrderRemark URL-encode their text. setPwd,
 * setNewPwd and getCardPwd each build a length-padded, timestamped string and pass it to
 * RSAHelper.EncryptByRSAPublicKey. clear() resets only part of the state, and setDoAction empties
 * the shared parameter list.
 */
package com.vallanor.impay.data;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.encoder.RSAHelper;
import com.vallanor.impay.utils.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Interface name of the pending request; setDoAction sets it and also empties params, and
     * clear() sets it to null.
     */
    private String mszDoAction = null;

    private String ipAddress = null;
    private String mszSysType = null;
    /**
     * Exactly 40 characters once setIMEI has run, even for null input; null before the first call.
     */
    private String mszIMEI = null;
    private String mszPhoneNum = null;
    /**
     * Both hold RSAHelper's output rather than the typed text, and no getter returns the plain
     * password.
     */
    private String mszPwd = null;
    private String mszNewPwd = null;
    private String mszAmount = null;
    private String mszValidateCode = null;
    private String mszTransDate = null;
    private String mszTransTime = null;
    private String mszTransLogNo = null;

    private String mszCardType = null;
    private String mszCardIdx = null;
    private String cardNum = null;
    private String partnerId = null;

    private String productId = null;
    private String orderDesc = null;
    private String orderRemark = null;
    private String payTool = null;
    private String orderId = null;
    private String realAmt = null;

    private String merchantName = null;

    private String mszProductType = null;
    private String mszComment = null;

    /**
     * Each is created on first access by its getter and then reused; clear() does not reset them,
     * so an instance keeps the same four objects for its lifetime.
     */
    private NetShoppingEx shoppingEx = null;
    private NetCarRentalEx carRentalEx = null;
    private NetCommonServiceEx commonServiceEx = null;
    private NetRateEx rateEx = null;

    /**
     * Holds the caller's list itself, as assigned by setParam; setDoAction empties this same list
     * in place.
     */
    private ArrayList<HashMap<String, Object>> params = null;

    private String cardId;
    /**
     * Plain card password as set; the only getter returns the encrypted form built by getCardPwd.
     */
    private String cardPwd;
    private String merchantId;

    private String cardNumId;

    public String getCardNumId() {
        return cardNumId;
    }

    public void setCardNumId(String cardNumId) {
        this.cardNumId = cardNumId;
    }

    private String tranType;

    public String getTranDate() {
        return tranDate;
    }

    public void setTranDate(String tranDate) {
        this.tranDate = tranDate;
    }

    public String getTranTime() {
        return tranTime;
    }

    public void setTranTime(String tranTime) {
        this.tranTime = tranTime;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    private String tranDate;
    private String tranTime;
    private String termId;
    private String systemId;

    public PayInfo() {

    }

    // 清除所有数据域
    public void clear() {
        // Resets request-body fields only. ipAddress, params, cardNum, cardNumId, cardId, cardPwd,
        // partnerId, merchantId, orderId, payTool, realAmt, tranType, tranDate, tranTime, termId,
        // systemId and the four extension objects keep their values, so a reused instance still
        // carries them.
        this.mszDoAction = null;
        this.mszSysType = null;
        this.mszIMEI = null;
        this.mszPhoneNum = null;
        this.mszPwd = null;
        this.mszNewPwd = null;
        this.mszProductType = null;
        this.productId = null;
        this.orderDesc = null;
        this.orderRemark = null;
        this.merchantName = null;
        this.mszAmount = null;
        this.mszValidateCode = null;
        this.mszTransDate = null;
        this.mszTransTime = null;
        this.mszTransLogNo = null;
        this.mszComment = null;
        this.mszCardType = null;
        this.mszCardIdx = null;
    }

    // 设置接口名称，并清除已有参数
    public void setDoAction(String action) {
        // Clears the list in place rather than dropping it, so a list the caller passed to
        // setParam is emptied too; call setParam after setDoAction or the new parameters are lost.
        if (params != null) {
            params.clear();
        }
        this.mszDoAction = action;
    }

    // 获得接口名称
    public String getDoAction() {
        return mszDoAction;
    }

    // 获得客户端类型
    public String getClientType() {
        // Both values come from Constants, not from this instance, so every PayInfo reports the
        // same client type and version.
        return Constants.CLIENTTYPE;
    }

    // 获得客户端版本
    public String getClientVersion() {
        return Constants.CLIENTVERSION;
    }

    // 设置IMEI号（截断或补0至40位）
    public void setIMEI(String szIMEI) {
        mszIMEI = szIMEI;

        // Null is treated as empty, so it ends up as forty '0' characters.
        if (null == mszIMEI) {
            mszIMEI = "";
        }

        // Pads on the right: "12345" becomes "12345" followed by 35 zeros, while a 45-character
        // value loses its last 5 characters.
        if (mszIMEI.length() > 40) {
            mszIMEI = mszIMEI.substring(0, 40);
        } else if (mszIMEI.length() < 40) {
            while (mszIMEI.length() < 40) {
                mszIMEI += "0";
            }
        }
    }

    // 获得IMEI号
    public String getIMEI() {
        return mszIMEI;
    }

    // 设置IP地址
    public void setIPAddress(String addr) {
        ipAddress = addr;
    }

    // 获得IP地址
    public String getIPAddress() {
        return ipAddress;
    }

    // 设置手机号码
    public void setPhoneNum(String szTel) {
        mszPhoneNum = szTel;
    }

    // 获得手机号码
    public String getPhoneNum() {
        return mszPhoneNum;
    }

    // 设置密码（长度+密码+时间+手机号，RSA加密）
    public void setPwd(String szpwd) {
        RSAHelper crypto = new RSAHelper();
        // Plaintext layout is eight '0' characters, the password length in an even number of
        // digits, the password, a 14-digit local timestamp, then the phone number.
        String source = "00000000";

        // Pads the length to an even digit count with a leading '0': length 6 gives "06", 12 gives
        // "12", 123 gives "0123". A null szpwd throws NullPointerException here.
        if (((Integer.toString(szpwd.length()).length() % 2) == 1)) {
            source += ("0" + Integer.toString(szpwd.length()));
        } else {
            source += (Integer.toString(szpwd.length()));
        }

        source += szpwd;
        // The timestamp is taken at call time, so setting the same password twice yields different
        // plaintext and different stored values.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date();
        source += formatter.format(curDate);
        // Reads mszPhoneNum as it is now, so setPhoneNum must come first; a later change of number
        // does not update the stored value.
        source += mszPhoneNum;
        // The argument 1 is passed as given; getPwd returns this result.
        mszPwd = crypto.EncryptByRSAPublicKey(source, 1);

        LogUtil.printInfo(mszPwd);
    }

    // 获得密码
    public String getPwd() {
        return mszPwd;
    }

    // 设置新密码（长度+密码+时间+手机号，RSA加密）
    public void setNewPwd(String szNewpwd) {
        // Same layout, padding and timestamp rules as setPwd, using the new password and the
        // current phone number, so setPhoneNum must come first here as well.
        RSAHelper crypto = new RSAHelper();
        String source = "00000000";

        if (((Integer.toString(szNewpwd.length()).length() % 2) == 1)) {
            source += ("0" + Integer.toString(szNewpwd.length()));
        } else {
            source += (Integer.toString(szNewpwd.length()));
        }

        source += szNewpwd;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date();
        source += formatter.format(curDate);
        source += mszPhoneNum;
        mszNewPwd = crypto.EncryptByRSAPublicKey(source, 1);

        LogUtil.printInfo(mszNewPwd);
    }

    // 获得新密码
    public String getNewPwd() {
        return mszNewPwd;
    }

    // 设置操作系统
    public void setSysType(String sysType) {
        mszSysType = sysType;
    }

    // 获得操作系统
    public String getSysType() {
        return mszSysType;
    }

    // 设置产品类型
    public void setProductType(String szType) {
        mszProductType = szType;
    }

    public String getProductType() {
        return mszProductType;
    }

    // 设置产品ID
    public void setProductId(String szId) {
        productId = szId;
    }

    public String getProductId() {
        return productId;
    }

    // 设置产品描述（URL编码）
    public void setOrderDesc(String szDesc) {
        try {
            // Form-style UTF-8 encoding turns a space into '+' and each non-ASCII character into
            // %XX bytes, so getOrderDesc returns the encoded text; if encoding fails the previous
            // value stays.
            orderDesc = URLEncoder.encode(szDesc, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderRemark(String szRemark) {
        try {
            // Encoded the same way as setOrderDesc, so getOrderRemark returns encoded text.
            orderRemark = URLEncoder.encode(szRemark, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getOrderRemark() {
        return orderRemark;
    }


    // 设置交易金额
    public void setTransactAmount(String szAmount) {
        mszAmount = szAmount;
    }

    public String getTransactAmount() {
        return mszAmount;
    }

    // 设置短信验证码
    public void setValidateCode(String szCode) {
        mszValidateCode = szCode;
    }

    // 获取短信验证码
    public String getValidateCode() {
        return mszValidateCode;
    }

    // 设置交易日期
    public void setTransDate(String szDate) {
        mszTransDate = szDate;
    }

    // 获取交易日期
    public String getTransDate() {
        return mszTransDate;
    }

    // 设置交易时间
    public void setTransTime(String szTime) {
        mszTransTime = szTime;
    }

    // 获取交易时间
    public String getTransTime() {
        return mszTransTime;
    }

    // 设置交易参考号
    public void setTransLogNo(String szLogNo) {
        mszTransLogNo = szLogNo;
    }

    // 获取交易参考号
    public String getTransLogNo() {
        return mszTransLogNo;
    }

    // 获取卡索引
    public String getCardIdx() {
        return mszCardIdx;
    }

    // 设置卡索引
    public void setCardIdx(String idx) {
        mszCardIdx = idx;
    }

    // 获取卡类型
    public String getCardType() {
        return mszCardType;
    }

    // 设置卡类型
    public void setCardType(String type) {
        mszCardType = type;
    }

    // 获取订单号
    public String getOrderId() {
        return orderId;
    }

    // 设置订单号
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    // 获取储值卡号
    public String getCardId() {
        return cardId;
    }

    // 设置卡号
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * 功能描述：加密返回卡密码
     * @return 加密后的储值卡密码
     *---------------------------------- ------------------------
     */
    public String getCardPwd() {
        // Computed on every call rather than stored. setCardId and setCardPwd must come first, and
        // a null cardId throws NullPointerException at the length check.
        RSAHelper crypto = new RSAHelper();
        // Plaintext layout is eight 'F' characters, the card id fitted to exactly 16 characters,
        // the card password, then a 14-digit timestamp.
        String source = "FFFFFFFF";

        // A short id is left-padded with zeros, so a 10-character id gets six leading '0's. A
        // longer id keeps only its last 16 characters, so a 19-character id drops its first 3.
        if (cardId.length() < 16) {
            for (int i = 0; i < (16 - cardId.length()); i++) {
                source += "0";
            }
            source += cardId;
            LogUtil.printError(source);
        } else {
            source += cardId.substring((cardId.length() - 16), cardId.length());
            LogUtil.printError(source);
        }

        source += cardPwd;
        // The timestamp is read on each call, so two calls for the same card give different
        // results.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date();
        source += formatter.format(curDate);

        // Passes argument 2, where setPwd and setNewPwd pass 1.
        String pwd = crypto.EncryptByRSAPublicKey(source, 2);
        LogUtil.printInfo(pwd);
        return pwd;
    }

    // 设置卡密码
    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    // 获取商户ID
    public String getMerchantId() {
        return merchantId;
    }

    // 设置商户ID
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    // 获取支付工具
    public String getPayTool() {
        return payTool;
    }

    // 设置支付工具
    public void setPayTool(String payTool) {
        this.payTool = payTool;
    }

    // 获取支付金额
    public String getRealAmt() {
        return realAmt;
    }

    // 设置支付金额
    public void setRealAmt(String realAmt) {
        this.realAmt = realAmt;
    }

    // 获取银行卡号
    public String getCardNum() {
        return cardNum;
    }

    // 设置银行卡号
    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    // 设置商户名称
    public void setMerchantName(String name) {
        this.merchantName = name;
    }

    // 获取商户名称
    public String getMerchantName() {
        return this.merchantName;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getComment() {
        return mszComment;
    }

    public void setComment(String comment) {
        this.mszComment = comment;
    }

    public NetShoppingEx getNetShoppingEx() {
        // Because of lazy creation, callers fill an extension through the returned object, and
        // every call returns that same non-null object.
        if (null == this.shoppingEx) {
            this.shoppingEx = new NetShoppingEx();
        }

        return this.shoppingEx;
    }

    public NetCarRentalEx getCarRentalEx() {
        if (null == this.carRentalEx) {
            this.carRentalEx = new NetCarRentalEx();
        }

        return this.carRentalEx;
    }

    public NetCommonServiceEx getCommonServiceEx() {
        if (null == this.commonServiceEx) {
            this.commonServiceEx = new NetCommonServiceEx();
        }

        return this.commonServiceEx;
    }

    public NetRateEx getRateEx() {
        if (null == this.rateEx) {
            this.rateEx = new NetRateEx();
        }

        return this.rateEx;
    }

    // 设置参数数组
    public void setParam(ArrayList<HashMap<String, Object>> paramsArray) {
        this.params = paramsArray;
    }

    // 获得参数数组
    public ArrayList<HashMap<String, Object>> getParams() {
        return this.params;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getTranType() {
        return tranType;
    }
}
