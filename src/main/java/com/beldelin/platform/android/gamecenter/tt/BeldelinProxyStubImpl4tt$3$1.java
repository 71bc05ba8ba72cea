/*
 * Carries one order's details onto the UI thread. The enclosing order listener builds it after the
 * server returns an order ID and posts it with runOnUiThread. Its run method then starts the
 * purchase through the proxy held by that listener.
 */
package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;

final class BeldelinProxyStubImpl4tt$3$1 implements Runnable {
	private BeldelinProxyStubImpl4tt$3 owner;
	private final Activity activity;
	private final int price;
	private final String itemName;
	private final Beldelin.PurchaseDialogListener purchaseDialogListener;
	private final String orderId;
	private final String gameOrderId;
	private final int appRate;

	BeldelinProxyStubImpl4tt$3$1(BeldelinProxyStubImpl4tt$3 owner, Activity activity, int price, String itemName,
			String orderId, String gameOrderId, int appRate, Beldelin.PurchaseDialogListener purchaseDialogListener) {
		this.owner = owner;
		this.activity = activity;
		this.price = price;
		this.itemName = itemName;
		this.orderId = orderId;
		this.gameOrderId = gameOrderId;
		this.appRate = appRate;
		this.purchaseDialogListener = purchaseDialogListener;
	}

	@Override
	public final void run() {
		// The orderId here is the one parsed from the server's "order_id" field, not the game's
		// own order ID.
		owner.proxy.doPurchase(this.activity, this.price, this.itemName, this.orderId, this.purchaseDialogListener);
	}
}
