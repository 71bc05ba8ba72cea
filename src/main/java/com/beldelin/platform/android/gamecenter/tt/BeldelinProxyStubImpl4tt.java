/*
 * Connects the Beldelin stub calls to the TT SDK. A login goes through TT first and then through
 * Beldelin.thirdPartyLogin with TT's token. A purchase first asks the Beldelin server for an order
 * through Beldelin.getOrder and then pays it with TTSDKV2.pay; the answers are handled by the
 * separate BeldelinProxyStubImpl4tt$N classes. reLogin starts a TT logout on the UI thread, and
 * the lifecycle methods only log.
 */
package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinUtil;
import com.wett.cooperation.container.SdkCallback;
import com.wett.cooperation.container.TTSDKV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts the Beldelin stub calls to the TT SDK. Its callbacks stand in the files
 * BeldelinProxyStubImpl4tt$N.
 */
public class BeldelinProxyStubImpl4tt implements BeldelinProxyStub {
	private static final String TAG = "KunlunProxyStubImpl4tt";
	BeldelinProxy beldelinProxy;
	/**
	 * Holds the listener of the latest doLogin; a second doLogin made before TT answers replaces
	 * it, so both answers go to the newer listener.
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
				// TT's own code and message reach the game unchanged.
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
				// A TT failure never reaches the Beldelin server: the game gets -104 with TT's
				// message appended and a null entity.
				if (code != 0) {
					mLoginListener.onComplete(-104, "登录失败：" + msg, null);
					return false;
				}
				List<String> params = new ArrayList<String>();
				// TT's success message is taken as the token. With token abc the list becomes
				// {"token":"abc"}, which thirdPartyLogin reads back through its token key and also
				// sends whole as data.
				params.add("token" + "\":\"" + msg);
				Beldelin.thirdPartyLogin(activity, BeldelinUtil.listToJson(params), "tt", Beldelin.isDebug(),
						new Beldelin.RegistListener() {
							@Override
							public void onComplete(int retCode, String result, BeldelinEntity resultEntity) {
								// The game hears the server's code and message; the float view is
								// shown only after a login that the server accepted with code 0.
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
		// Nothing is paid here. The order request runs on a worker thread, and its answer comes
		// back on the main thread to BeldelinProxyStubImpl4tt$3, which is handed the listener,
		// amount, name, productId and quantity.
		Beldelin.getOrder("tt", new BeldelinProxyStubImpl4tt$3(this, activity, listener, amountF, productName, productId, quantity));
	}

	/** Pays the server's order through TT; BeldelinProxyStubImpl4tt$4 reports the result. */
	void doPurchase(Activity activity, int price, String itemName, String orderId,
			Beldelin.PurchaseDialogListener purchaseDialogListener) {
		// $4 receives the same orderId that TT is paying, together with the game's listener.
		TTSDKV2.getInstance().pay(activity, price, itemName, orderId,
				new BeldelinProxyStubImpl4tt$4(this, orderId, purchaseDialogListener));
	}

	@Override
	public void reLogin(Activity activity, Beldelin.LoginListener listener) {
		BeldelinUtil.logd(TAG, "logout");
		// Only the activity goes to BeldelinProxyStubImpl4tt$1, which calls TT's logout on the UI
		// thread.
		activity.runOnUiThread(new BeldelinProxyStubImpl4tt$1(this, activity));
	}

	@Override
	public void exit(Activity activity, Beldelin.ExitCallback callback) {
		// No confirm step: the game's exit callback runs at once, on the caller's thread.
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
}
