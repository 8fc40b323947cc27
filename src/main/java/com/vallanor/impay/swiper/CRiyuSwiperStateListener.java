/*
 * Callbacks for a Swiper-driven reader: state changes, plug events, timeout, a check step,
 * detection and track-info results with a status code, and update progress given as used and total
 * counts.
 */
package com.vallanor.impay.swiper;

import com.galrora.vipos.Swiper;

/**
 * 内置刷卡头回调<br>
 */
public interface CRiyuSwiperStateListener {
    public void onStatusChange(Swiper.SwiperState status);

    public void onRiyuCheck();

    public void onRiyuDetectedComplete(int status, String cardinfo,String ver);

    void onRiyuPlugged();

    void onRiyuUnPlugged();

    public void onRiyuTimeout();

    public void onRiyuGetTrackInfoComplete(int status,String ksn,String panblock);

    public void onRiyuUpdateAP(int status,int used,int total);
}
