/*
 * Handles the platform's reply to a logout request. Code 0 counts as success, and only in that
 * case does it touch the proxy state of the owner's enclosing object. The new login reuses the
 * login listener stored there, so its result goes to the same listener as before.
 */
package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;

import com.beldelin.platform.android.BeldelinUtil;
import com.wett.cooperation.container.SdkCallback;
import com.wett.cooperation.container.TTSDKV2;

/**
 * On a successful logout, notifies the logout listener, hides the float view
 * and starts a new login.
 */
final class BeldelinProxyStubImpl4tt$1$1 extends SdkCallback<String> {
	private BeldelinProxyStubImpl4tt$1 owner;
	private final Activity activity;

	BeldelinProxyStubImpl4tt$1$1(BeldelinProxyStubImpl4tt$1 owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	protected final boolean onResult(int code, Object msg) {
		String msgInfo = (String) msg;
		if (code == 0) {
			if (owner.outer.beldelinProxy.logoutListener != null) {
				owner.outer.beldelinProxy.logoutListener.onLogout("onForceReLogin");
			}
			TTSDKV2.getInstance().hideFloatView(activity);
			owner.outer.doLogin(activity, owner.outer.mLoginListener);
		} else {
			// A nonzero code is only logged: no listener hears of the failure and no new login
			// starts.
			BeldelinUtil.logd("KunlunProxyStubImpl4tt", "登出失败：" + msgInfo);
		}
		return false;
	}
}
