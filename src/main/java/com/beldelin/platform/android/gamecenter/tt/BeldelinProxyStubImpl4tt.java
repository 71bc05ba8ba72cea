/*
 * Connects the Beldelin platform calls to the TT SDK for init, login, re-login, payment and exit.
 * Login has two stages: TT's login returns a token, the token goes to the Beldelin server's
 * third-party login, and success there shows TT's float view. Payment also has two stages: the
 * server creates an order, its order_id is paid through TT on the UI thread, and PayCallback
 * reports the result. init must run first, because it sets the shared beldelinProxy that
 * LogoutCallback and PayCallback read. The lifecycle hooks only log.
 */
package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.wett.cooperation.container.SdkCallback;
import com.wett.cooperation.container.TTSDKV2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts the Beldelin stub calls to the TT SDK. Logout, order and payment callbacks are the
 * nested classes at the end.
 */
public class BeldelinProxyStubImpl4tt implements BeldelinProxyStub {
	private static final String TAG = "KunlunProxyStubImpl4tt";
	/**
	 * Set by init and read by the logout and pay callbacks to reach the platform-wide logout and
	 * purchase listeners, so those callbacks throw a NullPointerException if init has not run.
	 */
	BeldelinProxy beldelinProxy;
	/**
	 * Kept from the last doLogin so that a re-login started by LogoutCallback reports to the same
	 * listener.
	 */
	Beldelin.LoginListener mLoginListener;

	@Override
	public void init(Activity activity, final Beldelin.initCallback callback) {
		beldelinProxy = BeldelinProxy.getInstance();
		BeldelinUtil.logd(TAG, "init");
		TTSDKV2.getInstance().init(activity, new SdkCallback<String>() {
			@Override
			protected boolean onResult(int code, Object msg) {
				BeldelinUtil.logd(TAG, "tt init: " + code + " " + msg);
				// The TT result code and message go to the caller unchanged, success or not.
				callback.onComplete(code, msg);
				return false;
			}
		});
	}

	/** Logs in through TT, then on the Beldelin server with TT's token. */
	@Override
	public void doLogin(final Activity activity, Beldelin.LoginListener listener) {
		mLoginListener = listener;
		TTSDKV2.getInstance().login(activity, new SdkCallback<String>() {
			@Override
			protected boolean onResult(int code, Object msg) {
				if (code != 0) {
					// Any nonzero TT code becomes -104 with the SDK message appended. No server
					// login is tried, and no entity is passed.
					mLoginListener.onComplete(-104, "登录失败：" + msg, null);
					return false;
				}
				List<String> params = new ArrayList<String>();
				// The entry joins key and token with a quote-colon-quote separator, so a token abc
				// gives token":"abc, the form passed to listToJson.
				params.add("token" + "\":\"" + msg);
				Beldelin.thirdPartyLogin(activity, BeldelinUtil.listToJson(params), "tt", Beldelin.isDebug(),
						new Beldelin.RegistListener() {
							@Override
							public void onComplete(int retCode, String result, BeldelinEntity resultEntity) {
								// The server's code, message and entity are passed through. Only
								// code 0 shows the float view, which LogoutCallback hides again.
								mLoginListener.onComplete(retCode, result, resultEntity);
								if (retCode == 0)
									TTSDKV2.getInstance().showFloatView(activity);
							}
						});
				return false;
			}
		});
	}

	@Override
	public void purchase(Activity activity, String productName, int amountF, int quantity, String productId,
			Beldelin.PurchaseDialogListener listener) {
		BeldelinUtil.logd(TAG, "purchase:" + productName + "," + amountF + "," + quantity + "," + productId);
		// The arguments are reordered into OrderListener: amountF becomes price, productId becomes
		// gameOrderId and quantity becomes appRate. For example, purchase(a, "Gems", 600, 2, "p1")
		// yields price 600, itemName Gems, gameOrderId p1 and appRate 2.
		Beldelin.getOrder("tt", new OrderListener(this, activity, listener, amountF, productName, productId, quantity));
	}

	/** Pays the server's order through TT; PayCallback reports the result. */
	void doPurchase(Activity activity, int price, String itemName, String orderId,
			Beldelin.PurchaseDialogListener purchaseDialogListener) {
		// The order id sent to TT is the server's order_id, not the game's product ID.
		TTSDKV2.getInstance().pay(activity, price, itemName, orderId,
				new PayCallback(this, orderId, purchaseDialogListener));
	}

	@Override
	public void reLogin(Activity activity, Beldelin.LoginListener listener) {
		BeldelinUtil.logd(TAG, "logout");
		// Only the SDK logout is posted to the UI thread here. The new login is started from
		// LogoutCallback once TT reports success.
		activity.runOnUiThread(new LogoutTask(this, activity));
	}

	@Override
	public void exit(Activity activity, Beldelin.ExitCallback callback) {
		// Finishes at once without any TT SDK call.
		callback.onComplete();
	}

