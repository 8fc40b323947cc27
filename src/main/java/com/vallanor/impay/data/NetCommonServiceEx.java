/*
 * Holds the fields of one golf or tour request and turns them, by action name, into two strings: a
 * query fragment of "&amp;name=value" pairs and a signing string made of the same values joined
 * with no names or separators, in the same order. Callers fill the needed fields through the
 * setters, then call getRequestStr and getRequestStrToSign with the same action; each method
 * stores its result in its own field and returns it. For lookups by id and for reservations, the
 * fields read depend on whether businessType equals Constants.TYPE_GLOF. Only
 * UnsupportedEncodingException is caught, so a null field that an action reads ends the call with
 * a NullPointerException. clear() nulls every String field so the object can be reused.
 */
package com.vallanor.impay.data;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.utils.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Description:builds the request strings for the golf and tour services
 *
 */
public class NetCommonServiceEx implements Serializable {

	private static final long serialVersionUID = 7769648186164844448L;
	private String businessType;
    private String city;
    private String area;
    private String id;
    /**
     * Last results of the two builders, overwritten on every call, so they only reflect the most
     * recent action.
     */
    private String reqStr;
    private String reqStrToSign;
    
    /**
     * Golf lookups and reservations keep only its first ten characters and drop the dashes, so a
     * year-month-day value written with dashes becomes eight digits; a shorter value makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private String gfDate;
    private String nowPrice;
    private String gfTime;
    private String gfNumber;
    private String contactName;
    private String contactNumber;
    private String reservationRequest;
    private String placeName;
    /**
     * Read only for non-golf reservations, where it supplies the cardholder and identity values.
     */
    private CreditCardInfo creditcard;
    
    /**
     * Description:clear the data information
     * 
     * @return void
     */
    public void clear(){
    	// creditcard is not reset here and keeps whatever setCreditCardInfo last stored.
    	businessType =null;
    	city = null;
    	area = null;
    	id = null;
    	reqStr = null;
    	reqStrToSign = null;
    	gfDate = null;
    	nowPrice = null;
    	gfTime = null;
    	gfNumber = null;
    	contactName = null;
    	contactNumber = null;
    	reservationRequest = null;
    	placeName = null;
    }
    /**
     * Description:construct the request string
     * 
     * @return String
     */
    public String getRequestStr(String doAction){
      	// Reset first, so an action that matches no branch returns an empty string.
      	reqStr = "";
    	try{        
          if("GolfqueryCityByType".equals(doAction) || "TourqueryHighByType".equals(doAction))
          {
          	reqStr = "&amp;businessType="+businessType;
          }
          else if("GolfqueryAreaByCityType".equals(doAction))
          {
             // Only city is URL-encoded; businessType is appended as it is, so it must already be
             // safe to put in a query.
             reqStr = "&amp;city=" + URLEncoder.encode(city, "UTF-8");
             reqStr = reqStr + "&amp;businessType="+businessType;       
          }
          else if("GolfqueryAllByCityTypeArea".equals(doAction))
          {
        	 reqStr = "&amp;city=" + URLEncoder.encode(city, "UTF-8");
             reqStr = reqStr + "&amp;businessType="+businessType;    
             reqStr = reqStr + "&amp;area=" + URLEncoder.encode(area, "UTF-8");         
          }
          else if("GolfqueryById".equals(doAction))
          {
            // id is sent unencoded, and businessType must be non-null because equals is called on
            // it.
            reqStr = "&amp;id=" + id;
            
            if(businessType.equals(Constants.TYPE_GLOF)){
            	reqStr = reqStr + "&amp;gfDate=" + gfDate.substring(0, 10).replaceAll("-", "");
            }else{
            	// Non-golf types still send the gfDate name with an empty value, while the signing
            	// string for them gets no date part at all.
            	reqStr = reqStr + "&amp;gfDate=";
            }
          }
          else if("GolfjfpayReservation".equals(doAction))
          {
          	// Golf reservations send booking details, and any other business type is treated as a
          	// tour payment with card data.
          	if(businessType.equals(Constants.TYPE_GLOF)){
          		reqStr = "&amp;nowPrice=" + nowPrice;
                reqStr = reqStr + "&amp;gfDate=" + gfDate.substring(0, 10).replaceAll("-", "");
                reqStr = reqStr + "&amp;gfTime=" + gfTime;
                reqStr = reqStr + "&amp;gfNumber=" + gfNumber;
                reqStr = reqStr + "&amp;contactName=" + URLEncoder.encode(contactName, "UTF-8");
                reqStr = reqStr + "&amp;contactNumber=" + contactNumber;
                reqStr = reqStr + "&amp;reservationRequest=" + URLEncoder.encode(reservationRequest, "UTF-8");
                reqStr = reqStr + "&amp;placeName=" + URLEncoder.encode(placeName, "UTF-8");
                reqStr = reqStr + "&amp;businessType="+businessType;      
          	}else{
          		//jfpay Tour
          		reqStr = "&amp;cardownerName=" + URLEncoder.encode(creditcard.getPersonName(), "UTF-8");
          		// Apart from the cardholder name, card values go in unencoded, so they must not
          		// contain characters such as '&amp;' or '='.
          		reqStr = reqStr + "&amp;cardNumber=" + creditcard.getCardNum();
          		reqStr = reqStr + "&amp;cardValidity=" + creditcard.getExpireDate();
          		reqStr = reqStr + "&amp;pidType=" + creditcard.getIdType();
          		reqStr = reqStr + "&amp;pidNumber=" + creditcard.getIdNum();
          		reqStr = reqStr + "&amp;guarantorPhone=" + contactNumber;
          		reqStr = reqStr + "&amp;businessType="+businessType; 
          	}
          }
        }catch(UnsupportedEncodingException e){
            // UTF-8 support is required of every Java platform, so in practice this branch does
            // not run; if it did, the caller would get an empty string.
            e.printStackTrace();
            reqStr="";       
        }
      // credit card data stays out of the log
      if(!"GolfjfpayReservation".equals(doAction) || Constants.TYPE_GLOF.equals(businessType)){
          // Runs after the catch as well, so an empty string is logged when encoding failed.
          LogUtil.printInfo(reqStr);
      }
      return reqStr;         
    }
    
