package com.melrefen.service;

import com.melrefen.entity.PoiInfo;

/**
 * 
 * @ClassName: service.PoiInfoService
 * @Description: POI信息
 *
 */
public interface PoiInfoService {

	/**
	 * 
	 * @Title: getPoiInfo
	 * @Description: POI信息
	 * @param id POI的ID
	 * @return PoiInfo POI信息
	 */
	public PoiInfo getPoiInfo(String id);
}
