package com.beldelin.platform.android.gamecenter.tt;

import com.beldelin.platform.android.Beldelin;
import com.wett.cooperation.container.SdkCallback;

/**
 * call back when purchase done
 */
final class BeldelinProxyStubImpl4tt$4 extends SdkCallback<String> {
	private final Beldelin.PurchaseDialogListener purchaseDialogListener;
	private final String orderId;
	private BeldelinProxyStubImpl4tt proxy;

	BeldelinProxyStubImpl4tt$4(BeldelinProxyStubImpl4tt proxy, String orderId, Beldelin.PurchaseDialogListener purchaseDialogListener) {
		this.proxy = proxy;
		this.orderId = orderId;
		this.purchaseDialogListener = purchaseDialogListener;
	}

	/**
	 * On success the global purchase listener gets the Beldelin order ID and the dialog listener
	 * gets the SDK message. Any failure code reaches only the dialog listener, as -1.
	 */
	@Override
	protected final boolean onResult(int code, Object msg) {
		String msgInfo = (String) msg;
		if (code == 0) {
			if (this.proxy.beldelinProxy.purchaseListener != null) {
				this.proxy.beldelinProxy.purchaseListener.onComplete(0, this.orderId);
			}
			this.purchaseDialogListener.onComplete(0, msgInfo);
		} else {
			this.purchaseDialogListener.onComplete(-1, msgInfo);
		}
		return false;
	}
}
