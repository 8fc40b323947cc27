/*
 * Bridges the WisePad Bluetooth reader's controller callbacks to the app's
 * CMbosSwiperStateListener. getInstall hands out one shared adapter. getInstallEmvseipe stores the
 * caller's listener and creates the static WisePadController once, with this adapter as its
 * listener, so later calls only replace the listener that receives events. Connection, scan,
 * card-check, amount, PIN-request, online-processing and transaction-result callbacks are
 * forwarded one-to-one. The connect and disconnect callbacks also update the static isConntectBule
 * flag, and callbacks with empty bodies never reach the app listener.
 */
package com.vallanor.impay.swiper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bbpos.wisepad.WisePadController;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

//蓝牙pos机实例类
public class MyMposEmvswipeLister implements WisePadController.WisePadControllerListener {
    private static MyMposEmvswipeLister myMposEmvswipeLister;
    /**
     * Shared by every caller through this static field; it stays null if construction in
     * getInstallEmvseipe failed.
     */
    public static WisePadController wisePadController;
    /**
     * Receiver of every forwarded event. It is used without a null check, so getInstallEmvseipe
     * must run before the controller delivers any forwarded callback, or a NullPointerException
     * follows.
     */
    private CMbosSwiperStateListener cMbosSwiperStateListener;
    /**
     * Set true by onBTv2Connected and onBTv4Connected and false by the matching disconnect
     * callbacks; nothing else here changes it, so it reflects the last Bluetooth connect or
     * disconnect event of either kind.
     */
    public static boolean isConntectBule = false;

    /**
     * 获取一个实例对象
     */
    public static MyMposEmvswipeLister getInstall() {
        // Created on the first call; later calls return the same adapter, which holds only one
        // listener at a time.
        if (myMposEmvswipeLister == null) {
            myMposEmvswipeLister = new MyMposEmvswipeLister();
        }
        return myMposEmvswipeLister;
    }

