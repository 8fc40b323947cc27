/*
 * Creates an audio line with its reader and a Swiper with a recording listener, then plugs the
 * jack in. It follows the swiper's callbacks: detection carrying the reader's KSN, then track info
 * after a swipe. startSwipe has to return 0, and the first argument of each callback has to be 0.
 */
package com.galrora.vipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bbpos.audio.Callbacks;
import com.bbpos.audio2.AudioJack;

import devices.AudcomLine;
import devices.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The swiper as MyRiyuEmvswipeLister and the pay screen drive it: plugged in and detected, then a card swiped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwiperTest {

	@Test
	public void swipedCard() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Callbacks callbacks = new Callbacks();
		// The reader on this line supplies the KSN that the callbacks have to report.
		AudcomLine line = new AudcomLine();
		Swiper swiper = new Swiper(application, callbacks.listener(Swiper.SwiperListener.class));
		AudioJack.plug(application, true);
		Object[] detected = callbacks.await("onDetectedComplete");
		assertEquals(0, detected[0]);
		assertEquals(line.reader.ksn, detected[1]);
		// The second argument, 000123, reappears in the track data, followed by AAAA and the KSN
		// twice.
		assertEquals(0, swiper.startSwipe("0000000000000001", "000123"));
		line.reader.swipe(new Card("6222020200112233", "2812", "101", "ZHANG SAN", false));
		Object[] track = callbacks.await("onGetTrackInfoComplete");
		assertEquals(0, track[0]);
		// 6222020200112233 keeps 622202 and 2233, with six stars between them.
		assertEquals("622202******2233", track[1]);
		String data = (String) track[2];
		assertTrue(data.contains("000123AAAA" + line.reader.ksn + line.reader.ksn));
		// The swiped number appears whole, right after 5A08.
		assertTrue(data.contains("5A086222020200112233"));
		swiper.release();
	}

}
