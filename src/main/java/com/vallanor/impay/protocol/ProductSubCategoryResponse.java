/*
 * Builds a list of ProductInfo entries from the required resultBean array, one per subcategory,
 * storing each entry's smallType text as the product name.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.ProductInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class ProductSubCategoryResponse extends QZResponseMessage {

	private ArrayList<ProductInfo> list;

	@Override
	// body's content-to-object conversion
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONArray categories = (JSONArray) obj.get("resultBean");
		// A missing resultBean raises ParseException and leaves any earlier list unchanged.
		if(categories == null){
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		
		list = new ArrayList<ProductInfo>();
		for(int i = 0; i < categories.size(); i++){
			JSONObject category = (JSONObject) categories.get(i);
			ProductInfo productInfo = new ProductInfo();
			productInfo.setProductName((String) category.get("smallType"));
			list.add(productInfo);
		}
	}

	public ArrayList<ProductInfo> getList(){
		return list;
	}
}
