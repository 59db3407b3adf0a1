/*
 * Opens the app's activities and service as the manifest declares them and checks what each
 * starts, stops, shows or plays. host runs before every test and resets the static app and played,
 * which RulesTest also imports. prefer, battery and hold set up what a lock screen reads, while
 * nextActivity and the shadow's service queues read back what happened, each call consuming one
 * entry.
 */
package com.obmevex.lockscr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** One test for each thing the app does, run as the manifest joins its parts. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Every preference key the settings screen must contain; the first test looks up each one.
	 */
	static final String[] KEYS = { "enable", "preview", "background", "blink", "battery", "operator",
			"vibration", "format", "sound", "moreapps", "flyingbirds", "s6locker", "lgg3locker",
			"share", "feedback" };

	/**
	 * Static so that RulesTest's static imports share them; host reassigns both before each test.
	 */
	static Application app;
	static List<DataSource> played;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		played = new ArrayList<>();
		// Called for each data source a shadow MediaPlayer is given: the source is recorded in
		// order and an empty MediaInfo is returned for it, so lastSound yields the latest sound
		// set.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
	}

	/** Writes the "Prefer" store that the lock screens read, as SettingPrefs does. */
	static void prefer(Object... keysAndValues) {
		// Mode 0 is MODE_PRIVATE, and the store must be "Prefer", the one the lock screens read.
		SharedPreferences.Editor editor = app.getSharedPreferences("Prefer", 0).edit();
		// Arguments come in key, value pairs, so prefer("blink", "2", "sound", true) writes the
		// string "2" and the boolean true; any value that is not a Boolean is cast to String.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			if (value instanceof Boolean) {
				editor.putBoolean((String) keysAndValues[i], (Boolean) value);
			} else {
				editor.putString((String) keysAndValues[i], (String) value);
			}
		}
		// commit writes at once, so an activity opened right after sees the values.
		editor.commit();
	}

	static Intent battery(boolean present, int level) {
		Intent status = new Intent(Intent.ACTION_BATTERY_CHANGED);
		status.putExtra(BatteryManager.EXTRA_PRESENT, present);
		// With the scale fixed at 100 the level equals the percentage shown; a negative level
		// leaves EXTRA_LEVEL out, which RulesTest uses for the missing-level case.
		status.putExtra(BatteryManager.EXTRA_SCALE, 100);
		if (level >= 0) {
			status.putExtra(BatteryManager.EXTRA_LEVEL, level);
		}
		return status;
	}

	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Holds the thumb through the given number of rod sweeps, then releases it. */
	static void hold(Activity lock, int sweeps) {
		// The activity itself must implement Animation.AnimationListener; each sweep is one direct
		// onAnimationRepeat call between the thumb's down and up events.
		View thumb = lock.findViewById(R.id.thumb_img);
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 0; i < sweeps; i++) {
			((Animation.AnimationListener) lock).onAnimationRepeat(null);
		}
		thumb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static DataSource lastSound() {
		return played.get(played.size() - 1);
	}

	static DataSource sound(int raw) {
		// Equals lastSound only when the activity gave the player this same android.resource URI
		// for the raw id.
		return DataSource.toDataSource("android.resource://com.obmevex.lockscr/" + raw);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static Intent nextActivity() {
		// Pops the next started activity, or returns null when none is left, so each call consumes
		// one intent and the order of checks matters.
		return shadowOf(app).getNextStartedActivity();
	}

	static String nextClass(Intent intent) {
		return intent.getComponent().getClassName();
	}

	static TelephonyManager telephony() {
		return app.getSystemService(TelephonyManager.class);
	}

	static SettingPrefs settings() {
		// The manifest's launcher intent must name SettingPrefs, and the activity is built with
		// that intent, as a real launch would be.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SettingPrefs.class.getName(), nextClass(launch));
		return Robolectric.buildActivity(SettingPrefs.class, launch).setup().get();
	}

	/** Clicks a preference's row as a user does. */
	static void click(SettingPrefs settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (key.equals(screen.getPreference(i).getKey())) {
				settings.getListView().performItemClick(null, i, i);
			}
		}
		// Runs work posted to the main looper so that whatever the click starts is recorded before
		// the test checks; a key with no row clicks nothing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsScreenListsEveryKeyAndCopiesChanges() {
		SettingPrefs settings = settings();
		for (String key : KEYS) {
			assertTrue(key, settings.findPreference(key) != null);
		}
		((ListPreference) settings.findPreference("blink")).setValue("4");
		((CheckBoxPreference) settings.findPreference("battery")).setChecked(false);
		SharedPreferences prefer = app.getSharedPreferences("Prefer", 0);
		assertEquals("4", prefer.getString("blink", null));
		assertFalse(prefer.getBoolean("battery", true));
	}

	@Test
	public void enableCheckBoxStopsAndStartsTheService() {
		SettingPrefs settings = settings();
		// Drops the services recorded while the settings screen opened, so the queue holds only
		// what the clicks cause.
		shadowOf(app).clearStartedServices();
		// The first click turns enable off and must stop the service; the second turns it back on
		// and must start it.
		click(settings, "enable");
		assertEquals(MyLockService.class.getName(), nextClass(shadowOf(app).getNextStoppedService()));
		click(settings, "enable");
		assertEquals(MyLockService.class.getName(), nextClass(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void serviceOpensLockOnScreenOffAndOnUntilDestroyedAndBootOpensIt() {
		// create runs only onCreate, which is where the service registers its screen receiver.
		ServiceController<MyLockService> service = Robolectric.buildService(MyLockService.class).create();
		for (String action : new String[] { Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON }) {
			app.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();
			Intent lock = nextActivity();
			assertEquals(MainAct.class.getName(), nextClass(lock));
			assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		}
		// Once destroyed, the service has unregistered its receiver, so screen off opens nothing.
		service.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(nextActivity());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainAct.class.getName(), nextClass(nextActivity()));
	}

	@Test
	public void releasingAfterTheSetSweepsUnlocksWithGrantedSoundAndVibration() {
		// Blink "2" asks for three sweeps, as RulesTest's table shows, so three sweeps unlock with
		// the granted sound and vibration.
		prefer("blink", "2", "sound", true, "vibration", true);
		MainAct lock = open(MainAct.class);
		hold(lock, 3);
		assertTrue(lock.isFinishing());
		assertEquals(sound(R.raw.access_granted), lastSound());
		assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
	}

	@Test
	public void lockScreenShowsDateTimeBatteryOperatorAndBackground() {
		prefer("battery", true, "operator", true, "format", true, "background", "2");
		shadowOf(telephony()).setNetworkOperatorName("Carrier");
		app.sendStickyBroadcast(battery(true, 50));
		MainAct lock = open(MainAct.class);

		Calendar now = Calendar.getInstance();
		String day = text(lock, R.id.day);
		// The day line must begin with today's weekday name and end with the month name and the
		// day of month, in the default locale.
		assertTrue(day, day.startsWith(now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())));
		assertTrue(day, day.endsWith(now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
				+ " " + now.get(Calendar.DAY_OF_MONTH)));
		assertTrue(text(lock, R.id.hour).matches("\\d\\d:\\d\\d"));
		assertTrue(text(lock, R.id.am).matches("AM|PM"));
		assertEquals("50%\n", text(lock, R.id.batterytxtview));
		// A level of 50 maps to btr_60, and background "2" maps to background3.
		assertEquals(R.drawable.btr_60, image(lock, R.id.batterypic));
		assertEquals("  Carrier\n", text(lock, R.id.textView));
		assertEquals(R.drawable.background3,
				shadowOf(lock.findViewById(R.id.image).getBackground()).getCreatedFromResId());

		// A plain broadcast reaches the open lock's receiver; level 90 moves the picture to
		// btr_100.
		app.sendBroadcast(battery(true, 90));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.btr_100, image(lock, R.id.batterypic));
	}

	@Test
	public void callOpensDialerAndCameraOpensImageCapture() {
		MainAct lock = open(MainAct.class);
		lock.findViewById(R.id.call).performClick();
		Intent dial = nextActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:", dial.getDataString());
		lock.findViewById(R.id.camera).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextActivity().getAction());
	}

	@Test
	public void ringingOrOffHookClosesLockAndIdleStartsService() {
		MainAct lock = open(MainAct.class);
		// Opening the lock starts the service; a ringing call stops it and closes the lock.
		assertEquals(MyLockService.class.getName(), nextClass(shadowOf(app).getNextStartedService()));
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(MyLockService.class.getName(), nextClass(shadowOf(app).getNextStoppedService()));
		assertTrue(lock.isFinishing());

		MainAct second = open(MainAct.class);
		shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(second.isFinishing());
	}

	@Test
	public void hardwareKeysRelaunchLockHomeIsSwallowedBackDoesNothingKillCloses() {
		MainAct lock = open(MainAct.class);
		for (int key : new int[] { KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
				KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_CAMERA }) {
			// Volume, power and camera keys are each consumed, and each one opens MainAct again.
			assertTrue(lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertEquals(MainAct.class.getName(), nextClass(nextActivity()));
		}
		// Home is consumed without starting anything, and back leaves the lock open.
		assertTrue(lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertNull(nextActivity());
		lock.onBackPressed();
		assertFalse(lock.isFinishing());

		// An intent carrying "kill" set to 1 makes MainAct finish during setup.
		Intent kill = new Intent(app, MainAct.class).putExtra("kill", 1);
		assertTrue(Robolectric.buildActivity(MainAct.class, kill).setup().get().isFinishing());
	}

	@Test
	public void previewOpensFromSettingsUnlocksByTheSameRuleAndBackCloses() {
		click(settings(), "preview");
		assertEquals(Preview_Act.class.getName(), nextClass(nextActivity()));

		// Blink "3" asks for five sweeps: four are denied and leave the preview open, and the next
		// hold counts from zero, so five sweeps unlock it.
		prefer("blink", "3", "battery", true);
		app.sendStickyBroadcast(battery(true, 30));
		Preview_Act preview = open(Preview_Act.class);
		assertEquals("30%\n", text(preview, R.id.batterytxtview));
		hold(preview, 4);
		assertFalse(preview.isFinishing());
		hold(preview, 5);
		assertTrue(preview.isFinishing());

		Preview_Act other = open(Preview_Act.class);
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}

	@Test
	public void storeShareAndFeedbackItemsOpenTheirLinks() {
		SettingPrefs settings = settings();
		click(settings, "moreapps");
		// The publisher query keeps "pub:" as typed and encodes the space as %20.
		assertEquals("market://search?q=pub:Example%20Apps", nextActivity().getDataString());
		for (String item : new String[] { "flyingbirds", "s6locker", "lgg3locker" }) {
			click(settings, item);
			Intent search = nextActivity();
			assertEquals(Intent.ACTION_VIEW, search.getAction());
			assertTrue(search.getDataString().startsWith("market://search?q="));
		}
		click(settings, "share");
		Intent share = nextActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.obmevex.lockscr"));
		click(settings, "feedback");
		assertEquals("mailto:", nextActivity().getDataString());
	}

	@Test
	public void backHidesBubbleThenOpensAppLinkWhichOpensStorePage() {
		SettingPrefs settings = settings();
		// The first back press neither finishes nor starts anything; the second finishes the
		// screen and opens App_Link.
		settings.onBackPressed();
		assertFalse(settings.isFinishing());
		assertNull(nextActivity());
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(App_Link.class.getName(), nextClass(nextActivity()));

		App_Link link = open(App_Link.class);
		// App_Link opens the details page for this package and finishes at once.
		assertEquals("market://details?id=com.obmevex.lockscr", nextActivity().getDataString());
		assertTrue(link.isFinishing());
	}

	@Test
	public void startLockStartsServiceAndCloses() {
		StartLock start = open(StartLock.class);
		assertEquals(MyLockService.class.getName(), nextClass(shadowOf(app).getNextStartedService()));
		assertTrue(start.isFinishing());
	}
}
