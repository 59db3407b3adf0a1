/*
 * Starts MyLockService and closes at once; before closing it gives its window the keyguard dialog
 * type, keeps the screen on and disables the keyguard.
 */
package com.obmevex.lockscr;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class StartLock extends Activity  {
	
	KeyguardManager.KeyguardLock keyguardLock;
	@Override
	public void onAttachedToWindow() {
		//this window becomes a Keyguard window
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		super.onAttachedToWindow();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent in=new Intent(this,MyLockService.class);	
		startService(in);

		// finish() only schedules closing; the flags and keyguard call below still run in this
		// onCreate.
		finish();

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		KeyguardManager keyguard = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
		keyguardLock = keyguard.newKeyguardLock("IN");
		keyguardLock.disableKeyguard();


	
	
}
	}
