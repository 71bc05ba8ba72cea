package com.beldelin.platform.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * What a channel adapter does for BeldelinProxy. BeldelinProxy loads the adapter that the
 * meta-data "Beldelin.channel" names.
 */
public interface BeldelinProxyStub {
	void init(Activity activity, Beldelin.initCallback callback);

	void onCreate(Application application);

	void onDestroy(Activity activity);

	void onPause(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onStop(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void exit(Activity activity, Beldelin.ExitCallback callback);

	void doLogin(Activity activity, Beldelin.LoginListener listener);

	/** amountF is in cents; productId is the game's order number. */
	void purchase(Activity activity, String productName, int amountF, int quantity, String productId,
			Beldelin.PurchaseDialogListener listener);

	void reLogin(Activity activity, Beldelin.LoginListener listener);
}
