/*
 * Fetches one POI by id and parses the reply as a single PoiInfo object; unlike the list services,
 * it sends no API key.
 */
package com.melrefen.service.impl;

import com.google.gson.Gson;
import com.melrefen.config.DingdingUrl;
import com.melrefen.entity.PoiInfo;
import com.melrefen.service.PoiInfoService;
import com.melrefen.util.HttpConnection;

import java.io.IOException;

/**
 * 
 * @ClassName: com.melrefen.service.impl.PoiInfoImpl
 * @Description: POI信息
 *
 */
public class PoiInfoImpl implements PoiInfoService {

	@Override
	public PoiInfo getPoiInfo(String id) {
		Gson gson = new Gson();
		HttpConnection httpConnection = new HttpConnection();
		String returnDate = "";
		try {
			returnDate = httpConnection.getHttpConnection(DingdingUrl.apiUrl
					+ DingdingUrl.getPoiInfobyIdAction + "?id=" + id, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// No empty-body check comes before parsing, so the empty string left by a failed request
		// goes straight to Gson.
		PoiInfo poiInfo = gson.fromJson(returnDate, PoiInfo.class);
		return poiInfo;
	}

}