    /**
     * 初始化pos
     */
    public WisePadController getInstallEmvseipe(Context context, CMbosSwiperStateListener cMposSwiperStateListener) {
        // The listener is replaced on every call, even when the controller already exists, so the
        // most recent caller receives all later events.
        cMbosSwiperStateListener = cMposSwiperStateListener;
        if (wisePadController == null) {
            // A constructor failure is printed and swallowed; the method then returns null, and
            // the next call tries creation again.
            try {
                wisePadController = new WisePadController(context, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wisePadController;
    }

    /**
     * 当未找到音频装置时。这个方法会被触发。
     */
    @Override
    public void onAudioDeviceNotFound() {
    }

    /**
     * 当连接到一个已配对的装置。這个方法会被触发。
     *
     * @param connectedDevice 已配对的装置。
     */
    @Override
    public void onBTv2Connected(BluetoothDevice connectedDevice) {
        // The flag is set before forwarding, so a listener that reads isConntectBule during this
        // callback already sees the connected state.
        isConntectBule = true;
        cMbosSwiperStateListener.onBTv2Connected(connectedDevice);
    }

    /**
     * 当已搜索到蓝牙2.0 W50无线装置。這个方法会被触发。
     */
    @Override
    public void onBTv2Detected() {
        cMbosSwiperStateListener.onBTv2Detected();
    }

    /**
     * 当Host接收到蓝牙2.0 W50无线装置的列表。这个方法会被触发。
     *
     * @param foundBTv2Devices 蓝牙2.0 W50无线装置的列表。
     */
    @Override
    public void onBTv2DeviceListRefresh(List<BluetoothDevice> foundBTv2Devices) {
        // The device list is forwarded as received, without filtering.
        cMbosSwiperStateListener.onBTv2DeviceListRefresh(foundBTv2Devices);
    }

    /**
     * 当无法搜索到蓝牙2.0 W50无线装置。这个方法会被触发。
     */
    @Override
    public void onBTv2DeviceNotFound() {
    }

    /**
     * 当蓝牙2.0 W50无线装置已断开已连接的装置。這个方法会被触发。
     */
    @Override
    public void onBTv2Disconnected() {
        // Cleared before forwarding, so a listener that reads isConntectBule during this callback
        // sees the disconnected state.
        isConntectBule = false;
        cMbosSwiperStateListener.onBTv2Disconnected();
    }

    /**
     * 当蓝牙2.0 W50无线装置已完成扫描。這个方法会被触发。
     */
    @Override
    public void onBTv2ScanStopped() {
        cMbosSwiperStateListener.onBTv2ScanStopped();
    }

    /**
     * 当蓝牙2.0 W50无线装置已经过了指定时间后搜索不到W50无线装置。這个方法会被触发。
     */
    @Override
    public void onBTv2ScanTimeout() {
        cMbosSwiperStateListener.onBTv2ScanTimeout();
    }

    /**
     * 当连接到蓝牙4.0装置。這个方法会被触发。
     */
    @Override
    public void onBTv4Connected() {
        // Bluetooth 4.0 connections set the same flag as 2.0, so the flag does not tell which
        // transport is in use.
        isConntectBule = true;
        cMbosSwiperStateListener.onBTv4Connected();
        LogUtil.printInfo("蓝牙4连接");
    }

    /**
     * 当Host已接收到W50无线装置的列表。這個方法会被触发
     *
     * @param foundBTv4Devices 蓝牙4.0 W50无线装置的列表。
     */
    @Override
    public void onBTv4DeviceListRefresh(List<BluetoothDevice> foundBTv4Devices) {
        cMbosSwiperStateListener.onBTv4DeviceListRefresh(foundBTv4Devices);
    }

    /**
     * 当已从蓝牙4.0装置断开。這個方法会被触发
     */
    @Override
    public void onBTv4Disconnected() {
        // Clears the same flag that the 2.0 callbacks use.
        isConntectBule = false;
        cMbosSwiperStateListener.onBTv4Disconnected();
        LogUtil.printInfo("蓝牙4断开");
    }

    /**
     * 当蓝牙4.0 W50无線装置已完成扫描。這個方法会被触发。
     */
    @Override
    public void onBTv4ScanStopped() {
        cMbosSwiperStateListener.onBTv4ScanStopped();
    }

    /**
     * 当蓝牙4.0 W50无线装置已经过了指定时间后搜索不到W50无线装置。這个方法会被触发。
     */
    @Override
    public void onBTv4ScanTimeout() {
        cMbosSwiperStateListener.onBTv4ScanTimeout();
    }

    /**
     * 当WisePad内建的电池是低电量。這个方法会被触发。
     */
    @Override
    public void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {
        cMbosSwiperStateListener.onBatteryLow(batteryStatus);
    }

    /**
     * 当一个方法错误发生。這个方法会被触发。
     */
    @Override
    public void onError(WisePadController.Error errorState) {
        // Errors are passed on as the controller's own Error value, without translation.
        cMbosSwiperStateListener.onError(errorState);
    }

    /**
     * 当打印机操作结束。這个方法會被触发。
     */
    @Override
    public void onPrinterOperationEnd() {
    }

    /**
     * 当需要主机处理通知时。這个函数会被触发。
     */
    @Override
    public void onRequestAdviceProcess(String tag_DF8115) {
    }

    /**
     * 当需要检查终端機与后台主机之间的网络连接。這个方法会被触发
     */
    @Override
    public void onRequestCheckServerConnectivity() {
    }

    /**
     * 当需要终端機清除显示屏幕多行文字。這个方法会被触发
     */
    @Override
    public void onRequestClearDisplay() {
    }

    /**
     * 当需要任何显示讯息出现在终端機显示屏幕上。這个方法会被触发
     */
    @Override
    public void onRequestDisplayText(WisePadController.DisplayText displayText) {
        // Display-text requests are forwarded, but onRequestClearDisplay above is empty, so a
        // clear request never reaches the listener.
        cMbosSwiperStateListener.onRequestDisplayText(displayText);
    }

    /**
     * 当需要确认交易。這個方法会被触发
     */
    @Override
    public void onRequestFinalConfirm() {
        cMbosSwiperStateListener.onRequestFinalConfirm();
    }

    /**
     * 当需要插入卡片时。這个方法会被调用了
     */
    @Override
    public void onRequestInsertCard() {
        cMbosSwiperStateListener.onRequestInsertCard();
    }

    /**
     * 当主机请求终端機连接后台主机处理请求。這个方法会被调用
     *
     * @param encodedTlv 要发送到主机的TLV。
     */
    @Override
    public void onRequestOnlineProcess(String encodedTlv) {
        // The encoded TLV is passed on unchanged; nothing here contacts the host.
        cMbosSwiperStateListener.onRequestOnlineProcess(encodedTlv);
    }

    /**
     * 当需要输入密码时。這個方法會被触发
     */
    @Override
    public void onRequestPinEntry() {
        cMbosSwiperStateListener.onRequestPinEntry();
    }

    /**
     * Printer data requests are accepted and ignored; nothing is forwarded.
     */
    @Override
    public void onRequestPrinterData(int requestIndex, boolean approve) {
    }

    @Override
    public void onRequestReferProcess(String tag_DF8115) {
    }

    /**
     * 当EMV交易过程中需要选择应用程序时。這个方法会被触发。
     */
    @Override
    public void onRequestSelectApplication(ArrayList<String> appList) {
        cMbosSwiperStateListener.onRequestSelectApplication(appList);
    }

    /**
     * 当需要设置金额时。這個方法会被触发。
     */
    @Override
    public void onRequestSetAmount() {
        cMbosSwiperStateListener.onRequestSetAmount();
    }

    /**
     * 当主机请求从刷卡器中获得终端機当前时间时。這個方法会被触发。
     */
    @Override
    public void onRequestTerminalTime() {
        cMbosSwiperStateListener.onRequestTerminalTime();
    }

    /**
     * 当需要核实身份时。這個方法会被触发。
     */
    @Override
    public void onRequestVerifyID(String reservedForLocalUse) {
    }

    /**
     * 当金额设置成功时。這個方法会被触发。
     */
    @Override
    public void onReturnAmount(Hashtable<String, String> results) {
        // The table form here and the deprecated amount-and-currency form below are both
        // forwarded, each to the matching listener overload.
        cMbosSwiperStateListener.onReturnAmount(results);
    }

    /**
     * 返回金额及货币代码。
     */
    @Override
    @Deprecated
    public void onReturnAmount(String amount, String currencyCode) {
        cMbosSwiperStateListener.onReturnAmount(amount, currencyCode);
    }

    /**
     * 当主机向刷卡器确认有关金额时。這個方法会被触发。
     */
    @Override
    public void onReturnAmountConfirmResult(boolean isSuccess) {
        cMbosSwiperStateListener.onReturnAmountConfirmResult(isSuccess);
    }

    /**
     * Batch data is not forwarded, so the app listener never sees it.
     */
    @Override
    public void onReturnBatchData(String tlv) {

    }

    /**
     * 当主机向刷卡器取消刷卡时。這個方法会被触发。
     *
     * @param isSuccess 当cancelCheckCard被成功，派送“true”。反之，派送"false"。
     */
    @Override
    public void onReturnCancelCheckCardResult(boolean isSuccess) {
        cMbosSwiperStateListener.onReturnCancelCheckCardResult(isSuccess);
    }

    /**
     * 返回检卡结果。
     */
    @Override
    public void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult,
                                        Hashtable<String, String> decodeData) {
        // The decoded card fields are forwarded in the same Hashtable that the controller
        // supplied.
        cMbosSwiperStateListener.onReturnCheckCardResult(checkCardResult, decodeData);
    }

    /**
     * 返回设备信息。這個方法会被触发。
     */
    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> data) {
        cMbosSwiperStateListener.onReturnDeviceInfo(data);
    }

    /**
     * Enable and disable input-amount results are both ignored here.
     */
    @Override
    public void onReturnDisableInputAmountResult(boolean isSuccess) {

    }

    /**
     * 将数据写入EMV卡时。這個方法会被触发。
     */
    @Override
    public void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {
    }

    /**
     * The EMV card number is not forwarded to the app listener; onReturnMagStripeCardNumber below
     * forwards the magnetic-stripe one.
     */
    @Override
    public void onReturnEmvCardNumber(String cardNumber) {
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean isSuccess) {
    }

    /**
     * 当sendEncryptData或sendEncryptPIN方法执行期间。這个方法会被触发。
     */
    @Override
    public void onReturnEncryptDataResult(String encryptedData, String maskedPan) {
    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean isSuccess) {

    }

    /**
     * 返回磁条卡卡号。
     */
    @Override
    public void onReturnMagStripeCardNumber(WisePadController.CheckCardResult checkCardResult, String cardNumber) {
        cMbosSwiperStateListener.onReturnMagStripeCardNumber(checkCardResult, cardNumber);
    }

    /**
     * 在电话号码输入完成后。這個方法会被触发。
     */
    @Override
    public void onReturnPhoneNumber(WisePadController.PhoneEntryResult phoneEntryResult, String phoneNumber) {

    }

    /**
     * 当刷卡器完成PIN输入操作时。這個方法会被触发。
     */
    @Override
    public void onReturnPinEntryResult(WisePadController.PinEntryResult pinEntryResult, String encryptedPIN, String ksn) {

    }

    /**
     * 当执行收据打印设置时。這個方法会被触发。
     */
    @Override
    public void onReturnPrinterResult(WisePadController.PrinterResult printerResult) {
    }

    /**
     * 传送出从刷卡器台终端設定标签。這個方法会被触发。
     */
    @Override
    public void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus result, String data) {

    }

