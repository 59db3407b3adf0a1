package com.obmevex.lockscr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, kept out of the test run (mvn -q test -Dtest=Launch): opens the manifest's
 * MAIN/LAUNCHER activity in Robolectric and prints it with the titles its screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * The class name does not match Surefire's default test patterns, so it runs only when named
	 * with -Dtest.
	 */
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Throws ClassCastException if the launcher is not an Activity.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		System.out.println("Started " + activity.getClass().getName());
		// Only a preference screen has titles to print; any other activity prints just its class.
		if (activity instanceof PreferenceActivity) {
			PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
			for (int i = 0; i < screen.getPreferenceCount(); i++) {
				System.out.println("  " + screen.getPreference(i).getTitle());
			}
		}
	}
}
