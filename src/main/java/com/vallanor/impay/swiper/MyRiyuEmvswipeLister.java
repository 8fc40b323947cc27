/*
 * Adapts the Swiper card-reader library's SwiperListener callbacks to the app's
 * CRiyuSwiperStateListener. getInstall returns one shared adapter. getInstallRiyuswiper stores the
 * caller's listener and creates the static Swiper once, with this adapter as its listener. Each
 * forwarding callback first checks that both the listener and the Swiper exist, so events that
 * arrive before setup finishes are dropped.
 */
package com.vallanor.impay.swiper;

import android.content.Context;

import com.galrora.vipos.Swiper;

public class MyRiyuEmvswipeLister implements Swiper.SwiperListener {

    public static MyRiyuEmvswipeLister myRiyuEmvswipeLister;
    public static Swiper swiperCtrl;
    private CRiyuSwiperStateListener cRiyuSwiperStateListener;

    public static MyRiyuEmvswipeLister getInstall() {
        if (myRiyuEmvswipeLister == null) {
            myRiyuEmvswipeLister = new MyRiyuEmvswipeLister();
        }
        return myRiyuEmvswipeLister;
    }


    /**
     * 初始化pos
     */
    public Swiper getInstallRiyuswiper(Context context, CRiyuSwiperStateListener cRiyuSwiperStateListener) {
        this.cRiyuSwiperStateListener = cRiyuSwiperStateListener;
        try {
            // Only the first successful call builds the Swiper and sets its timeout; later calls
            // keep the existing one and notify the new listener through onRiyuCheck. Any
            // exception, including one thrown by onRiyuCheck, is swallowed, and null is returned
            // if construction failed.
            if (swiperCtrl == null) {
                System.out.println("创建对象开始");
                swiperCtrl = new Swiper(context, this /* SwiperListener */);
                swiperCtrl.setTimeout(12000);
            } else {
                cRiyuSwiperStateListener.onRiyuCheck();
            }
        } catch (Exception e) {

        }
        return swiperCtrl;
    }


    @Override
    public void onDetectedComplete(int status, String maskedPAN, String encTracks) {
        System.out.println("onDetectedComplete");
        // swiperCtrl is assigned only after the constructor returns, so a callback delivered
        // during construction sees it as null and is dropped.
        if (cRiyuSwiperStateListener != null && swiperCtrl != null){
            cRiyuSwiperStateListener.onRiyuDetectedComplete(status, maskedPAN, encTracks);
        }
    }

    /**
     * The masked PAN from onGetPan is not forwarded; the detect and track-info callbacks carry it
     * instead.
     */
    @Override
    public void onGetPan(int status, String maskedPAN) {

    }

    @Override
    public void onGetTrackInfoComplete(int status, String maskedPAN, String encTracks) {
        if (cRiyuSwiperStateListener != null && swiperCtrl != null){
            cRiyuSwiperStateListener.onRiyuGetTrackInfoComplete(status, maskedPAN, encTracks);
        }
    }

    @Override
    public void onPlugged() {
        if (cRiyuSwiperStateListener != null && swiperCtrl != null){
            cRiyuSwiperStateListener.onRiyuPlugged();
        }
    }

    @Override
    public void onStatusChange(Swiper.SwiperState status) {
        if (cRiyuSwiperStateListener != null && swiperCtrl != null){
            System.out.println("onStatusChange");
            cRiyuSwiperStateListener.onStatusChange(status);
        }
    }

    @Override
    public void onTimeout() {
        if (cRiyuSwiperStateListener != null && swiperCtrl != null){
            System.out.println("onTimeout");
            cRiyuSwiperStateListener.onRiyuTimeout();
        }
    }

    @Override
    public void onUnPlugged() {
        if (cRiyuSwiperStateListener != null && swiperCtrl != null){
            cRiyuSwiperStateListener.onRiyuUnPlugged();
        }
    }

    @Override
    public void onUpdateAP(int status, int progress, int total) {
        if (cRiyuSwiperStateListener != null && swiperCtrl != null){
            cRiyuSwiperStateListener.onRiyuUpdateAP(status, progress, total);
        }
    }
}
