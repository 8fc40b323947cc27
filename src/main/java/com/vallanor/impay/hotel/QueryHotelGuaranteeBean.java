/*
 * Serializable holder for a hotel guarantee query result: whether a guarantee is needed, its
 * amount and its rule, all kept as strings with plain accessors.
 */
package com.vallanor.impay.hotel;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure and any field
 * change alters it.
 */
public class QueryHotelGuaranteeBean implements Serializable {
	/**
	 * 查询当前酒店是否需要担保，以及担保金额
	 */
	private String needGuarantee;
	private String guaranteeMoney;
	private String guaranteeRule;
	
	public String getneedGuarantee(){
        return needGuarantee;
    }
    public void setneedGuarantee(String needGuarantee){
        this.needGuarantee=needGuarantee;
    }
    
    public String getguaranteeMoney(){
        return guaranteeMoney;
    }
    public void setguaranteeMoney(String guaranteeMoney){
        this.guaranteeMoney=guaranteeMoney;
    }
    
    public String getguaranteeRule(){
        return guaranteeRule;
    }
    public void setguaranteeRule(String guaranteeRule){
        this.guaranteeRule=guaranteeRule;
    }
    
}
