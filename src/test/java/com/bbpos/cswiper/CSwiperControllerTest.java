/*
 * Plugs the audio jack in and creates the controller with a listener that records its calls. It
 * then walks a swipe in the order the callbacks require: plugged, waiting for a swipe, card
 * swiped, decode completed. Each await idles the main looper until that callback arrives, then
 * removes it from the record.
 */
package com.bbpos.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bbpos.audio.AudioPlug;
import com.bbpos.audio.Callbacks;
import com.bbpos.audio2.AudioJack;
import com.bbpos.cswiper.CSwiperController.CSwiperStateChangedListener;

import devices.Card;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The audio-jack swiper as CBbposSwiper drives it: the reader plugged in, a card swiped, its data decoded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSwiperControllerTest {

	@Test
	public void swipedCard() {
		Application application = RuntimeEnvironment.getApplication();
		Callbacks callbacks = new Callbacks();
		AudioJack jack = AudioPlug.jack();
		// Plugged in before the controller exists; once change detection is on, the controller has
		// to report the plug as onDevicePlugged.
		AudioJack.plug(application, true);
		CSwiperController controller = CSwiperController.createInstance(application, callbacks.listener(CSwiperStateChangedListener.class));
		controller.setDetectDeviceChange(true);
		callbacks.await("onDevicePlugged");
		// The first argument comes back as randomNumber in the decoded data.
		controller.startCSwiper("A1B2C3", "3132");
		callbacks.await("onWaitingForCardSwipe");
		jack.reader.swipe(new Card("6222020200112233", "2812", "101", "ZHANG SAN", false));
		Map<?, ?> data = (Map<?, ?>) callbacks.await("onDecodeCompleted")[0];
		// The 16-digit number keeps its first six and last four digits, and the six digits between
		// them are starred.
		assertEquals("622202******2233", data.get("maskedPAN"));
		assertEquals(jack.reader.ksn, data.get("ksn"));
		assertEquals("A1B2C3", data.get("randomNumber"));
		// The swiped number appears whole in finalMessage, right after 5A08.
		assertTrue(((String) data.get("finalMessage")).contains("5A086222020200112233"));
		controller.deleteCSwiper();
	}

}
