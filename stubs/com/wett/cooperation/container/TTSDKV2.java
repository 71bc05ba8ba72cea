// Stand-in for the TT SDK (outside code that no registry serves here): init, one account for the
// run, its float view's state and payments. As a billing stand-in it answers unpaid unless a test
// sets paid.
package com.wett.cooperation.container;

import android.app.Activity;

public class TTSDKV2 {
	private static final TTSDKV2 SDK = new TTSDKV2();
	/** The one account of this run, handed out as its login token. */
	private static final String TOKEN = "tt" + System.currentTimeMillis();
	/** Set only by a test's own call: until then every payment ends unpaid. */
	public static boolean paid;
	private boolean inited, loggedIn;
	public boolean floatViewShown;

	public static TTSDKV2 getInstance() {
		return SDK;
	}

	public void init(Activity activity, SdkCallback<String> callback) {
		inited = true;
		callback.onResult(0, "init success");
	}

	public void login(Activity activity, SdkCallback<String> callback) {
		loggedIn = inited;
		if (inited)
			callback.onResult(0, TOKEN);
		else
			callback.onResult(-1, "sdk not initialised");
	}

	public void logout(Activity activity, SdkCallback<String> callback) {
		if (loggedIn) {
			loggedIn = false;
			callback.onResult(0, "logout success");
		} else {
			callback.onResult(-1, "nobody is logged in");
		}
	}

	public void pay(Activity activity, int price, String itemName, String orderId, SdkCallback<String> callback) {
		if (paid)
			callback.onResult(0, "paid " + orderId);
		else
			callback.onResult(-1, "unpaid " + orderId);
	}

	public void showFloatView(Activity activity) {
		floatViewShown = true;
	}

	public void hideFloatView(Activity activity) {
		floatViewShown = false;
	}
}
