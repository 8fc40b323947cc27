package com.vallanor.impay.map;

/**
 * 地图的一些常量
 *
 */


public interface IMapConstant {
	// 叠加物左右边空位宽度
	int OVERLAY_STAR_MARGIN_LR = 2;
	
	// 单个叠加物间隔
	int OVERLAY_STAR_MARGIN_EACH = 2;
	
	// 星号的数目
	int OVERLAY_STAR_NUM = 5;
	
	// 星级图顶部偏移
	int OVERLAY_STAR_TOPOFFSET = 40;
	
	// icon上字大小
	float OVERLAY_TEXT_SIZE = 16;
	
	// 默认的zoom的大小
	int DEFAULT_ZOOM_LEVEL = 16;
	
	// 标记触发宽松度
	int MARK_TRIGGER_RANGE = 30;  
}
