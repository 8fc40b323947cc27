/*
 * Holds the fields of a mall request and builds, by action name, a "&amp;name=value" query
 * fragment and a signing string of the same values joined without names, in the same order.
 * Setters fill the fields first; then both builders are called with the same action, and each
 * stores its result in its own field before returning it. Fields such as productType, searchName,
 * contact or remark are URL-encoded as UTF-8, while barCode, pageIndex, amount, addressId, phone
 * and postalCode are appended as they are. MallqueryProduct and any unlisted action give empty
 * strings. A field that the chosen action encodes must be non-null, or URLEncoder throws
 * NullPointerException.
 */
package com.vallanor.impay.data;

import com.vallanor.impay.utils.LogUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NetShoppingEx implements Serializable {

	private String productType;
	private String smallType;
	private String searchName;
	private String barCode;
	private String pageIndex;
	
	//MallproductTransExpenses
	//MalljfpaySubmitPayInfo
	private String products;
	/**
	 * Filled by setTransAmount and sent unencoded as the amount parameter.
	 */
	private String amount;
	private String addressId;
	private String contact;
	private String phone;
	private String province;
	private String detailAddress;
	private String postalCode;
	/**
	 * URL-encoded like the other address text before it is sent.
	 */
	private String remark;
		
    private String reqStr;
    private String reqStrToSign;
    
    

    /**
     * Description:construct the request string
     * 
     * @return String
     */
    public String getRequestStr(String doAction){
      	// Reset first, so unknown actions return an empty string.
      	reqStr = "";
    	try{        
          
    	  // barCode is sent unencoded, unlike the text fields in the other branches.
    	  if("MallqueryProductByBarCode".equals(doAction))
          {
        	reqStr = "&amp;barCode="+barCode;
          }
          else if("MallqueryProduct".equals(doAction))
          {
        	  // This action sends no parameters, so the fragment stays empty on purpose.
        	  reqStr = "";
          }
          else if("MallqueryProductByType".equals(doAction))
          {
            reqStr = "&amp;productType=" + URLEncoder.encode(productType, "UTF-8");
          } 
    	  else if("MallqueryProductBySmallType".equals(doAction))
          {
            reqStr = "&amp;productType=" + URLEncoder.encode(productType, "UTF-8");
            reqStr = reqStr + "&amp;smallType=" + URLEncoder.encode(smallType, "UTF-8");
          }
    	  else if("MallselectProduct".equals(doAction))
          {
            reqStr = "&amp;searchName=" + URLEncoder.encode(searchName, "UTF-8");
            // pageIndex is appended unencoded after the encoded search text.
            reqStr = reqStr + "&amp;pageIndex=" + pageIndex;
          }
    	  else if("MallproductTransExpenses".equals(doAction))
          {
            reqStr = "&amp;products=" + URLEncoder.encode(products, "UTF-8");
          }
    	  else if("MalljfpaySubmitPayInfo".equals(doAction))
          {
    		// Sends nine parameters, all read from fields; none of them may be null where it is
    		// encoded.
    		reqStr = "&amp;products=" + URLEncoder.encode(products, "UTF-8");
            reqStr = reqStr + "&amp;amount=" + amount;
            reqStr = reqStr + "&amp;addressId=" + addressId;
            reqStr = reqStr + "&amp;contact=" + URLEncoder.encode(contact, "UTF-8");
            reqStr = reqStr + "&amp;phone=" + phone;
            reqStr = reqStr + "&amp;province=" + URLEncoder.encode(province, "UTF-8");
            reqStr = reqStr + "&amp;detailAddress=" + URLEncoder.encode(detailAddress, "UTF-8");
            reqStr = reqStr + "&amp;postalCode=" + postalCode;
            reqStr = reqStr + "&amp;remark=" + URLEncoder.encode(remark, "UTF-8");
          }
	   
        }catch(UnsupportedEncodingException e){
            // UTF-8 is always available in Java, so this fallback to an empty string should not
            // occur in practice.
            e.printStackTrace();
            reqStr="";       
        }
      // Logged for every action, including after an encoding failure.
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
			// Each branch repeats its request branch with names and separators removed, so both
			// strings must be kept in step when a parameter is added.
			if ("MallqueryProductByBarCode".equals(doAction)) {
				reqStrToSign = barCode;
			} else if ("MallqueryProduct".equals(doAction)) {
				reqStrToSign = "";
			} else if ("MallqueryProductByType".equals(doAction)) {
				reqStrToSign = URLEncoder.encode(productType, "UTF-8");
			} else if ("MallqueryProductBySmallType".equals(doAction)) {
				reqStrToSign = URLEncoder.encode(productType, "UTF-8");
				reqStrToSign = reqStrToSign + URLEncoder.encode(smallType, "UTF-8");
			} else if ("MallselectProduct".equals(doAction)) {
				// searchName "a b" with pageIndex "2" gives the signing string "a+b2", matching
				// the request "&amp;searchName=a+b&amp;pageIndex=2".
				reqStrToSign = URLEncoder.encode(searchName, "UTF-8");
				reqStrToSign = reqStrToSign + pageIndex;
			} else if ("MallproductTransExpenses".equals(doAction)) {
				reqStrToSign = URLEncoder.encode(products, "UTF-8");
			} else if ("MalljfpaySubmitPayInfo".equals(doAction)) {
				// Values are joined in the same order as the request fragment, and a null
				// unencoded value becomes the text "null".
				reqStrToSign = URLEncoder.encode(products, "UTF-8");
				reqStrToSign = reqStrToSign + amount;
				reqStrToSign = reqStrToSign + addressId;
				reqStrToSign = reqStrToSign + URLEncoder.encode(contact, "UTF-8");
				reqStrToSign = reqStrToSign + phone;
				reqStrToSign = reqStrToSign + URLEncoder.encode(province, "UTF-8");
				reqStrToSign = reqStrToSign
						+ URLEncoder.encode(detailAddress, "UTF-8");
				reqStrToSign = reqStrToSign + postalCode;
				reqStrToSign = reqStrToSign + URLEncoder.encode(remark, "UTF-8");
			} 
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            reqStrToSign="";       
        }
      // Logged for every action, like the request string.
      LogUtil.printInfo(reqStrToSign);
      return reqStrToSign;    
    }
   
    /**
     * Description:set the value of datum
     * 
     * @param String
     * @return void
     */
    public void setProductType(String productType){
        this.productType = productType;
    }
    
    public void setSmallType(String smallType){
        this.smallType = smallType;
    }
    
    public void setSearchName(String searchName){
        this.searchName = searchName;
    }
    
    public void setPageIndex(String pageIndex){
        this.pageIndex = pageIndex;
    }
    
    public void setBarCode(String barCode){
        this.barCode = barCode;
    }
    
    public void setProducts(String products){
		this.products = products;
	}
	
	/**
	 * Stored as amount, the value sent under that name in MalljfpaySubmitPayInfo.
	 */
	public void setTransAmount(String amount){
		this.amount = amount;
	}
    
	public void setAddressId(String addressId){
		this.addressId = addressId;
	}
    
	public void setContact(String contact){
		this.contact = contact;
	}
    
	public void setPhone(String phone){
		this.phone = phone;
	}
    
	public void setProvince(String province){
		this.province = province;
	}
    
	public void setDetailAddress(String detailAddress){
		this.detailAddress = detailAddress;
	}
    
	public void setPostalCode(String postalCode){
		this.postalCode = postalCode;
	}
    
	public void setRemark(String remark){
		this.remark = remark;
	}
}
