/*
 * Holds three strings, Insure, InsureCost and Text, behind plain getters and setters, and is
 * Serializable so instances can be written with Java serialization.
 */
package com.vallanor.impay.train;

import java.io.Serializable;

/**
 * 列车服务类
 */

public class ServiceInfo implements Serializable
{
    /**
     * Field names start with a capital letter, so each setter assigns the field directly without
     * this.
     */
    private String Insure;
    private String InsureCost;
    private String Text;
    
    public String getInsure()
    {
        return Insure;
    }
    public void setInsure(String insure)
    {
        Insure = insure;
    }
    public String getInsureCost()
    {
        return InsureCost;
    }
    public void setInsureCost(String insureCost)
    {
        InsureCost = insureCost;
    }
    public String getText()
    {
        return Text;
    }
    public void setText(String text)
    {
        Text = text;
    }
}
