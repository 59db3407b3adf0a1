/*
 * Builds the settings screen's outgoing intents and starts each one through open, which adds
 * FLAG_ACTIVITY_NEW_TASK before startActivity. The four search methods differ only in the query
 * they pass to storeSearch.
 */
package com.obmevex.lockscr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The settings screen's links: store searches, sharing this app and writing feedback. Callers may
 * pass the application context, so every intent starts a new task.
 */
public class Utils {

	public static void moreapps(Context context, String publisher) {
		storeSearch(context, "pub:" + publisher);
	}

	public static void flyingbirds(Context context) {
		storeSearch(context, "Flying Birds");
	}

	public static void s6locker(Context context) {
		storeSearch(context, "S6 Locker");
	}

	public static void lgg3locker(Context context) {
		storeSearch(context, "G3 Locker");
	}

	public static void share(Context context) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT,
				"https://play.google.com/store/apps/details?id=" + context.getPackageName());
		open(context, share);
	}

	public static void feedback(Context context) {
		// A bare mailto: sent with ACTION_SENDTO names no recipient; only the subject is filled
		// in.
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " feedback");
		open(context, mail);
	}

	private static void storeSearch(Context context, String query) {
		// Uri.encode with ':' allowed turns "Flying Birds" into "Flying%20Birds" but leaves a
		// "pub:" prefix unescaped in the query.
		open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="
				+ Uri.encode(query, ":"))));
	}

	private static void open(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
