/*
 * Shows a full-screen lock screen in place of the system keyguard, with the date, time, battery
 * level and optionally the operator name. Holding a finger on the thumb image starts a repeating
 * rod animation, and each repeat counted while the finger is down raises donecount. On release the
 * activity finishes only if donecount equals count, a target taken from the "blink" preference.
 * Booleans in the "Prefer" preferences switch sound, vibration, battery text, the AM/PM label and
 * the operator name, and strings there pick the background. A call-state listener registered in
 * onResume starts MyLockService when calls go idle and stops it and closes the screen on ringing
 * or off-hook.
 */
package com.obmevex.lockscr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainAct extends Activity implements OnTouchListener,AnimationListener {
	ImageView call, camera, thumb, rod, networkpic, batterypic, unlock;
	TextView date, day, hour, am;
	Context ctx;
	TextView text_Battery_Status = null;
	String operatorName;
	/**
	 * height sets how far the rod travels, and count is the number of rod repeats the user must
	 * hold for to unlock.
	 */
	int width, height, count;
	/**
	 * Rod repeats counted during the current touch; it is reset to 0 on every release, whether or
	 * not the unlock succeeded.
	 */
	int donecount =0;
	boolean doneunlock = false;
	boolean done = false;
	/**
	 * True only between ACTION_DOWN and ACTION_UP, so onAnimationRepeat counts repeats only while
	 * the finger is down.
	 */
	boolean touched =false;
	Animation animation;
	/**
	 * Holds the most recently created player; each sound method replaces it, and each completion
	 * listener releases the player it was handed.
	 */
	MediaPlayer mp;
	BroadcastReceiver mReceiver;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	SharedPreferences.Editor edit;
	TelephonyManager telephonyManager;
	public PhoneStateListener callState;
	boolean play;

	// Broadcast messgae receiver for battery level change.
	private BroadcastReceiver battery_receiver = new BroadcastReceiver() {
		// Maps the battery percentage to one of six icons. For example, level 170 with scale 200
		// gives 85, which picks btr_100 because the first test is >= 85; 84 would pick btr_80.
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean present = intent.getBooleanExtra("present", false);
			intent.getIntExtra("status", 0);

			int scale = intent.getIntExtra("scale", -1);
			int rawlevel = intent.getIntExtra("level", -1);
			int level = 0;
			Log.i("BatteryLevel", intent.getExtras().toString());
			charging();
			
			if (present) {
				// Missing extras default to -1 and leave level at 0, so the empty icon and "0%"
				// are shown; the scale > 0 test also avoids dividing by zero.
				if (rawlevel >= 0 && scale > 0)
					level = (rawlevel * 100) / scale;
				if (level >= 85) {

					batterypic.setImageResource(R.drawable.btr_100);
				}

				else if (level > 65 && level <= 85) {
					batterypic.setImageResource(R.drawable.btr_80);

				} else if (level > 45 && level <= 65) {
					batterypic.setImageResource(R.drawable.btr_60);
				} else if (level > 25 && level <= 45) {
					batterypic.setImageResource(R.drawable.btr_40);
				} else if (level <= 25 && level > 10) {
					batterypic.setImageResource(R.drawable.btr_20);
				} else if (level <= 10) {
					batterypic.setImageResource(R.drawable.btr_empty);
				}

				// The text reaches the screen only when the "battery" preference is on; see
				// setBatteryLevelText.
				String msg = "" + level + "%\n";
				setBatteryLevelText(msg);
			} else {
				setBatteryLevelText("Battery not present!!!");
			}
		}

		private void charging() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ctx = this;
		
		text_Battery_Status = (TextView) findViewById(R.id.batterytxtview);

		this.getNWInfo(ctx);

		prefs = this.getSharedPreferences("Prefer", MODE_PRIVATE);
		editor = prefs.edit();
		// The default "bydefault" matches none of the cases below, so the layout keeps its own
		// background and count falls back to 3.
		String blink_value = prefs.getString("blink", "bydefault");
		String background = prefs.getString("background", "bydefault");

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		// These window flags, together with disableKeyguard, let this activity show over the
		// system keyguard and take its place.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		KeyguardLock lock = keyguardManager.newKeyguardLock(KEYGUARD_SERVICE);
		lock.disableKeyguard();

		final Resources res = this.getResources();

		final LinearLayout ll = (LinearLayout) findViewById(R.id.image);

		unlock = (ImageView) findViewById(R.id.lock);
		thumb = (ImageView) findViewById(R.id.thumb_img);
		// Touches on the thumb drive the whole unlock sequence through onTouch.
		thumb.setOnTouchListener(this);
		rod = (ImageView) findViewById(R.id.rod);

		call = (ImageView) findViewById(R.id.call);
		camera = (ImageView) findViewById(R.id.camera);
		networkpic = (ImageView) findViewById(R.id.networkpic);
		batterypic = (ImageView) findViewById(R.id.batterypic);
		TextView textView = (TextView) findViewById(R.id.textView);
		// The battery status is sticky and can arrive inside this call, so the views and the
		// preferences it uses are set first.
		this.registerBatteryLevelReceiver();

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		operatorName = telephonyManager.getNetworkOperatorName();

		Boolean operator = prefs.getBoolean("operator", false);
		if (operator) {
			textView.setText("  " + operatorName + "\n");
		}
		// Only created here; it starts getting call-state events when onResume registers it, which
		// runs after onCreate.
		callState = new StateListener();

		call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				makeCall();
			}

			private void makeCall() {

				// ACTION_DIAL with an empty tel: number opens the dialer without placing a call.
				Intent i = new Intent(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:"));
				startActivity(i);
			}

		});

		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startCamera();
			}

			private void startCamera() {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivity(intent);

			}

		});

		// Six frames of 100 to 150 ms, looped forever, so the thumb animates from the start.
		AnimationDrawable thumbd = new AnimationDrawable();
		thumbd.addFrame(getResources().getDrawable(R.drawable.thumb1), 100);
		thumbd.addFrame(getResources().getDrawable(R.drawable.thumb2), 110);
		thumbd.addFrame(getResources().getDrawable(R.drawable.thumb3), 120);
		thumbd.addFrame(getResources().getDrawable(R.drawable.thumb4), 130);
		thumbd.addFrame(getResources().getDrawable(R.drawable.thumb5), 140);
		thumbd.addFrame(getResources().getDrawable(R.drawable.thumb6), 150);
		thumbd.setOneShot(false);
		thumb.setImageDrawable(thumbd);
		thumbd.start();

		// Values "0" to "4" map to five drawables, not in number order; "1" gives background4 and
		// "3" gives background2.
		if (background.equals("0")) {

			Drawable drawable = res.getDrawable(R.drawable.background1);
			ll.setBackgroundDrawable(drawable);

		}

		else if (background.equals("1")) {
			Drawable drawable = res.getDrawable(R.drawable.background4);
			ll.setBackgroundDrawable(drawable);

		} else if (background.equals("2")) {
			Drawable drawable = res.getDrawable(R.drawable.background3);
			ll.setBackgroundDrawable(drawable);

		}

		else if (background.equals("3")) {
			Drawable drawable = res.getDrawable(R.drawable.background2);
			ll.setBackgroundDrawable(drawable);

		} else if (background.equals("4")) {
			Drawable drawable = res.getDrawable(R.drawable.background5);
			ll.setBackgroundDrawable(drawable);

		}

		// Mapping: "2" gives 3, "3" gives 5, "4" gives 7, "5" gives 9, and anything else also
		// gives 3.
		if (blink_value.equals("2")) {
			count =3;
		} else if (blink_value.equals("3")) {
			count =5;
		} else if (blink_value.equals("4")) {
			count = 7;
		} else if (blink_value.equals("5")) {
			count = 9;
		}else {
			count =3;
		}

		day = (TextView) findViewById(R.id.day);
		hour = (TextView) findViewById(R.id.hour);
		am = (TextView) findViewById(R.id.am);

		Typeface fonts = Typeface.createFromAsset(getAssets(),
				"fonts/font.ttf");
		day.setTypeface(fonts);
		hour.setTypeface(fonts);
		am.setTypeface(fonts);
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
		String mMonth = month_date.format(cal.getTime());

		int mDay = cal.get(Calendar.DAY_OF_MONTH);

		// get current day name
		SimpleDateFormat sdf1 = new SimpleDateFormat("EEEEEEEEEE");
		Date d = new Date();
		String dayOfTheWeek = sdf1.format(d);

		// Builds text such as "Monday , March 4", with a space before the comma.
		day.setText(dayOfTheWeek + " " + "," + " " + mMonth + " " + mDay);

		// An extra "kill" equal to 1 closes the screen right after setup.
		if (getIntent() != null && getIntent().hasExtra("kill")) {
			if (getIntent().getExtras().getInt("kill") == 1) {

				finish();
			}

		}

	}

	private void getNWInfo(Context ctx) {
		TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.getSimOperatorName();

	}

	/**
	 * When the "battery" preference is off, the text view keeps whatever it showed before.
	 */
	private void setBatteryLevelText(String msg) {
		Boolean battery = prefs.getBoolean("battery", false);
		if (battery) {
			text_Battery_Status.setText(msg);
		}

	}

	private void registerBatteryLevelReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(battery_receiver, filter);
	}

	@Override
	public void onAttachedToWindow() {
		// Makes the window a keyguard dialog type; it is set before the superclass call.
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
		super.onAttachedToWindow();

	}

	public boolean onTouch(View v, MotionEvent event) {

		// Masking strips the pointer-index bits, so only the action itself is compared.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		// doneunlock is true while the rod runs, so a second ACTION_DOWN does not restart it.
		// stopAnimation clears it on release.
		boolean newTouch = action == MotionEvent.ACTION_DOWN & !(doneunlock);
		// finger placed on the thumb
		if (newTouch) {
			this.touched = true;
			Log.i("check", "touch");
			rod.setVisibility(View.VISIBLE);
			imgblink();
			startrodmov();

		}

		if (action == MotionEvent.ACTION_UP) {
			this.touched =false;
			rod.setVisibility(View.INVISIBLE);
			stopAnimation();
			stopimgblink();

			// Unlock needs an exact match. With count 5, releasing after 5 repeats finishes the
			// activity, while 4 or 6 gives the denied sound. Repeats stop at 15, so holding past
			// that always denies.
			if (donecount == count) {

				Log.i("check", "count compared");
				vibrate();
				mpGranted();
				finish();

			} else {
				vibrate();
				mpDenied();

			}
			donecount= 0;
		}
		// Returning true keeps the thumb receiving the later ACTION_UP for this gesture.
		return true;

	}

	private void vibrate() {
		Boolean vibration = prefs.getBoolean("vibration", false);
		if (vibration) {

			Vibrator v = (Vibrator) this
					.getSystemService(Context.VIBRATOR_SERVICE);

			v.vibrate(500);
		}

	}

	@SuppressLint("SimpleDateFormat")
	private void time() {
		Date currentTime = new Date();

		SimpleDateFormat sfd1 = new SimpleDateFormat("hh:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("a");
		String chk = sfd1.format(currentTime);
		String chk2 = sdf2.format(currentTime);
		hour.setText(chk);
		Boolean format = prefs.getBoolean("format", false);
		if (format) {

			am.setText(chk2);
		}

	}

	public void imgblink() {
		doneunlock = true;
		// Fades the lock image from opaque to clear over 1300 ms and back, with no end, until
		// stopimgblink clears it.
		AlphaAnimation buttonClick = new AlphaAnimation(1F, 0F);
		buttonClick.setDuration(1300);
		buttonClick.setInterpolator(new LinearInterpolator());

		buttonClick.setRepeatCount(Animation.INFINITE);
		buttonClick.setRepeatMode(Animation.REVERSE);
		unlock.setAnimation(buttonClick);
		unlock.startAnimation(buttonClick);
		Log.i("check", "blink");

	}

	public void startrodmov() {
		doneunlock = true;
		// Moves the rod down a third of the screen height, for example 640 px on a 1920 px
		// display.
		animation = new TranslateAnimation(0, 0, 0, height / 3);
		animation.setDuration(1300);
		animation.setFillAfter(false);
		// With REVERSE mode, 15 repeats give 16 passes of 1300 ms, and onAnimationRepeat fires 15
		// times, once per counted step.
		animation.setRepeatCount(15);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(this);
		rod.setAnimation(animation);
		// Both beeps start together, leaving mp pointing at the beep2 player.
		mpBeep();
		mpbeep2();
		rod.setVisibility(View.VISIBLE);

	}

	/**
	 * Runs at the start and again on every counted repeat, each time creating a new player that
	 * releases itself when done.
	 */
	private void mpbeep2() {
		Boolean sound = prefs.getBoolean("sound", false);
		if (sound) {
			mp = MediaPlayer.create(this, R.raw.beep2);
			mp.start();

			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					mp.stop();
					mp.release();
				}
			});

		}

	}

	public void stopAnimation() {
		// Clearing the flag lets the next ACTION_DOWN start a fresh rod run.
		doneunlock = false;

		rod.clearAnimation();
	}

	public void stopimgblink() {
		unlock.clearAnimation();
	}

	@Override
	public void onResume() {

		time();
		// The listener is registered on each resume, so call-state changes reach StateListener
		// while the screen is in use.
		telephonyManager.listen(callState, PhoneStateListener.LISTEN_CALL_STATE);
		super.onResume();
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Repeats that happen without a finger down add nothing to donecount.
		if(touched){

		donecount++;
		Log.i("check", "value of donecount" + donecount);
		mpbeep2();
		}

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Left empty, so the back key does not close the lock screen.
	 */
	@Override
	public void onBackPressed() {
	}

	public void mpBeep() {
		Boolean sound = prefs.getBoolean("sound", false);
		if (sound) {
			mp = MediaPlayer.create(this, R.raw.beep);
			mp.start();

			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					mp.stop();
					mp.release();

				}
			});
		}

	}

	/**
	 * onTouch calls finish right after this, while the sound plays.
	 */
	public void mpGranted() {
		Boolean sound = prefs.getBoolean("sound", false);
		if (sound) {
			mp = MediaPlayer.create(this, R.raw.access_granted);
			mp.start();

			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					mp.stop();
					mp.release();

				}
			});
		}

	}

	public void mpDenied() {
		Boolean sound = prefs.getBoolean("sound", false);
		if (sound) {
			mp = MediaPlayer.create(this, R.raw.access_denied);
			mp.start();

			mp.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					mp.stop();
					mp.release();

				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Volume, power and camera keys start MainAct again and are consumed. HOME is also
		// consumed, and every other key returns false so default handling applies.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_POWER
				|| keyCode == KeyEvent.KEYCODE_CAMERA) {
			Intent i = new Intent(this, MainAct.class);
			startActivity(i);
			consumed = true;

		}

		if (keyCode == KeyEvent.KEYCODE_HOME) {

			consumed = true;
		}
		return consumed;

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Boolean blockHome = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {

			System.out.println("kestrellllllllllllll");
			blockHome = true;

		}

		// Only HOME is swallowed here. Every other key goes on to the normal dispatch and onKeyDown.
		return blockHome || super.dispatchKeyEvent(event);

	}

	@Override
	public void onDestroy() {
		// Pairs with the registration made in onCreate through registerBatteryLevelReceiver.
		unregisterReceiver(battery_receiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reacts to call-state changes by starting or stopping MyLockService. Any exception from these
	 * calls is caught and ignored.
	 */
	class StateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:

				// An idle call state starts MyLockService.
				try {
					Intent j = new Intent(MainAct.this, MyLockService.class);
					startService(j);
				} catch (Exception e) {
				}

				break;

			case TelephonyManager.CALL_STATE_RINGING:
				// called when someone is ringing to this phone
				try {
					// Stops the service and closes the lock screen, so the incoming call is not
					// hidden behind it.
					Intent i = new Intent(MainAct.this, MyLockService.class);
					stopService(i);
					MainAct.this.finish();
				} catch (Exception e) {
				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				try {
					// A call that goes off-hook gets the same handling as ringing.
					Intent lservice = new Intent(MainAct.this,
							MyLockService.class);
					stopService(lservice);
					System.out.println("call Activity off hook");
					MainAct.this.finish();
				} catch (Exception e) {
				}

				break;
			}
		}
	}

}
