/*
 * Base for the swiper wrappers. Subclasses call its empty start, stop, release and
 * change-detection methods through super after driving their own device. The presence and KSN
 * queries are abstract. It also holds a context, a listener and a device type code, which
 * getDevice uses to build a concrete wrapper.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.bbpos.cswiper.CSwiperController;

public abstract class CSwiperAdapter{
	private static CSwiperAdapter m_Instance=null; 
	private CSwiperStateListener  listener;
	private Context  context; 
	
	/**
	 * The default code takes the first branch of getDevice.
	 */
	private int typeDevice=0X2001;  
	private CSwiperController cBbposSwiper;   
	     
	public CSwiperAdapter() {
	}  
	public CSwiperAdapter(Context mContext,CSwiperStateListener mCSwiperStateListener) {
		this.listener = mCSwiperStateListener;
		this.context = mContext;
	} 
	 
	/**
	 * Builds a new CItronSwiper on every call for code 0X2001 or 0X2005 and returns null for any
	 * other code. Context and listener are null if the no-argument constructor was used.
	 */
	public CSwiperAdapter getDevice()
	{ 
		if(this.typeDevice==0X2001)
		{
			return new CItronSwiper(context,listener);
		} 
		else if(this.typeDevice==0X2005)
		{
			return new CItronSwiper(context,listener);
		}
		return null;
	}
	
	
	/**
	 * Only stores the code; it takes effect on the next getDevice call.
	 */
	public void nextDevice(int num)
	{
		typeDevice=num;
	}
	

	
	/**
	 * 设置是否检测设备变化
	 * @param detectDeviceChange 是否检测设备变化
	 */  
	public void setDetectDeviceChange(boolean detectDeviceChange) {}
	/**
	 * 读卡
	 */
	public void startCSwiper(String rand,String appenddata){}  // bbpos
	/**
	 * Each wrapper overrides only the overload its device uses, so calling the other one does
	 * nothing.
	 */
	public void startCSwiper(int ctrlmode, byte[] rand, byte[] appenddata, int timer){}  // itron
 
	/**
	 * 停止
	 */
	public void stopCSwiper(){}
	/**
	 * 注销
	 */
	public void releaseCSwiper(){}
	/**
	 * 获取是否有设备
	 */
	
	public abstract boolean getDeviceHere(); 
	public abstract boolean isDevicePresent();
	  
	/**
	 * 获取KSN
	 */
	public abstract void getKSN();  
	/**
	 * 获取KSN for hex
	 */
	public abstract String getKsn();
}
