/*
 * Base parser for responses whose "result" key holds an array with the status header as its first
 * element. parseResponse parses the text, reads the status from that header, and hands the whole
 * object to the subclass's parseBody only when the status is "0000".
 */
package com.vallanor.impay.protocol;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class QZResponseMessage implements MessageIF {
    
    public static HashMap<String, String> RESULT_MESSAGE = new HashMap<String, String>();
    
    /**
     * Starts at the success code, so a response with no "result" key still reaches parseBody.
     */
    private String resultCode = "0000"; //状态码
    private String message; //状态信息

    private final JSONParser parser = new JSONParser();
    
    private void parseHeader(JSONObject obj) {
        
        String root = obj.toJSONString();
        
        // Only element 0 of the array is read; a missing resultCode key leaves resultCode null,
        // which then skips parseBody.
        JSONObject header = (JSONObject) ((JSONArray) obj.get("result")).get(0);
        resultCode = (String) header.get("resultCode");
        message = (String) header.get("message");
    }

    public void parseResponse(String jsonStr) throws ParseException {

        // A null or empty string parses nothing and leaves the previous status in place; malformed
        // JSON throws ParseException from the parser.
        if(jsonStr != null && !jsonStr.equals("")) {

            JSONObject obj = (JSONObject)parser.parse(jsonStr);

            if (obj.containsKey("result")) 
                this.parseHeader(obj);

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
