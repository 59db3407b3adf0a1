/*
 * Shows a settings screen backed by the "finger_setting" preferences and, when created and on each
 * change, copies the lock screen options into the "Prefer" store that Preview_Act reads. Each pass
 * also starts or stops MyLockService from the "enable" flag and sets click handlers on the
 * promotion, share, feedback and preview entries. An Appnext bubble is shown on create and resume,
 * and the back key hides it before leaving for App_Link.
 */
package com.obmevex.lockscr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Display;

import com.appnext.appnextsdk.Appnext;

public class SettingPrefs extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	SharedPreferences sharedPrefs;
	Utils utils = new Utils();
	Activity context;
	/**
	 * Static fields keep the last screen size and enable value seen by any instance of this
	 * activity.
	 */
	static int scrHeight;
	static boolean enable = false;
	static int scrWidth;
	static int countBlink;
	Appnext appnext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;

		appnext = new Appnext(this);
		appnext.setAppID("YOUR_APPNEXT_APP_ID");
		appnext.showBubble();

		// The name must be set before addPreferencesFromResource so the preference widgets save to
		// "finger_setting", the same file opened below.
		getPreferenceManager().setSharedPreferencesName("finger_setting");
		addPreferencesFromResource(R.xml.finger_setting);
		sharedPrefs = getSharedPreferences("finger_setting",
				Activity.MODE_PRIVATE);
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);

		// Called with a null key to apply the current values once at start; the method ignores
		// key, so every call redoes the full copy.
		onSharedPreferenceChanged(sharedPrefs, null);

		context = this;

		Display display = getWindowManager().getDefaultDisplay();
		scrWidth = display.getWidth(); // deprecated
		scrHeight = display.getHeight(); // deprecated

	}

	@SuppressLint("NewApi")
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,
			String key) {

		@SuppressWarnings("deprecation")
		PreferenceManager prefMgr = getPreferenceManager();
		prefMgr.setSharedPreferencesMode(MODE_PRIVATE);

		SharedPreferences.Editor editor = getSharedPreferences("Prefer",
				Activity.MODE_PRIVATE).edit();

		editor.commit();

		// enable defaults to true, so with nothing stored the service is started.
		enable = sharedPrefs.getBoolean("enable", true);
		if (enable == true) {
			Intent serviceIntent = new Intent(this, MyLockService.class);
			startService(serviceIntent);
		} else {
			Intent serviceIntent = new Intent(this, MyLockService.class);
			stopService(serviceIntent);

		}

		// Listeners are set again on every change; each call replaces the previous listener on
		// that preference. Returning true marks this click as handled, false leaves the default
		// handling on.
		findPreference("moreapps")
				.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {

							public boolean onPreferenceClick(
									Preference preference) {
								Utils.moreapps(context, "Example Apps");
								return true;

							}

						});
		findPreference("flyingbirds").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						Utils.flyingbirds(getApplicationContext());

						return false;
					}
				});

		findPreference("s6locker").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {

						Utils.s6locker(getApplicationContext());

						return false;
					}
				});

		findPreference("lgg3locker").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {

						Utils.lgg3locker(getApplicationContext());
						return false;
					}
				});

		// Opens Preview_Act without a "kill" extra, so it stays open.
		findPreference("preview").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(SettingPrefs.this,
								Preview_Act.class);
						startActivity(i);
						return false;
					}
				});

		Preference share = findPreference("share");
		share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Utils.share(getApplicationContext());
				return false;
			}
		});

		Preference feed = findPreference("feedback");
		feed.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Utils.feedback(getApplicationContext());
				return false;
			}
		});

		// Defaults here are true for battery, operator, vibration and sound, while Preview_Act
		// reads them with false defaults; once this copy has run, every key exists in "Prefer" and
		// Preview_Act sees these values.
		Boolean battery = sharedPrefs.getBoolean("battery", true);
		Boolean operator = sharedPrefs.getBoolean("operator", true);
		Boolean vibration = sharedPrefs.getBoolean("vibration", true);
		Boolean format = sharedPrefs.getBoolean("format", false);
		Boolean sound = sharedPrefs.getBoolean("sound", true);
		String background = sharedPrefs.getString("background", "bydefault");
		String blink_value = sharedPrefs.getString("blink", "bydefault");

		// copy the settings into the store the lock screen reads
		SharedPreferences.Editor prefEditor = getSharedPreferences("Prefer",
				Activity.MODE_PRIVATE).edit();
		prefEditor.putString("background", background);
		prefEditor.putBoolean("battery", battery);
		prefEditor.putBoolean("operator", operator);
		prefEditor.putString("blink", blink_value);
		prefEditor.putBoolean("sound", sound);
		prefEditor.putBoolean("format", format);
		prefEditor.putBoolean("vibration", vibration);
		// commit writes synchronously, so Preview_Act started right after sees the new values.
		prefEditor.commit();

	}

	@Override
	public void onBackPressed() {

		// The first back press only hides a visible bubble; the next one opens App_Link and closes
		// settings.
		boolean isBubbleVisible = appnext.isBubbleVisible();
		if (isBubbleVisible) {
			appnext.hideBubble();
		} else {
			Intent mainIntent = new Intent(getApplicationContext(),
					App_Link.class);
			startActivity(mainIntent);
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		appnext.showBubble();
		super.onResume();
	}
}
