package com.vallanor.impay.service;

import static org.junit.Assert.assertEquals;

import com.itron.android.data.ReaderDevice;
import com.vallanor.impay.ReaderTest;
import com.vallanor.impay.base.BaseActivity;

import org.junit.Test;

/** Plugging a reader into the audio jack: the app probes the type it remembers and keeps or forgets it. */
public class HeadsetPlugReceiverTest extends ReaderTest {

	@Test
	public void pluggingAReaderFindsItsTypeAndAnUnknownReaderIsForgotten() {
		// Start with no remembered reader type, so the 3001 read below can only have come from the
		// probe.
		BaseActivity.mSettings.edit().putInt("swiper_mode", 0).commit();
		ReaderDevice.plug("00000000001234567890", null);
		plug(1);
		waitUntil(() -> "设备连接成功".equals(lastToast()));
		assertEquals(3001, BaseActivity.mSettings.getInt("swiper_mode", 0));

		ReaderDevice.unplug();
		plug(0);
		waitUntil(() -> !HeadsetPlugReceiver.isCheckDevice);
		BaseActivity.mSettings.edit().putInt("swiper_mode", 3002).commit();
		plug(1);
		waitUntil(() -> lastToast().startsWith("未连接到刷卡器"));
		// Default -1, so a removed key fails here instead of passing as a stored 0.
		assertEquals(0, BaseActivity.mSettings.getInt("swiper_mode", -1));
	}
}
