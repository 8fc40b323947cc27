/*
 * Serializable key, description and content triple of text; Room keeps a list of these as its
 * added service entries, and each accessor just reads or writes one field.
 */
package com.vallanor.impay.hotel;

import java.io.Serializable;

public class RateListBean implements Serializable{

    private String Key;
    private String Desp;
    private String Content;


    public String getKey(){
        return Key;
    }
    public void setKey(String Key){
        this.Key=Key;
    }
    public String getDesp(){
        return Desp;
    }
    public void setDesp(String Desp){
        this.Desp=Desp;
    }

    public String getContent(){
        return Content;
    }
    public void setContent(String Content){
        this.Content=Content;
    }
}
