/*
 * Reads exchange rates from a response that uses the array-style header. parseBody takes the first
 * element of the resultBean array, turns each entry of its rateList into a RateInfo, and
 * getRatesList returns the list.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.RateInfo;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class RateQueryResponseMessage extends QZResponseMessage{
    
    ArrayList<RateInfo> ratesList;
    
    public RateQueryResponseMessage() {}

    @Override
    protected void parseBody(JSONObject obj) throws ParseException {
        
        // A fresh empty list on every parse, so a response without rateList gives an empty list
        // rather than null.
        ratesList = new ArrayList<RateInfo>();
        
        // Assumes resultBean is a non-empty array; if it is missing, this throws
        // NullPointerException, and if it is empty, IndexOutOfBoundsException.
        JSONArray rates = (JSONArray) ((JSONObject) ((JSONArray) obj.get("resultBean")).get(0)).get("rateList");
        
        if (rates != null) {
            extractRates(rates, ratesList);
        }
    }
    
    private void extractRates(JSONArray rates,List<RateInfo> ratesList){

        for (int i = 0; i < rates.size(); i++) {   
            JSONObject rateJson = (JSONObject) rates.get(i);
            RateInfo rate = new RateInfo();
            // The buy and sell keys set the buy and sell rates; name and code are copied as they
            // stand.
            rate.setName((String) rateJson.get("name"));
            rate.setCode((String) rateJson.get("code"));
            rate.setBuyRate((String) rateJson.get("buy"));
            rate.setSellRate((String) rateJson.get("sell"));
            
            LogUtil.printError(rate.getBuyRate());
            LogUtil.printError(rate.getSellPrice());
            
            ratesList.add(rate);
        }
    }

    public ArrayList<RateInfo> getRatesList(){
        return ratesList;
    }
    
    @Override
    public String toString() {
        return "";
    }
}
