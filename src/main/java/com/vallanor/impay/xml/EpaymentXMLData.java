/*
 * Holds, as plain strings, the values pulled out of one XML reply: the root element's attributes,
 * the signature, the result code and message, balances, update details, order and card data, and
 * channel fields. EpaymentXMLHandler owns one instance and fills it through the setters while
 * parsing, and callers then read it back through the getters. No value is parsed, checked or
 * converted here, and a field whose tag never appears keeps its prior value, which is null on a
 * new object. cleanValue resets most reply fields so the object can be reused for another reply,
 * while the root attributes and several profile fields keep their last values.
 */
package com.vallanor.impay.xml;

import com.vallanor.impay.data.ProductInfo;

public class EpaymentXMLData {
	/* 数据父节点 */
	private String application = null;
	/**
	 * version, osType, appUser, clientType and imei come from attributes of the JFPay root
	 * element, and imei is read from its mobileSerialNum attribute.
	 */
	private String version = null;
	private String osType = null;
	private String appUser = null;
	private String clientType = null;
	private String imei = null;

	/* 签名 */
	private String sign = null;

	/* 返回的结果 */
	private String mResult_value = null;
	/**
	 * Filled either from respDesc element text or from the message attribute of a result element,
	 * and whichever the parser meets last wins.
	 */
	private String mResult_message = null;
	private String mSuccess_Value = null;
	/**
	 * Both availableAmt and balance element text land here, so if a reply carries both, the one
	 * that closes later wins.
	 */
	private String mBalance = null;
	/* 验证码 */
	private String mValidateCode = null;
	private String mUpdateVersion = null;
	private String mUpdateUrl = null;
	private String mUpdateMust = null;
	private String mTransDate = null;
	private String mTransTime = null;
	private String mTransLogNo = null;
	private String mMoney = null;
	private String mName = null;
	private String mBalanceA = null;
	/**
	 * Of the three balances, the handler fills only mBalanceB, from cashAvailableAmt.
	 */
	private String mBalanceB = null;
	private String mBalanceC = null;
	/**
	 * Created by getProductInfo rather than here, so it stays null until a product element or a
	 * caller asks for it.
	 */
	private ProductInfo productInfo = null;
	private String mCardInfoList = null;
	private String mTransactionSet = null;
	/**
	 * Can come from three places in a reply: orderId element text, the value attribute of an
	 * orderNumber element, or the orderNumber attribute of golf, carhire or barCode elements.
	 */
	private String orderId = null;
	private String mDistance = null;
	/**
	 * Takes cashAmt element text or the totalPrice attribute of golf, carhire or barCode elements.
	 */
	private String cashAmt = null;
	private String userName = null;
	/**
	 * Also filled by a merchantName element.
	 */
	private String realName = null;
	private String lastDetail = null;
	private String detailCnt = null;
	private String realAmt = null;
	/**
	 * Takes either payMode or payTools element text.
	 */
	private String payMode = null;

	// 渠道返回的字段
	private String token = null;
	/**
	 * Raw text of the data element, read and written through getJSONData and setJSONData.
	 */
	private String data = null;
	private String dataType = null;

    private String cardIdx = null;
    private String cardTag = null;

	/**
	 * flag holds authenFlag text, and identity and type hold certPid and certType text.
	 */
	private String flag = null;
	private String identity = null;
	private String type = null;
	private String printInfo = null;
	private String signKey = null;
	private String feeCode = null;
	private String amount = null;  //缴费金额
	private String bill_flag = null;
	
	public EpaymentXMLData() {

	}

	/**
	 * Clears the per-reply result fields before the object is reused. Setting productInfo to null
	 * makes the next getProductInfo call build a fresh ProductInfo, so product attributes from two
	 * replies are not mixed. Root attributes, sign, token, card fields, name, balances A to C,
	 * cash, realAmt, user and real names, detail fields, payMode, distance, printInfo and the
	 * certificate fields are kept.
	 */
	public void cleanValue() {
		mMoney = null;
		mResult_value = null;
		mResult_message = null;
		mSuccess_Value = null;
		mBalance = null;
		mValidateCode = null;
		mUpdateVersion = null;
		mUpdateUrl = null;
		mUpdateMust = null;
		mTransDate = null;
		mTransTime = null;
		mTransLogNo = null;
		productInfo = null;
		mTransactionSet = null;
		orderId = null;
		data = null;
		dataType = null;
		flag = null;
		signKey = null;
		feeCode = null;
		amount = null;
		bill_flag = null;
	}

	/**
	 * Amount text from the amount element; cleanValue clears it.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBill_flag() {
		return bill_flag;
	}

	public void setBill_flag(String bill_flag) {
		this.bill_flag = bill_flag;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getApplication() {
		return this.application;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return this.version;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getOsType() {
		return this.osType;
	}

	public void setAppUser(String appUser) {
		this.appUser = appUser;
	}

	public String getAppUser() {
		return this.appUser;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getClientType() {
		return this.clientType;
	}

	/**
	 * Stored from the root element's mobileSerialNum attribute.
	 */
	public void setIMEI(String imei) {
		this.imei = imei;
	}

