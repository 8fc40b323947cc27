/*
 * Holds one transaction record's name, type, date, time, amounts, accounts, account tag and fee as
 * strings for display. The date and time setters reformat compact strings into slash and colon
 * forms. Every other setter stores its value unchanged.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * ClassName: TransactionInfo 
 * Function: 交易信息 
 */
public class TransactionInfo implements Serializable  {

    private static final long serialVersionUID = 1L;
    
    private String  name  = null;    // 交易名称
    private String  type  = null;    // 交易类型
    private String  date  = null;    // 交易日期
    private String  time  = null;    // 交易时间 
    private String  amount= null;    // 交易金额
    private String  bizAmount = null;// 商家实收金额
    private String  account = null;  // 交易帐户
    private String  account2 = null; // 交易帐户2
    private String  payTag  = null;  // 账户标识
    private String  fee = null;      // 手续费
    
    //设置交易名称
    public void setTransName(String szName){
    	this.name = szName;
    }

    //获取交易名称
    public String getTransName(){
    	return this.name;
    }
    
    //设置交易类型
    public void setTransType(String szType){
    	this.type = szType;
    }
    
    //获取交易类型
    public String getTransType(){
    	return this.type;
    }
    
    //设置交易日期
    public void setTransDate(String szDate){
    	// Only an 8-character value is split, with no digit check: "12345678" becomes
    	// "1234/56/78". Any other length, including an already formatted 10-character value, is
    	// stored as is. A null value throws NullPointerException at length().
    	if( szDate.length() == 8){
    		this.date = szDate.substring(0, 4);
    		this.date += "/";
    		this.date += szDate.substring(4, 6);
    		this.date += "/";
    		this.date += szDate.substring(6, 8);
    	}
    	else{
    		this.date = szDate;
    	}
    }

    //获取交易日期
    public String getTransDate(){
    	return this.date;
    }

    //设置商家金额
    public void setTransBizAmount(String szAmount){
    	this.bizAmount = szAmount;
    }
    
    //获取商家金额
    public String getTransBizAmount(){
    	return this.bizAmount;
    }
    
    //设置交易金额
    public void setTransAmount(String szAmount){
    	this.amount = szAmount;
    }
    
    //获取交易金额
    public String getTransAmount(){
    	return this.amount;
    }
    
    //设置交易帐户
    public void setTransAccount(String szAccount){
    	this.account = szAccount;
    }
    
    //获取交易帐户
    public String getTransAccount(){
    	return this.account;
    }

    //设置交易时间
    public void setTransTime(String szTime){
    	// Only a 6-character value is split: "123456" becomes "12:34:56". Other lengths, including
    	// the 8-character formatted form, pass through unchanged. A null value throws
    	// NullPointerException.
    	if(szTime.length() == 6){
    		this.time = szTime.substring(0, 2);
    		this.time += ":";
    		this.time += szTime.substring(2, 4);
    		this.time += ":";
    		this.time += szTime.substring(4, 6);
    	}
    	else{
    		this.time = szTime;
    	}
    }

    //获取交易时间
    public String getTransTime(){
    	return this.time;
    }
    
    //设置交易帐户2
    public void setAccount2(String account2){
    	this.account2 = account2;
    }
    
    //获取交易帐户2
    public String getAccount2(){
    	return this.account2;
    }
    
    //设置账户标识
    public void setPayTag(String payTag){
    	this.payTag = payTag;
    }
    
    //获取账户标识
    public String getPayTag(){
    	return this.payTag;
    }
    
    // 设置手续费
    public void setFee(String fee){
    	this.fee = fee;
    }
    
    // 获取手续费
    public String getFee(){
    	return this.fee;
    }
}