    /**
     * 当刷卡器接收到主机所发出的reversal data时。這個方法会被调用。
     */
    @Override
    public void onReturnReversalData(String encodedTlv) {

    }

    /**
     * 当刷卡器启动EMV过程时。
     */
    @Override
    public void onReturnStartEmvResult(WisePadController.StartEmvResult startEmvResult, String data) {

    }

    /**
     * 交易记录
     *
     * @param encodedTlv tlv包
     */
    @Override
    public void onReturnTransactionLog(String encodedTlv) {

    }

    /**
     * 在刷卡器完成交易操作时。這個方法会被触發。
     */
    @Override
    @Deprecated
    public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult) {
        // The deprecated single-argument result is forwarded with null data, so the listener's
        // two-argument handler must accept a null table.
        LogUtil.printInfo("取消1");
        cMbosSwiperStateListener.onReturnTransactionResult(transactionResult, null);
    }

    /**
     * 在刷卡器完成交易操作时。這個方法会被触发。
     */
    @Override
    public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult,
                                          Hashtable<String, String> data) {
        // Both overloads log before forwarding, so the log shows which one the controller used.
        LogUtil.printInfo("取消2");
        cMbosSwiperStateListener.onReturnTransactionResult(transactionResult, data);
    }

    /**
     * 返回更新终端設定的结果。
     */
    @Override
    public void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus result) {

    }

    /**
     * 等待刷卡时触发。
     */
    @Override
    public void onWaitingForCard() {
        cMbosSwiperStateListener.onWaitingForCard();
    }

    /**
     * Audio plug and unplug events are ignored, so isConntectBule reflects Bluetooth events alone.
     */
    @Override
    public void onDevicePlugged() {
    }

    @Override
    public void onDeviceUnplugged() {
    }
}
