/*
 * Reuses AppTest's static helpers and state. host delegates to AppTest.host, so played is emptied
 * and the media provider is installed before each test here.
 */
package com.obmevex.lockscr;

import static com.obmevex.lockscr.AppTest.app;
import static com.obmevex.lockscr.AppTest.battery;
import static com.obmevex.lockscr.AppTest.hold;
import static com.obmevex.lockscr.AppTest.image;
import static com.obmevex.lockscr.AppTest.lastSound;
import static com.obmevex.lockscr.AppTest.open;
import static com.obmevex.lockscr.AppTest.played;
import static com.obmevex.lockscr.AppTest.prefer;
import static com.obmevex.lockscr.AppTest.sound;
import static com.obmevex.lockscr.AppTest.telephony;
import static com.obmevex.lockscr.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that unlocking and the lock screen's status rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void host() {
		// JUnit runs AppTest's @Before only for AppTest's own tests, so it is called here
		// directly.
		new AppTest().host();
	}

	@Test
	public void blinkValueGivesSweepCount() {
		// Pairs of blink value and expected count: "2" to "5" give twice the value minus one, so
		// "4" gives 7, while "7" and the non-number "bydefault" both give 3.
		String[][] cases = { { "2", "3" }, { "3", "5" }, { "4", "7" }, { "5", "9" }, { "7", "3" },
				{ "bydefault", "3" } };
		for (String[] blink : cases) {
			prefer("blink", blink[0]);
			assertEquals(blink[0], Integer.parseInt(blink[1]), open(MainAct.class).count);
		}
	}

	@Test
	public void tooFewOrTooManySweepsAreDeniedAndTheCountStartsAgain() {
		prefer("blink", "2", "sound", true);
		MainAct lock = open(MainAct.class);
		// Blink "2" needs three sweeps, so two or four are denied with the denied sound and the
		// lock stays open.
		hold(lock, 2);
		assertFalse(lock.isFinishing());
		assertEquals(sound(R.raw.access_denied), lastSound());
		hold(lock, 4);
		assertFalse(lock.isFinishing());
		assertEquals(sound(R.raw.access_denied), lastSound());
		// sweeps after the thumb is released do not count
		lock.onAnimationRepeat(null);
		// Three sweeps in a fresh hold then unlock, so neither the denied holds nor the stray
		// sweep left a count behind.
		hold(lock, 3);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void batteryBandsAtTheirEdgesAndWithoutBatteryOrLevel() {
		prefer("battery", true);
		MainAct lock = open(MainAct.class);
		// Each level sits at a band edge: 85 gives btr_100 while 84 already gives btr_80, and 65,
		// 45 and 25 give btr_60, btr_40 and btr_20, with 10 giving btr_empty.
		int[][] bands = { { 85, R.drawable.btr_100 }, { 84, R.drawable.btr_80 }, { 65, R.drawable.btr_60 },
				{ 45, R.drawable.btr_40 }, { 25, R.drawable.btr_20 }, { 10, R.drawable.btr_empty } };
		for (int[] band : bands) {
			app.sendBroadcast(battery(true, band[0]));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(band[0] + "%\n", text(lock, R.id.batterytxtview));
			assertEquals("level " + band[0], band[1], image(lock, R.id.batterypic));
		}
		// With no level extra the text reads 0% and the picture is btr_empty.
		app.sendBroadcast(battery(true, -1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0%\n", text(lock, R.id.batterytxtview));
		assertEquals(R.drawable.btr_empty, image(lock, R.id.batterypic));
		// With EXTRA_PRESENT false, a message replaces the percentage.
		app.sendBroadcast(battery(false, 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Battery not present!!!", text(lock, R.id.batterytxtview));
	}

	@Test
	public void settingsOffHideBatteryOperatorAndAmPmAndSilenceUnlock() {
		prefer("blink", "2", "battery", false, "operator", false, "format", false, "vibration", false,
				"sound", false);
		shadowOf(telephony()).setNetworkOperatorName("Carrier");
		app.sendStickyBroadcast(battery(true, 50));
		MainAct lock = open(MainAct.class);
		// With these settings off, the battery, operator and AM/PM fields stay empty, yet three
		// sweeps still unlock, with nothing played and no vibration.
		assertEquals("", text(lock, R.id.batterytxtview));
		assertEquals("", text(lock, R.id.textView));
		assertEquals("", text(lock, R.id.am));
		hold(lock, 3);
		assertTrue(lock.isFinishing());
		assertTrue(played.isEmpty());
		assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
	}
}
