package com.vallanor.impay.cswiper;

/**
 * Vendor-neutral callbacks that both adapters forward to. The BBPOS adapter never calls
 * onDecodingStart, and the Itron adapter never calls onGetKsnCompleted.
 */
public interface CSwiperStateListener {
	/**
	 * 等待插刷卡器
	 */
	void onWaitingForDevice();
	/**
	 * 刷卡器插入
	 */
	void onDevicePlugged();
	/**
	 * 刷卡器拔出
	 */
	void onDeviceUnplugged();
	
	/**
	 * 错误信息
	 * @param code 错误码
	 * @param message 错误信息
	 */
	void onError(final int code, final String message);

	/**
	 * 没有刷卡器插入
	 */
	void onNoDeviceDetected();
	/**
	 * 刷卡超时信息
	 */
	void onTimeout();
	/**
	 * 等待卡信息
	 */
	void onWaitingForCardSwipe();
	/**
	 * 侦测到卡
	 */
    void onCardSwipeDetected();
	/**
	 * 刷卡中断信息
	 */
   void onInterrupted();
	/**
	 * 解析刷卡器内容
	 * @param formatID 加密方式，只有为TDES时该数据才有效
	 * @param ksn KSN原文，只有为TDES时该数据才有效
	 * @param encTracks 加密后的道信息
	 * @param track1Length track1长度
	 * @param track2Length track2长度
	 * @param track3Length track3长度
	 * @param randomNumber 随机数，防止数据被截取用
	 * @param maskedPAN 解析卡号用
	 * @param expiryDate 解析过期时间用
	 * @param cardHolderName 解析持卡人姓名用
	 * @param cardMAC MAC
	 */
    void onDecodeCompleted(String formatID, String ksn,
                  String encTracks, int track1Length, int track2Length,
                  int track3Length, String randomNumber, String maskedPAN,
                  String expiryDate, String cardHolderName, String cardMAC);

	/**
	 * 刷卡解析错误信息
	 */
	void onDecodeError();
	/**
	 * 正在解析刷卡信息
	 */
	void onDecodingStart();
	/**
	 * 获取KSN
	 */
	void onGetKsnCompleted(String ksn);
}
