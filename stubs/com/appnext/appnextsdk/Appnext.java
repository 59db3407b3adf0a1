/*
 * Stand-in for the Appnext ad SDK, an ad service that is not rebuilt here. It shows no ad and
 * only remembers whether its bubble is shown.
 */
package com.appnext.appnextsdk;

import android.content.Context;

public class Appnext {

	private boolean bubbleVisible;

	public Appnext(Context context) {
	}

	public void setAppID(String appID) {
	}

	public void showBubble() {
		bubbleVisible = true;
	}

	public void hideBubble() {
		bubbleVisible = false;
	}

	public boolean isBubbleVisible() {
		return bubbleVisible;
	}
}