	public String getIMEI() {
		return this.imei;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSign() {
		return this.sign;
	}

	/**
	 * Set from dataType element text; cleanValue clears it together with data.
	 */
	public void setDataType(String dtType) {
		this.dataType = dtType;
	}

	public String getDataType() {
		return this.dataType;
	}

	/**
	 * Two handler paths call this: the value attribute of a result element at element start and
	 * respCode text at element end, and the later call overwrites the earlier one.
	 */
	public void setResultValue(String mResult_value) {
		this.mResult_value = mResult_value;
	}

	public void setResultMessage(String mResult_message) {
		this.mResult_message = mResult_message;
	}

	public void setSuccessValue(String mSuccess_value) {
		this.mSuccess_Value = mSuccess_value;
	}

	/**
	 * Both the availableAmt and the balance tags map here.
	 */
	public void setBalanceValue(String mBalance) {
		this.mBalance = mBalance;
	}

	public void setValidateCode(String mValidateCode) {
		this.mValidateCode = mValidateCode;
	}

	public void setUpdateVersion(String mUpdateVersion) {
		this.mUpdateVersion = mUpdateVersion;
	}

	public void setUpdateUrl(String mUpdateUrl) {
		this.mUpdateUrl = mUpdateUrl;
	}

	public void setUpdateMust(String mUpdateMust) {
		this.mUpdateMust = mUpdateMust;
	}

	public void setTransDate(String mTransDaet) {
		this.mTransDate = mTransDaet;
	}

	public void setTransTime(String mTransTime) {
		this.mTransTime = mTransTime;
	}

	public void setTransLogNo(String mTransLogNo) {
		this.mTransLogNo = mTransLogNo;
	}

	public void setMoney(String mMoney) {
		this.mMoney = mMoney;
	}

	public String getResultValue() {
		return this.mResult_value;
	}

	public String getResultMessage() {
		return this.mResult_message;
	}

	public String getSuccessValue() {
		return this.mSuccess_Value;
	}

	public String getBalanceValue() {
		return this.mBalance;
	}

	public String getValidateCode() {
		return this.mValidateCode;
	}

	public String getUpdateVersion() {
		return this.mUpdateVersion;
	}

	public String getUpdateUrl() {
		return this.mUpdateUrl;
	}

	public String getUpdateMust() {
		return this.mUpdateMust;
	}

	public String getTransDate() {
		return this.mTransDate;
	}

	public String getTransTime() {
		return this.mTransTime;
	}

	public String getTransLogNo() {
		return this.mTransLogNo;
	}

	public String getMoney() {
		return this.mMoney;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getName() {
		return this.mName;
	}

	public void setBalanceA(String balanceA) {
		this.mBalanceA = balanceA;
	}

	public String getBalanceA() {
		return this.mBalanceA;
	}

	public void setBalanceB(String balanceB) {
		this.mBalanceB = balanceB;
	}

	public String getBalanceB() {
		return this.mBalanceB;
	}

	public void setBalanceC(String balanceC) {
		this.mBalanceC = balanceC;
	}

	public String getBalanceC() {
		return this.mBalanceC;
	}

	/**
	 * Receives the text collected for the cardList element.
	 */
	public void setCardInfoList(String cardInfoList) {
		this.mCardInfoList = cardInfoList;
	}

	public String getCardInfoList() {
		return this.mCardInfoList;
	}

	/**
	 * Stores paymentDetail element text as one string.
	 */
	public void setTransSet(String transactionSet) {
		this.mTransactionSet = transactionSet;
	}

	public String getTransSet() {
		return this.mTransactionSet;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public String getLastDetail() {
		return lastDetail;
	}

	public void setLastDetail(String lastDetail) {
		this.lastDetail = lastDetail;
	}

	public String getDetailCnt() {
		return detailCnt;
	}

	public void setDetailCnt(String detailCnt) {
		this.detailCnt = detailCnt;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getCashAmt() {
		return cashAmt;
	}

	public void setCashAmt(String cashAmt) {
		this.cashAmt = cashAmt;
	}
    public String getCardIdx() {
        return cardIdx;
    }

    public void setCardIdx(String cardIdx) {
        this.cardIdx = cardIdx;
    }


    public String getCardTag() {
        return cardTag;
    }

    public void setCardTag(String cardTag) {
        this.cardTag = cardTag;
    }

	public String getRealAmt() {
		return realAmt;
	}

	public void setRealAmt(String realAmt) {
		this.realAmt = realAmt;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	/**
	 * Creates the ProductInfo on the first call, so the result is never null. Every product
	 * element's attributes go into this same instance, so a later product overwrites the values of
	 * an earlier one.
	 */
	public ProductInfo getProductInfo() {
		if (productInfo == null)
			productInfo = new ProductInfo();
		return productInfo;
	}

	public void setDistance(String distance) {
		this.mDistance = distance;
	}

	/**
	 * Value of the distances element's value attribute.
	 */
	public String getDistance() {
		return this.mDistance;
	}

	/*
	 * 获取固定格式的json数据
	 */
	public void setJSONData(String data) {
		this.data = data;
	}

	/**
	 * Returns the data element text as stored; no JSON handling happens here.
	 */
	public String getJSONData() {
		return this.data;
	}

	/**
	 * Set from authenFlag; cleanValue clears it.
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return this.flag;
	}

	/**
	 * identity and type are filled from certPid and certType and keep their values through
	 * cleanValue.
	 */
	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIdentity() {
		return this.identity;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * Taken from the printInfo element; cleanValue keeps it.
	 */
	public void setPrintInfo(String printInfo) {
		this.printInfo = printInfo;
	}

	public String getPrintInfo() {
		return this.printInfo;
	}
	
	/**
	 * Taken from the signKey element; unlike sign, cleanValue clears it.
	 */
	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

	public String getSignKey() {
		return this.signKey;
	}
	
	/**
	 * Taken from the feeCode element; cleanValue clears it.
	 */
	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	public String getFeeCode() {
		return this.feeCode;
	}
}
