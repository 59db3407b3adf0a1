package com.obmevex.lockscr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened when the settings screen is left: shows this app's own store page and closes.
 */
public class App_Link extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ getPackageName())));
		// Finishing at once leaves nothing of this screen behind the store page.
		finish();
	}
}
