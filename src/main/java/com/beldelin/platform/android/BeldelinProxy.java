/*
 * A process-wide singleton routes the game's login, purchase, exit and lifecycle calls to one
 * channel adapter, chosen at init from the application meta-data. init must run first: it replaces
 * the empty metaData bundle and creates stub, and every forwarding method except onStart and
 * onNewIntent calls into stub. The two listener fields are public so that Beldelin and the
 * adapters can read them directly; Beldelin.googlePlayPurchase, for one, reports a paid order
 * through purchaseListener.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Hands the game's calls to the channel adapter that the meta-data "Beldelin.channel" names, and
 * holds the listeners that the adapters report payments and logouts to.
 */
public class BeldelinProxy {
	private static final String TAG = "BeldelinProxy";
	private static final BeldelinProxy INSTANCE = new BeldelinProxy();
	public Beldelin.PurchaseListener purchaseListener;
	public Beldelin.LogoutListener logoutListener;
	/**
	 * Empty until init replaces it, so Beldelin.isDebug reads false before init.
	 */
	private Bundle metaData = new Bundle();
	/**
	 * Set only by init, when loading the adapter succeeds.
	 */
	private BeldelinProxyStub stub;

	public static BeldelinProxy getInstance() {
		return INSTANCE;
	}

	public Bundle getMetaData() {
		return metaData;
	}

	/**
	 * Reads the application's meta-data, creates the adapter of its channel
	 * (com.beldelin.platform.android.gamecenter.CHANNEL.BeldelinProxyStubImpl4CHANNEL) and inits it.
	 */
	public void init(Activity activity, Beldelin.initCallback callback) {
		String channel = null;
		try {
			metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			channel = metaData.getString("Beldelin.channel");
			// For channel tt this loads
			// com.beldelin.platform.android.gamecenter.tt.BeldelinProxyStubImpl4tt through its
			// no-argument constructor; a missing class, or one that is not a BeldelinProxyStub,
			// ends in the catch below.
			stub = (BeldelinProxyStub) Class.forName("com.beldelin.platform.android.gamecenter." + channel
					+ ".BeldelinProxyStubImpl4" + channel).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// Any failure, including a missing channel entry, becomes an unchecked exception, and
			// the adapter's init is never reached.
			throw new IllegalStateException("no Beldelin adapter for channel " + channel, e);
		}
		BeldelinUtil.logd(TAG, "init channel " + channel);
		stub.init(activity, callback);
	}

	public void setPurchaseSuccessListener(Beldelin.PurchaseListener listener) {
		purchaseListener = listener;
	}

	public void setLogoutListener(Beldelin.LogoutListener listener) {
		logoutListener = listener;
	}

	public void setBeldelinServerId(String serverId) {
		// Writes Beldelin's package-private field, which getOrder sends as serverId with each
		// order.
		Beldelin.serverId = serverId;
	}

	public void doLogin(Activity activity, Beldelin.LoginListener listener) {
		stub.doLogin(activity, listener);
	}

	public void reLogin(Activity activity, Beldelin.LoginListener listener) {
		stub.reLogin(activity, listener);
	}

	public void purchase(Activity activity, String productName, int amountF, int quantity, String productId,
			Beldelin.PurchaseDialogListener listener) {
		stub.purchase(activity, productName, amountF, quantity, productId, listener);
	}

	public void exit(Activity activity, Beldelin.ExitCallback callback) {
		stub.exit(activity, callback);
	}

	/** The adapters have no onStart or onNewIntent: these are only logged. */
	public void onStart(Activity activity) {
		BeldelinUtil.logd(TAG, "onStart");
	}

	public void onNewIntent(Activity activity, Intent intent) {
		BeldelinUtil.logd(TAG, "onNewIntent: " + intent);
	}

	public void onRestart(Activity activity) {
		stub.onRestart(activity);
	}

	public void onResume(Activity activity) {
		stub.onResume(activity);
	}

	public void onPause(Activity activity) {
		stub.onPause(activity);
	}

	public void onStop(Activity activity) {
		stub.onStop(activity);
	}

	public void onDestroy(Activity activity) {
		stub.onDestroy(activity);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		stub.onActivityResult(activity, requestCode, resultCode, data);
	}
}
