/*
 * Maps fixed string keys, each equal to the simple name of an Activity class, to that class, so a
 * caller holding only a name can test it with contains and fetch the class with getActivityClass.
 * The map is static but is filled only by the constructor, so it stays empty until getInstance or
 * new has run once.
 */
package com.vallanor.impay.utils;

import com.vallanor.impay.cardassistant.CardAssistantMainActivity;
import com.vallanor.impay.flight.FlightQueryActivity;
import com.vallanor.impay.game.GamePayActivity;
import com.vallanor.impay.giftbag.GiftBagHomeAcivity;
import com.vallanor.impay.highend.HighendTouristListActivity;
import com.vallanor.impay.hotel.HotelSearchActivity;
import com.vallanor.impay.laterpay.TrafficTicketActivity;
import com.vallanor.impay.malepay.MalePayActivity;
import com.vallanor.impay.qb.QbPayActivity;
import com.vallanor.impay.rate.QueryExchangeRateActivity;
import com.vallanor.impay.shop.ProductMainTabActivity;
import com.vallanor.impay.train.TrainQueryActivity;
import com.vallanor.impay.ui.tyb.ATMTransferActivity;
import com.vallanor.impay.ui.tyb.AccountRechargeActivity;
import com.vallanor.impay.ui.tyb.AlipayQueryOrderActivity;
import com.vallanor.impay.ui.tyb.AlipayRechargeActivity;
import com.vallanor.impay.ui.tyb.FastDetailActivity;
import com.vallanor.impay.ui.tyb.FastTransferActivity;
import com.vallanor.impay.ui.tyb.ImReceivePayActivity;
import com.vallanor.impay.ui.tyb.ImToPayActivity;
import com.vallanor.impay.ui.tyb.JfpalAccountRechargeActivity;
import com.vallanor.impay.ui.tyb.MobileRechargeActivity;
import com.vallanor.impay.ui.tyb.PublicUtilityCityActivity;
import com.vallanor.impay.ui.tyb.PublicUtilityPayActivity;
import com.vallanor.impay.ui.tyb.QueryOrderActivity;
import com.vallanor.impay.ui.tyb.QuqiTaobaoPayActivity;
import com.vallanor.impay.ui.tyb.RecvBankListActivity;
import com.melrefen.activity.DingdingActivity;

import java.util.HashMap;

public class IntentHepler {
	private static IntentHepler instance;

	/**
	 * Because the map is static, building another instance puts the same 28 pairs again; put
	 * replaces equal keys, so the contents do not change.
	 */
	private static final HashMap<String, Class> ACTIVITY_CLASS = new HashMap<String, Class>();
	public IntentHepler() {
		ACTIVITY_CLASS.put("MobileRechargeActivity",
				MobileRechargeActivity.class);
		ACTIVITY_CLASS.put("ImToPayActivity", ImToPayActivity.class);		
		ACTIVITY_CLASS.put("QueryOrderActivity", QueryOrderActivity.class);
		ACTIVITY_CLASS
				.put("AlipayQueryOrderActivity", AlipayQueryOrderActivity.class);
		ACTIVITY_CLASS.put("AlipayRechargeActivity",
				AlipayRechargeActivity.class);
		ACTIVITY_CLASS.put("TrainQueryActivity", TrainQueryActivity.class);
	
		ACTIVITY_CLASS.put("DingdingActivity", DingdingActivity.class);
		ACTIVITY_CLASS.put("PublicUtilityPayActivity",
				PublicUtilityPayActivity.class);

		ACTIVITY_CLASS.put("CardAssistantMainActivity",
				CardAssistantMainActivity.class);
		ACTIVITY_CLASS.put("FlightQueryActivity",
				FlightQueryActivity.class);
		ACTIVITY_CLASS.put("HotelSearchActivity",
				HotelSearchActivity.class);
		ACTIVITY_CLASS.put("ProductMainTabActivity",
				ProductMainTabActivity.class);
		ACTIVITY_CLASS.put("HighendTouristListActivity",
				HighendTouristListActivity.class);
		ACTIVITY_CLASS.put("JfpalAccountRechargeActivity",
				JfpalAccountRechargeActivity.class);
		ACTIVITY_CLASS.put("QueryExchangeRateActivity",QueryExchangeRateActivity.class);		
		ACTIVITY_CLASS.put("AccountRechargeActivity",AccountRechargeActivity.class);
		ACTIVITY_CLASS.put("RecvBankListActivity",RecvBankListActivity.class);
		ACTIVITY_CLASS.put("GamePayActivity", GamePayActivity.class);
		ACTIVITY_CLASS.put("QbPayActivity", QbPayActivity.class);
		ACTIVITY_CLASS.put("MalePayActivity", MalePayActivity.class);
		ACTIVITY_CLASS.put("PublicUtilityCityActivity", PublicUtilityCityActivity.class);
		ACTIVITY_CLASS.put("QuqiTaobaoPayActivity", QuqiTaobaoPayActivity.class);
		// The key is spelled exactly like the class name, and lookups are case-sensitive, so
		// callers must use this spelling.
		ACTIVITY_CLASS.put("GiftBagHomeAcivity", GiftBagHomeAcivity.class);
		ACTIVITY_CLASS.put("TrafficTicketActivity", TrafficTicketActivity.class);
		ACTIVITY_CLASS.put("ATMTransferActivity", ATMTransferActivity.class);
		ACTIVITY_CLASS.put("FastTransferActivity", FastTransferActivity.class);
		ACTIVITY_CLASS.put("FastDetailActivity", FastDetailActivity.class);
		ACTIVITY_CLASS.put("ImReceivePayActivity", ImReceivePayActivity.class);
	}

	/**
	 * 得到对应HashMap中键值相等的类
	 */
	public Class getActivityClass(String key) {
		// Returns null for an unknown key, so test with contains first or check the result for
		// null.
		return ACTIVITY_CLASS.get(key);
	}

	public boolean contains(String key) {
		return ACTIVITY_CLASS.containsKey(key);
	}

	/**
	 * Creates the shared instance on the first call, with no locking; that call also fills the
	 * static map, so call this before any lookup.
	 */
	public static IntentHepler getInstance() {
		instance = instance != null ? instance : new IntentHepler();
		return instance;
	}
}