    /**
     * Description:construct the string to sign
     * 
     * @return String
     */
    public String getRequestStrToSign(String doAction){
      	// Same reset as in getRequestStr, so unknown actions sign an empty string.
      	reqStrToSign = "";
    	try{     
          if("GolfqueryCityByType".equals(doAction) || "TourqueryHighByType".equals(doAction))
          {
          	// For these two actions the signing string is just the business type value.
          	reqStrToSign = businessType;
          }
          else if("GolfqueryAreaByCityType".equals(doAction))
          {
             // Encoding matches the request, so the signed text equals the sent text: city "A B"
             // with businessType "1" gives the request "&amp;city=A+B&amp;businessType=1" and the
             // signing string "A+B1".
             reqStrToSign = URLEncoder.encode(city, "UTF-8");
             reqStrToSign = reqStrToSign + businessType;       
          }
          else if("GolfqueryAllByCityTypeArea".equals(doAction))
          {
        	 reqStrToSign = URLEncoder.encode(city, "UTF-8");
             reqStrToSign = reqStrToSign + businessType;     
             reqStrToSign = reqStrToSign + URLEncoder.encode(area, "UTF-8");         
          }
          else if("GolfqueryById".equals(doAction))
          {
            // For non-golf types the signing string is only id, with no date.
            reqStrToSign = id;
          if(businessType.equals(Constants.TYPE_GLOF)){
            	reqStrToSign = reqStrToSign + gfDate.substring(0, 10).replaceAll("-", "");  
              }
            
          }
          else if("GolfjfpayReservation".equals(doAction))
          {
          	if(businessType.equals(Constants.TYPE_GLOF)){
          		// Joins the same nine values as the golf branch of getRequestStr, in the same
          		// order; a null nowPrice is concatenated as the text "null".
          		reqStrToSign = nowPrice;
                reqStrToSign = reqStrToSign + gfDate.substring(0, 10).replaceAll("-", "");
                reqStrToSign = reqStrToSign + gfTime;
                reqStrToSign = reqStrToSign + gfNumber;
                reqStrToSign = reqStrToSign + URLEncoder.encode(contactName, "UTF-8");
                reqStrToSign = reqStrToSign + contactNumber;
                reqStrToSign = reqStrToSign + URLEncoder.encode(reservationRequest, "UTF-8");
                reqStrToSign = reqStrToSign + URLEncoder.encode(placeName, "UTF-8");
                reqStrToSign = reqStrToSign + businessType;      
          	}else{
          		//jfpay Tour
          		reqStrToSign = URLEncoder.encode(creditcard.getPersonName(), "UTF-8");
          		// Card fields follow the cardholder name in the order used by the request, ending
          		// with contactNumber and businessType.
          		reqStrToSign = reqStrToSign + creditcard.getCardNum();
          		reqStrToSign = reqStrToSign + creditcard.getExpireDate();
          		reqStrToSign = reqStrToSign + creditcard.getIdType();
          		reqStrToSign = reqStrToSign + creditcard.getIdNum();
          		reqStrToSign = reqStrToSign + contactNumber;
          		reqStrToSign = reqStrToSign + businessType; 
          	}
          }
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            reqStrToSign="";       
        }
      // credit card data stays out of the log
      if(!"GolfjfpayReservation".equals(doAction) || Constants.TYPE_GLOF.equals(businessType)){
          // Same logging rule as for the request string, so the tour signing string, which holds
          // the card values, is not printed.
          LogUtil.printInfo(reqStrToSign);
      }
      return reqStrToSign;    
    }
   
    /**
     * Description:set the value of datum
     * 
     * @param String
     * @return void
     */
    public void setBusinessType(String businessType){
        this.businessType = businessType;
    }

    public void setCity(String cityName){
        this.city = cityName;
    }
    
    public void setArea(String areaName){
        this.area = areaName;
    }
 
    public void setId(String golfId){
        this.id = golfId;
    }
        
    public void setNowPrice(String nowPrice){
        this.nowPrice = nowPrice;
    }
    /**
     * Stored as gfDate, which the golf branches cut to ten characters.
     */
    public void setDate(String gfDate){
        this.gfDate = gfDate;
    }
    
    public String getDate(){
    	return gfDate;
    }
    public void setTime(String gfTime){
        this.gfTime = gfTime;
    }
    /**
     * Stored as gfNumber and sent only in golf reservations.
     */
    public void setPersonNumber(String gfNumber){
        this.gfNumber = gfNumber;
    }
    public void setContactName(String contactName){
        this.contactName = contactName;
    }
    public String getContactName(){
    	return contactName;
    }
    /**
     * Sent as contactNumber for golf reservations and as guarantorPhone for tour reservations.
     */
    public void setContactNumber(String contactNumber){
        this.contactNumber = contactNumber;
    }
    
    public String getContactNumber(){
    	return contactNumber;
    }
    
    public void setReservationRequest(String reservationRequest){
        this.reservationRequest = reservationRequest;
    }
    
    /**
     * Stores the reference as given; it must be set before a tour reservation is built.
     */
    public void setCreditCardInfo(CreditCardInfo creditcard){
    	this.creditcard = creditcard;
    }
    
    public void setPlaceName(String placeName){
        this.placeName = placeName;
    }
}
