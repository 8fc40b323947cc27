/*
 * Events that MyBaseEmvswipeLister relays from EmvSwipeController: plug state, display text,
 * errors, the transaction steps, KSN, card number, card check and transaction results, and
 * auto-config progress and outcome.
 */
package com.vallanor.impay.swiper;

import com.bbpos.emvswipe.EmvSwipeController;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract interface CMySwiperStateListener {
	public  abstract void onDeviceUnplugged();

	public  abstract void onRequestDisplayText(EmvSwipeController.DisplayText displayText);

	public  abstract void onError(EmvSwipeController.Error error);

	public  abstract void onDevicePlugged();

	public  abstract void onWaitingForCard();

	public  abstract void onRequestSetAmount();

	public  abstract void onRequestSelectApplication(ArrayList<String> appList);

	public  abstract void onRequestPinEntry();

	public  abstract void onRequestOnlineProcess(String tlv);

	public  abstract void onRequestFinalConfirm();

	/**
	 * Receives the controller's KSN table as given.
	 */
	public  abstract void onReturnKsn(Hashtable<String, String> ksnTable);

	public  abstract void onReturnEmvCardNumber(String cardNumber);

	public  abstract void onRequestTerminalTime();

	/**
	 * Takes only the result; MyBaseEmvswipeLister drops the data table that the controller's own
	 * callback supplies.
	 */
	public  abstract void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult);

	public  abstract void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
	/**
	 * Fed from onAutoConfigProgressUpdate, while onReturnAutoConfigResult is fed from
	 * onAutoConfigCompleted.
	 */
	void onReturnAutoConfigProgress(double percentage);
	void onReturnAutoConfigResult(boolean isDefaultSettings, String terminalSettings);
}
