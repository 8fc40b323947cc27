package com.vallanor.impay.data;

import com.vallanor.impay.utils.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Description:builds the request strings for the exchange rate query
 *
 */
public class NetRateEx implements Serializable {

	/**
	 * Must be set before MallgetExchangeRate is built; encoding a null value throws
	 * NullPointerException.
	 */
	private String bankName;
	
    private String reqStr;
    private String reqStrToSign;
    /**
     * Description:construct the request string
     * 
     * @return String
     */
    public String getRequestStr(String doAction){
      	// Any other doAction yields an empty string.
      	reqStr = "";
    	try{        
          if("MallgetExchangeRate".equals(doAction))
          {
            reqStr = "&amp;bankName=" + URLEncoder.encode(bankName, "UTF-8");
          }
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            reqStr="";       
        }
      LogUtil.printInfo(reqStr);
      return reqStr;         
    }
    
    /**
     * Description:construct the string to sign
     * 
     * @return String
     */
    public String getRequestStrToSign(String doAction){
      	reqStrToSign = "";
    	try{        
          if("MallgetExchangeRate".equals(doAction))
          {
            // The string to sign is just the encoded bank name, the same value the request
            // carries.
            reqStrToSign = URLEncoder.encode(bankName, "UTF-8");
          }
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            reqStrToSign="";       
        }
      LogUtil.printInfo(reqStrToSign);
      return reqStrToSign;    
    }
    
    /**
     * Description:set the value of datum
     * 
     * @param String
     * @return void
     */
    public void setBankName(String bankName){
        this.bankName = bankName;
    }
}
