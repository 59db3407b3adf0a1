package com.obmevex.lockscr;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps the lock screen armed. Screen off and screen on reach only a receiver registered in code,
 * so lockScreenReeiver is registered here while the service runs and unregistered when it ends.
 */
public class MyLockService extends Service {

	BroadcastReceiver mReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound, so null refuses any bind.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mReceiver = new lockScreenReeiver();
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Same instance as in onCreate; after this, screen broadcasts open no lock.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
