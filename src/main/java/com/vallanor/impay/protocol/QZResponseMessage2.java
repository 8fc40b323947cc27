/*
 * Same flow as QZResponseMessage, but for responses whose "result" key holds the header as a
 * single object rather than as an array. Subclasses supply parseBody, which runs only when the
 * status code is "0000".
 */
package com.vallanor.impay.protocol;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class QZResponseMessage2 implements MessageIF {
    
    public static HashMap<String, String> RESULT_MESSAGE = new HashMap<String, String>();
    
    private String resultCode = "0000"; //状态码
    private String message; //状态信息

    private final JSONParser parser = new JSONParser();
    
    private void parseHeader(JSONObject obj) {
        
        String root = obj.toJSONString();
        
        // A "result" value that is not an object throws ClassCastException here, before any status
        // is read.
        JSONObject header = (JSONObject) obj.get("result");
        resultCode = (String) header.get("resultCode");
        message = (String) header.get("message");
    }

    public void parseResponse(String jsonStr) throws ParseException {

        if(jsonStr != null && !jsonStr.equals("")) {

            JSONObject obj = (JSONObject)parser.parse(jsonStr);

            if (obj.containsKey("result")) 
                this.parseHeader(obj);

            // A missing status code or any code other than "0000", for example "0001", skips the
            // body, so subclass data keeps its previous value.
            if ("0000".equals(this.resultCode))
                parseBody(obj);
        }
    }
    
    public String getResultCode() {
        return resultCode;
    }
    
    public String getMessage() {
        return message;
    }
    
    protected abstract void parseBody(JSONObject obj) throws ParseException;
}
