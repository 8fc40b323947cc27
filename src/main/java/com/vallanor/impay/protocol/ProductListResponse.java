/*
 * Parses the required resultBean array into ProductInfo entries and keeps the list ordered by sell
 * price, largest first. Each price is compared as the string that MoneyEncoder.encodeToPost
 * returns.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.ProductInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class ProductListResponse extends QZResponseMessage {

	private ArrayList<ProductInfo> list;

	@Override
	// body's content-to-object conversion
	protected void parseBody(JSONObject obj) throws ParseException {
	    // currPrice holds the encoded price of the list's head and starts from the encoding of
	    // "0"; an item that is not below it goes straight to the front.
	    String currPrice = MoneyEncoder.encodeToPost("0");
		JSONArray categories = (JSONArray) obj.get("resultBean");
		if(categories == null){
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		
		list = new ArrayList<ProductInfo>();
		for(int i = 0; i < categories.size(); i++){
			JSONObject productLine = (JSONObject) categories.get(i);
			ProductInfo productInfo = new ProductInfo();
			productInfo.setProductBarcode((String) productLine.get("barCode"));
			productInfo.setProductName((String) productLine.get("productName"));
			productInfo.setProductImage((String) productLine.get("productImage"));
			// String.valueOf accepts numeric prices, so 12.5 becomes "12.5" and a missing value
			// becomes "null" before encoding.
			productInfo.setProductSellPrice(String.valueOf(productLine.get("sellPrice")));
			productInfo.setProductCostPrice(String.valueOf(productLine.get("costPrice")));
			productInfo.setProductProvider(String.valueOf(productLine.get("provider")));
			
			LogUtil.printInfo("currPrice:" + currPrice);
			if(currPrice.compareTo(MoneyEncoder.encodeToPost(productInfo.getProductSellPrice())) > 0){
			    LogUtil.printInfo("> price:" + productInfo.getProductSellPrice());
			    int j = 0;
			    // Otherwise the item goes before the first entry whose encoded price is not
			    // greater than its own. After such an insert the list has grown past j, so the
			    // append below runs only when no slot was found. If the encodings keep numeric
			    // order, prices 3, 5, 1 end as 5, 3, 1.
			    for(j = 0; j < list.size(); j++)
			    {
			        LogUtil.printInfo("list price:" + list.get(j).getProductSellPrice());
			        if(MoneyEncoder.encodeToPost(list.get(j).getProductSellPrice()).compareTo(MoneyEncoder.encodeToPost(productInfo.getProductSellPrice())) <= 0)
			        {
			            list.add(j, productInfo);
			            break;
			        }
			    }
			    if(j == list.size())
			    {
			        list.add(productInfo);
			    }
			} else {
			    LogUtil.printInfo("<= price:" + productInfo.getProductSellPrice());
			    list.add(0, productInfo);
			    currPrice = MoneyEncoder.encodeToPost(productInfo.getProductSellPrice());
			}
		}
	}

	public ArrayList<ProductInfo> getList(){
		return list;
	}
}
