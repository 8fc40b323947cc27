/*
 * Callbacks for plug, unplug, timeout, waiting for a PIN or a card, and delivery of a card number
 * and a KSN.
 */
package com.vallanor.impay.swiper;

public abstract interface CFskSwiperStateListener {
    void OnFskDevicePlug();
    void OnFskDeviceUnPlug();
    void OnFskTimeout();
    void OnFskWaitingPin();
    void OnFskWaitingcard();
    void onFskGetCardNo(String no);
    void onFskGetKsn(String ksn);
}
