/*
 * Events from a WisePadController Bluetooth reader: scanning and connection for two Bluetooth
 * versions, then each step of a card transaction (amount, application choice, PIN, online
 * processing, final confirmation, result), plus errors, device info and low battery. An
 * implementer must provide every method, including both onReturnAmount overloads.
 */
package com.vallanor.impay.swiper;

import android.bluetooth.BluetoothDevice;

import com.bbpos.wisepad.WisePadController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * mPOS接口处理.<br>
 */
public interface CMbosSwiperStateListener {

    void onBTv2ScanStopped();

    /**
     * Carries the current device list of a v2 scan; onBTv4DeviceListRefresh has the same shape for
     * v4.
     */
    void onBTv2DeviceListRefresh(List<BluetoothDevice> devices);

    void onBTv2ScanTimeout();

    void onBTv2Detected();

    void onBTv4DeviceListRefresh(List<BluetoothDevice> devices);

    void onBTv4ScanTimeout();

    void onBTv4ScanStopped();

    void onBTv2Disconnected();

    void onBTv4Disconnected();

    /**
     * Only the v2 connect event carries the chosen BluetoothDevice; onBTv4Connected takes no
     * argument.
     */
    void onBTv2Connected(BluetoothDevice selectedDevice);

    void onBTv4Connected();

    void onRequestTerminalTime();

    void onRequestDisplayText(WisePadController.DisplayText displayText);

    void onRequestSelectApplication(ArrayList<String> appList);

    void onRequestPinEntry();

    void onReturnTransactionResult(WisePadController.TransactionResult transactionResult,
                                   Hashtable<String, String> transactionData);

    /**
     * Gives the card check outcome with card details as a string table;
     * onReturnMagStripeCardNumber uses the same result type but gives just a card number.
     */
    void onReturnCheckCardResult(WisePadController.CheckCardResult cardResult,
                                 Hashtable<String, String> cardInfo);

    void onRequestOnlineProcess(String tlvData);

    void onRequestSetAmount();

    void onRequestFinalConfirm();

    void onRequestInsertCard();

    void onError(WisePadController.Error errorState);

    void onReturnMagStripeCardNumber(WisePadController.CheckCardResult cardResult, String cardNumber);

    void onWaitingForCard();

    void onReturnAmount(String formattedAmount, String amountString);

    void onReturnAmount(Hashtable<String, String> amountData);

    void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);

    void onReturnAmountConfirmResult(boolean isSuccess);

    void onReturnCancelCheckCardResult(boolean isSuccess);

    void onBatteryLow(WisePadController.BatteryStatus batteryStatus);

}
