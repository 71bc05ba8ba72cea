/*
 * Receives the result of an order request for one purchase. On success it reads the server's order
 * ID from the returned JSON and hands the purchase details to a Runnable, which runs on the
 * activity's UI thread and starts the payment. Any failure ends the purchase at once: a toast is
 * shown and the dialog listener is called.
 */
package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class BeldelinProxyStubImpl4tt$3 implements Beldelin.GetOrderListener {
	private final Activity activity;
	private final Beldelin.PurchaseDialogListener purchaseDialogListener;
	private final int price;
	private final String itemName;
	private final String gameOrderId;
	private final int appRate;
	BeldelinProxyStubImpl4tt proxy;

	BeldelinProxyStubImpl4tt$3(BeldelinProxyStubImpl4tt proxy, Activity activity, Beldelin.PurchaseDialogListener purchaseDialogListener, int price,
			String itemName, String gameOrderId, int appRate) {
		this.proxy = proxy;
		this.activity = activity;
		this.purchaseDialogListener = purchaseDialogListener;
		this.price = price;
		this.itemName = itemName;
		this.gameOrderId = gameOrderId;
		this.appRate = appRate;
	}

	@Override
	public final void onComplete(int code, String msg, BeldelinDataEntity data) {
		if (code == 0) {
			String res = data.getData();
			String orderId = "";
			try {
				JSONObject ret = BeldelinUtil.parseJson(res);
				// getString throws JSONException when "order_id" is absent. That lands in the
				// catch, which reports -1 with a fixed message instead.
				orderId = ret.getString("order_id");
				this.activity.runOnUiThread(new BeldelinProxyStubImpl4tt$3$1(this, this.activity, this.price, this.itemName,
						orderId, this.gameOrderId, this.appRate, this.purchaseDialogListener));
			} catch (JSONException exception) {
				BeldelinToastUtil.showMessage(this.activity, "生成订单失败，请稍后再试");
				this.purchaseDialogListener.onComplete(-1, "生成订单失败，请稍后再试");
			}
		} else {
			BeldelinToastUtil.showMessage(this.activity, msg);
			// The server's own code and message pass through unchanged, so the dialog listener
			// sees the same nonzero code.
			this.purchaseDialogListener.onComplete(code, msg);
		}
	}
}
