/*
 * Parses a station list reply into resultMap, a map from each key of the result object to a list
 * of TrainCity entries. parseBody reads summary.version first. It then takes the station object
 * from SharedPreferences when the cached version matches, or otherwise from the reply's
 * resultBean, which it caches together with the version. Each array under a key becomes TrainCity
 * objects appended to any list already stored for that key, so calling parseBody twice on one
 * instance repeats entries.
 */
package com.vallanor.impay.train;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CityTrainResponse
{

    /**
     * Filled by parseBody and returned as-is by getResultMap. setResultMap swaps in another map,
     * and later parses append to that map.
     */
    private HashMap<String, ArrayList<TrainCity>> resultMap;
    private JSONParser parser;
    private String houseFlagStr;
    private SharedPreferences preference;
    
    public CityTrainResponse(final Context context)
    {
        resultMap = new HashMap<String, ArrayList<TrainCity>>();

        parser = new JSONParser();
        
        // Private preferences file holding the cached station JSON under trainInfoFlag and its
        // version under houseFlag.
        preference = context.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
        
    }

    public void parseBody(String responseBody)
        throws ParseException
    {
        JSONObject trainCity = (JSONObject)parser.parse(responseBody);
        
        JSONObject summaryObj= (JSONObject )trainCity.get("summary");
        houseFlagStr = (String)summaryObj.get("version");
        
        
        JSONObject baseJson = null;
        
        // The cached copy is used when a copy is stored and the stored version equals the
        // response version.
        if(preference.contains("trainInfoFlag") && preference.getString("houseFlag", "1").equals(houseFlagStr))
        {
            // If houseFlag was never stored, the default 1 is compared with the version, so a
            // cache without a version is used only when the reply version is 1.
            String  cityTrain = preference.getString("trainInfoFlag", "");
            baseJson = (JSONObject)parser.parse(cityTrain);
        }
        else
        {
            if(trainCity.get("resultBean") instanceof String )
            {
               
                String resultBeanStr = (String )trainCity.get("resultBean") ;
                // Drops the first and last characters before parsing, so a 12-character value
                // becomes the 10 in between. A value shorter than two characters makes substring
                // throw.
                resultBeanStr =resultBeanStr.substring(1, resultBeanStr.length()-1);
                
                LogUtil.printInfo(resultBeanStr);
                baseJson = (JSONObject)parser.parse(resultBeanStr);
            }
            else 
            {
                baseJson = (JSONObject)trainCity.get("resultBean");
           
            }
            
            // The object is stored as JSON text through its string form. Each line commits on its
            // own, so the two keys are written in two separate commits.
            preference.edit().putString("trainInfoFlag", "" +  baseJson).commit();
            preference.edit().putString("houseFlag", houseFlagStr).commit();
            
            
        }
        

        Set<String> mapSet = baseJson.keySet();
        Iterator<String> itor = mapSet.iterator();

        while (itor.hasNext())
        {
            String key = itor.next();
            ArrayList<TrainCity> trainCitys = null;
            
            // Reusing an existing list means a second parse appends to it instead of replacing it.
            if (resultMap.containsKey(key))
            {
                trainCitys = resultMap.get(key);
            }
            else
            {
                trainCitys = new ArrayList<TrainCity>();
            }

            JSONArray citys = (JSONArray)baseJson.get(key);
            // A key whose value is JSON null aborts the whole parse, after entries for keys read
            // earlier have already been added.
            if (citys == null)
            {
                throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
            }
            else
            {
                for (int i = 0; i < citys.size(); i++)
                {
                    JSONObject city = (JSONObject)citys.get(i);
                    TrainCity trainCity1 = new TrainCity();
                    trainCity1.setStationName((String)city.get("STATIONNAME"));
                    trainCity1.setCode((String)city.get("CODE"));
                    trainCity1.setFirstCode((String)city.get("FIRSTCODE"));
                    trainCity1.setFullCode((String)city.get("FULLCODE"));
                    trainCitys.add(trainCity1);
                }
                
                resultMap.put(key, trainCitys);
            }

        }
    }
    
   
    public String getHouseFlag()
    {
        // Null until parseBody has read the summary.
        return houseFlagStr;
    }
    
    public HashMap<String, ArrayList<TrainCity>> getResultMap()
    {
        return resultMap;
    }

    public void setResultMap(HashMap<String, ArrayList<TrainCity>> resultMap)
    {
        this.resultMap = resultMap;
    }

}
