/*
 * Shows a lock screen over the keyguard with clock, date, battery, operator name and dial and
 * camera shortcuts, styled from the "Prefer" preferences. Pressing the thumb image starts a rod
 * that swings down and back, and each repeat while the finger stays down adds one to donecount. On
 * release donecount is compared with count, which the "blink" setting picked: a match vibrates,
 * plays the granted sound and finishes the activity, any other value plays the denied sound and
 * starts over. Sound, vibration, battery text, operator name and the AM/PM marker each follow a
 * boolean in the same preferences.
 */
package com.obmevex.lockscr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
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
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is its own touch listener for the thumb and its own listener for the rod animation,
 * so onTouch and onAnimationRepeat share touched, doneunlock and donecount through fields.
 */
public class Preview_Act extends Activity implements View.OnTouchListener,
		Animation.AnimationListener {
	TextView textBatteryLevel = null;
	TextView day, hour, am;
	ImageView unlock, thumb, rod, call, camera, batterypic, networkpic;
	public PhoneStateListener callState;
	TelephonyManager telephonyManager;
	/**
	 * count is the number of rod repeats needed to unlock, set in onCreate; donecount counts
	 * repeats during the current press and goes back to 0 on each release.
	 */
	int height, width, count, donecount = 0;
	Animation animation;
	/**
	 * doneunlock is true from imgblink until stopAnimation, so a new ACTION_DOWN cannot restart
	 * running animations; touched gates counting in onAnimationRepeat.
	 */
	boolean doneunlock = false, done = false, touched = false, play;
	SharedPreferences prefs;
	SharedPreferences.Editor editor, edit;
	BroadcastReceiver mReceiver;
	Context context;
	String operatorName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = Preview_Act.this;

		// The layout must be set before any findViewById call. The views and preferences the
		// battery receiver uses must be set before it is registered: ACTION_BATTERY_CHANGED is
		// sticky, so onReceive can run straight away.
		setContentView(R.layout.preview);
		textBatteryLevel = (TextView) findViewById(R.id.batterytxtview);
		getNWInfo(context);

		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		km.newKeyguardLock("IN").disableKeyguard();

		prefs = getSharedPreferences("Prefer", MODE_PRIVATE);
		editor = prefs.edit();

		// reading the values copied over from the settings screen
		String blink_value = prefs.getString("blink", "bydefault");
		// Both reads fall back to "bydefault", which matches no branch below: the layout's
		// background stays and count takes the else branch, 3.
		String background = prefs.getString("background", "bydefault");

		// to get the size of the display
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		// Only height is used after this: startrodmov moves the rod down by height / 3, e.g. 640
		// px on a 1920 px tall display.
		height = display.getHeight();

		// to show over the lock screen
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		final KeyguardManager.KeyguardLock mylock = keyguardManager
				.newKeyguardLock("keyguard");
		mylock.disableKeyguard();

		Resources res = getResources();
		LinearLayout ll = (LinearLayout) findViewById(R.id.image);

		unlock = (ImageView) findViewById(R.id.lock);
		thumb = (ImageView) findViewById(R.id.thumb_img);
		thumb.setOnTouchListener(this);
		rod = (ImageView) findViewById(R.id.rod);
		call = (ImageView) findViewById(R.id.call);
		camera = (ImageView) findViewById(R.id.camera);
		networkpic = (ImageView) findViewById(R.id.networkpic);
		batterypic = (ImageView) findViewById(R.id.batterypic);
		TextView textView = (TextView) findViewById(R.id.textView);
		registerBatteryLevelReceiver();

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		operatorName = telephonyManager.getNetworkOperatorName();
		Boolean operator = prefs.getBoolean("operator", false);
		// The operator name is read once at creation and shown with two leading spaces and a
		// trailing newline.
		if (operator == true)
			textView.setText("  " + operatorName + "\n");

		callState = new PhoneStateListener();

		call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				makeCall();
			}

			private void makeCall() {
				// ACTION_DIAL with a bare "tel:" opens the dialer with no number filled in and
				// places no call itself.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:"));
				startActivity(callIntent);
			}
		});

		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startCamera();
			}

			private void startCamera() {
				// Launched with startActivity, so any photo the camera app takes is not returned
				// to this activity.
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivity(cameraIntent);
			}
		});

		// thumb animation frames from the drawables
		AnimationDrawable animation = new AnimationDrawable();
		// This local AnimationDrawable hides the Animation field of the same name, which
		// startrodmov fills; frames last 100 to 150 ms, one loop 750 ms, repeating because
		// setOneShot is false.
		animation.addFrame(getResources().getDrawable(R.drawable.thumb1), 100);
		animation.addFrame(getResources().getDrawable(R.drawable.thumb2), 110);
		animation.addFrame(getResources().getDrawable(R.drawable.thumb3), 120);
		animation.addFrame(getResources().getDrawable(R.drawable.thumb4), 130);
		animation.addFrame(getResources().getDrawable(R.drawable.thumb5), 140);
		animation.addFrame(getResources().getDrawable(R.drawable.thumb6), 150);
		animation.setOneShot(false);
		thumb.setImageDrawable(animation);

		animation.start();

		// background chosen in the settings
		if (background.equals("0")) {

			Drawable drawable = res.getDrawable(R.drawable.background1);
			ll.setBackgroundDrawable(drawable);
		} else if (background.equals("1")) {

			Drawable drawable = res.getDrawable(R.drawable.background4);
			ll.setBackgroundDrawable(drawable);
		} else if (background.equals("2")) {

			Drawable drawable = res.getDrawable(R.drawable.background3);
			ll.setBackgroundDrawable(drawable);
		} else if (background.equals("3")) {

			Drawable drawable = res.getDrawable(R.drawable.background2);
			ll.setBackgroundDrawable(drawable);
		} else if (background.equals("4")) {

			Drawable drawable = res.getDrawable(R.drawable.background5);
			ll.setBackgroundDrawable(drawable);
		}
		// Blink values "2" to "5" need 3, 5, 7 or 9 rod repeats; e.g. "4" means holding the finger
		// for 7 repeats. Anything else, including "bydefault", needs 3.
		if (blink_value.equals("2")) {
			count = 3;
		} else if (blink_value.equals("3")) {

			count = 5;
		}

		else if (blink_value.equals("4")) {

			count = 7;

		} else if (blink_value.equals("5")) {

			count = 9;

		} else {

			count = 3;

		}
		day = (TextView) findViewById(R.id.day);
		hour = (TextView) findViewById(R.id.hour);
		am = (TextView) findViewById(R.id.am);

		// font applied from the assets fonts folder
		Typeface fonts = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
		day.setTypeface(fonts);
		hour.setTypeface(fonts);
		am.setTypeface(fonts);

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat month_date = new SimpleDateFormat("MMMM");

		String mMonth = month_date.format(cal.getTime());
		int mDay = cal.get(Calendar.DAY_OF_MONTH);

		// Ten E letters give the full weekday name, in the default locale, so the text reads like
		// "Monday , March 5", with a space before the comma.
		SimpleDateFormat sdf1 = new SimpleDateFormat("EEEEEEEEEE");

		Date now = new Date();
		String dayOfTheWeek = sdf1.format(now);
		day.setText(dayOfTheWeek + " " + "," + " " + mMonth + " " + mDay);

		// A launch intent with int extra "kill" equal to 1 closes the activity right after setup.
		if (getIntent() != null && getIntent().hasExtra("kill")) {
			if (getIntent().getExtras().getInt("kill") == 1) {
				finish();
			}
		}
	}

	private void getNWInfo(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) (context
				.getSystemService(Context.TELEPHONY_SERVICE)));
		telephonyManager.getSimOperatorName();
	}

	/**
	 * ACTION_BATTERY_CHANGED is sticky, so this runs at registration and again on each battery
	 * change until onDestroy unregisters it.
	 */
	private BroadcastReceiver battery_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			boolean present = intent.getBooleanExtra(
					BatteryManager.EXTRA_PRESENT, false);
			intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			// Missing scale or level default to -1; the check below then leaves level at 0, which
			// shows the empty icon and "0%".
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int level = 0;
			Log.i("BatteryLevel", intent.getExtras().toString());
			charging();

			if (present) {
				if (rawlevel >= 0 && scale > 0) {
					// Integer percentage: raw 45 on scale 50 gives 4500 / 50 = 90, which takes the
					// btr_100 branch.
					level = (rawlevel * 100) / scale;
				}

				// The first match wins, so 85 itself shows btr_100; 66–84 btr_80, 46–65 btr_60,
				// 26–45 btr_40, 11–25 btr_20, 10 and below btr_empty.
				if (level >= 85)
					batterypic.setImageResource(R.drawable.btr_100);
				else if (level > 65 && level <= 85)
					batterypic.setImageResource(R.drawable.btr_80);
				else if (level > 45 && level <= 65)
					batterypic.setImageResource(R.drawable.btr_60);
				else if (level > 25 && level <= 45)
					batterypic.setImageResource(R.drawable.btr_40);
				else if (level <= 25 && level > 10)
					batterypic.setImageResource(R.drawable.btr_20);
				else if (level <= 10)
					batterypic.setImageResource(R.drawable.btr_empty);

				String info = level + "%\n";
				setBatteryLevelText(info);
			} else {
				setBatteryLevelText("Battery not present!!!");
			}

		}

		private void charging() {
		}

	};

	private void setBatteryLevelText(String text) {

		// The icon is set before this call either way; only the text depends on "battery", and
		// when it is false the text view keeps whatever it had.
		Boolean battery = prefs.getBoolean("battery", false);
		if (battery == true)

			textBatteryLevel.setText(text);
	}

	private void registerBatteryLevelReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(battery_receiver, filter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Masking strips the pointer index bits, so a second finger arrives as ACTION_POINTER_DOWN
		// or ACTION_POINTER_UP and matches neither branch below.
		int maskedAction = action & MotionEvent.ACTION_MASK;

		// to enable for the rod movement
		if (maskedAction == MotionEvent.ACTION_DOWN & doneunlock == false) {

			touched = true;
			Log.i("check", "touch");
			// Show the animation
			rod.setVisibility(View.VISIBLE);
			imgblink();

			// start the rod motion
			startrodmov();
		}

		// donecount must equal count exactly: with count 5, releasing after 4 or after 6 repeats
		// both give the denied path. It is reset afterwards so the next press counts from 0.
		if (maskedAction == MotionEvent.ACTION_UP) {
			touched = false;
			rod.setVisibility(View.INVISIBLE);
			stopAnimation();
			stopimgblink();
			if (donecount == count) {
				Log.i("check", "count compared");

				vibrate();
				mpGranted();
				finish();
			} else {

				vibrate();
				mpDenied();
			}

			donecount = 0;
		}

		return true;
	}

	// to vibrate
	private void vibrate() {
		// Vibrates for 500 ms on both the granted and denied paths, only when "vibration" is true.
		Boolean vibration = prefs.getBoolean("vibration", false);
		if (vibration == true) {
			Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(500);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void time() {
		Date date = new Date();

		SimpleDateFormat sfd1 = new SimpleDateFormat("hh:mm");
		SimpleDateFormat sdf2 = new SimpleDateFormat("a");

		String str = sfd1.format(date);
		String str2 = sdf2.format(date);

		hour.setText(str);

		Boolean format = prefs.getBoolean("format", false);
		if (format == true)
			am.setText(str2);

	}

	public void imgblink() {
		doneunlock = true;

		// Fades the unlock image from opaque to clear over 1300 ms and back, repeating until
		// stopimgblink clears it.
		AlphaAnimation blinkanimation = new AlphaAnimation(1, 0);
		blinkanimation.setDuration(1300);
		blinkanimation.setInterpolator(new LinearInterpolator());
		blinkanimation.setRepeatCount(Animation.INFINITE);
		blinkanimation.setRepeatMode(Animation.REVERSE);
		unlock.setAnimation(blinkanimation);
		unlock.startAnimation(blinkanimation);
		Log.i("check", "blink");

	}

	public void startrodmov() {
		doneunlock = true;
		// With REVERSE and repeat count 15 the rod runs 16 legs of 1300 ms, about 20.8 s, and
		// onAnimationRepeat fires 15 times, so donecount tops out at 15 and every count from the
		// blink setting, at most 9, can be reached.
		animation = new TranslateAnimation(0, 0, 0, height / 3);
		animation.setDuration(1300);
		animation.setFillAfter(false);
		// to count the period after the rod comes back again
		animation.setRepeatCount(15);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setAnimationListener(this);
		rod.setAnimation(animation);

		// play the beep sounds for the rod start
		mpBeep();
		mpbeep2();
		rod.setVisibility(View.VISIBLE);

	}

	// plays the beep for each rod swing
	private void mpbeep2() {
		// A new player is made on every call, including each rod repeat, so several may play at
		// once.
		Boolean sound = prefs.getBoolean("sound", false);
		if (sound == true) {
			mp = MediaPlayer.create(this, R.raw.beep2);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					mp.release();

				}
			});
		}
	}

	public void stopAnimation() {
		// Clearing doneunlock lets the next ACTION_DOWN start the rod and blink again.
		doneunlock = false;
		rod.clearAnimation();

	}

	public void stopimgblink() {
		unlock.clearAnimation();
	}

	@Override
	public void onResume() {
		time();
		telephonyManager.listen(callState, PhoneStateListener.LISTEN_CALL_STATE);
		super.onResume();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Repeats count only while the finger is down; on release onTouch clears the rod
		// animation, which stops further repeats.
		if (touched == true) {
			donecount++;
			Log.i("check", "value of donecount" + donecount);
			mpbeep2();
		}

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Holds the most recently created player; earlier ones are not stopped when it is replaced.
	 */
	MediaPlayer mp;

	// to play the mp3 file when the rod is pulled
	public void mpBeep() {
		Boolean sound = prefs.getBoolean("sound", false);
		if (sound == true) {
			mp = MediaPlayer.create(this, R.raw.beep);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					mp.release();
				}
			});
		}

	}

	public void mpGranted() {
		Boolean sound = prefs.getBoolean("sound", false);
		if (sound == true) {
			mp = MediaPlayer.create(this, R.raw.access_granted);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
		if (sound == true) {
			mp = MediaPlayer.create(this, R.raw.access_denied);
			mp.start();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.stop();
					mp.release();

				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registerReceiver call made in onCreate.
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

	class StateListener extends PhoneStateListener {
	}

}