	@Override
	public void onCreate(Application application) {
		BeldelinUtil.logd(TAG, "onCreate");
	}

	@Override
	public void onDestroy(Activity activity) {
		BeldelinUtil.logd(TAG, "onDestroy");
	}

	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd(TAG, "onPause");
	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd(TAG, "onRestart");
	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd(TAG, "onResume");
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd(TAG, "onStop");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		BeldelinUtil.logd(TAG, "onActivityResult: requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
	}

	/**
	 * Run on the UI thread by reLogin: logs out through TT, whose answer starts the new login.
	 */
	static final class LogoutTask implements Runnable {
		final BeldelinProxyStubImpl4tt outer;
		private final Activity activity;

		LogoutTask(BeldelinProxyStubImpl4tt outer, Activity activity) {
			this.outer = outer;
			this.activity = activity;
		}

		@Override
		public final void run() {
			TTSDKV2.getInstance().logout(this.activity, new LogoutCallback(this, this.activity));
		}
	}

	/**
	 * On a successful logout, notifies the logout listener, hides the float view
	 * and starts a new login.
	 */
	static final class LogoutCallback extends SdkCallback<String> {
		private LogoutTask owner;
		private final Activity activity;

		LogoutCallback(LogoutTask owner, Activity activity) {
			this.owner = owner;
			this.activity = activity;
		}

		@Override
		protected final boolean onResult(int code, Object msg) {
			// The cast expects a String or null message; any other type throws ClassCastException.
			String msgInfo = (String) msg;
			if (code == 0) {
				// The platform logout listener is optional. When set, it gets the fixed reason
				// onForceReLogin before the float view is hidden and the login restarts.
				if (owner.outer.beldelinProxy.logoutListener != null) {
					owner.outer.beldelinProxy.logoutListener.onLogout("onForceReLogin");
				}
				TTSDKV2.getInstance().hideFloatView(activity);
				owner.outer.doLogin(activity, owner.outer.mLoginListener);
			} else {
				// A failed logout is only logged: the float view stays, no new login starts and no
				// listener is told.
				BeldelinUtil.logd(TAG, "登出失败：" + msgInfo);
			}
			return false;
		}
	}

	/**
	 * Receives the server's order reply for one purchase and carries that purchase's arguments
	 * until payment starts.
	 */
	static final class OrderListener implements Beldelin.GetOrderListener {
		private final Activity activity;
		private final Beldelin.PurchaseDialogListener purchaseDialogListener;
		private final int price;
		private final String itemName;
		private final String gameOrderId;
		private final int appRate;
		BeldelinProxyStubImpl4tt proxy;

		OrderListener(BeldelinProxyStubImpl4tt proxy, Activity activity, Beldelin.PurchaseDialogListener purchaseDialogListener, int price,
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
				// The data is read only when code is 0. A missing order_id makes getString throw
				// JSONException, which ends in the catch below and is reported as -1 with a toast.
				String res = data.getData();
				String orderId = "";
				try {
					JSONObject ret = BeldelinUtil.parseJson(res);
					orderId = ret.getString("order_id");
					// TT payment is started from the UI thread through PayTask, using the server's
					// order_id.
					this.activity.runOnUiThread(new PayTask(this, this.activity, this.price, this.itemName,
							orderId, this.gameOrderId, this.appRate, this.purchaseDialogListener));
				} catch (JSONException exception) {
					BeldelinToastUtil.showMessage(this.activity, "生成订单失败，请稍后再试");
					this.purchaseDialogListener.onComplete(-1, "生成订单失败，请稍后再试");
				}
			} else {
				// On a server failure, the server message is shown as a toast and the server code
				// is passed through unchanged.
				BeldelinToastUtil.showMessage(this.activity, msg);
				this.purchaseDialogListener.onComplete(code, msg);
			}
		}
	}

	/**
	 * Posted by OrderListener to hand the stored order to doPurchase on the UI thread.
	 */
	static final class PayTask implements Runnable {
		private OrderListener owner;
		private final Activity activity;
		private final int price;
		private final String itemName;
		private final Beldelin.PurchaseDialogListener purchaseDialogListener;
		private final String orderId;
		private final String gameOrderId;
		private final int appRate;

		PayTask(OrderListener owner, Activity activity, int price, String itemName,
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
			owner.proxy.doPurchase(this.activity, this.price, this.itemName, this.orderId, this.purchaseDialogListener);
		}
	}

	/**
	 * call back when purchase done
	 */
	static final class PayCallback extends SdkCallback<String> {
		private final Beldelin.PurchaseDialogListener purchaseDialogListener;
		private final String orderId;
		private BeldelinProxyStubImpl4tt proxy;

		PayCallback(BeldelinProxyStubImpl4tt proxy, String orderId, Beldelin.PurchaseDialogListener purchaseDialogListener) {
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
				// The global purchase listener is optional and hears only successes. It gets the
				// Beldelin order ID, not the game's product ID.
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
}
