// Stand-in for Google Play Games and Google Play billing (sign-in and billing services, not
// rebuilt): it keeps unlocked achievements, lists them in a plain dialog, and answers a purchase
// unpaid unless a test sets paid.
package com.beldelin.platform.android.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSdk {
	public static final Set<String> unlocked = new LinkedHashSet<String>();
	/** Set only by a test's own call: until then every purchase ends unpaid. */
	public static boolean paid;

	public interface Callback {
		void onComplete(int code, String message);
	}

	public static void unlockAchievements(Context context, String id, Callback callback) {
		unlocked.add(id);
		callback.onComplete(0, id);
	}

	public static void showAchievements(Context context) {
		new AlertDialog.Builder(context).setTitle("Achievements").setMessage(TextUtils.join("\n", unlocked))
				.setPositiveButton("OK", null).show();
	}

	/** Answers on the main thread, as the billing screen does when it closes. */
	public static void purchase(Activity activity, final String productId, final Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid)
					callback.onComplete(0, "paid " + productId);
				else
					callback.onComplete(-1, "unpaid " + productId);
			}
		});
	}
}
