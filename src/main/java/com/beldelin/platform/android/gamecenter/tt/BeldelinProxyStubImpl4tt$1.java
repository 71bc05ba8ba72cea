package com.beldelin.platform.android.gamecenter.tt;

import android.app.Activity;

import com.wett.cooperation.container.TTSDKV2;

/**
 * Run on the UI thread by reLogin: logs out through TT, whose answer starts the new login.
 */
final class BeldelinProxyStubImpl4tt$1 implements Runnable {
	final BeldelinProxyStubImpl4tt outer;
	private final Activity activity;

	BeldelinProxyStubImpl4tt$1(BeldelinProxyStubImpl4tt outer, Activity activity) {
		this.outer = outer;
		this.activity = activity;
	}

	@Override
	public final void run() {
		TTSDKV2.getInstance().logout(this.activity, new BeldelinProxyStubImpl4tt$1$1(this, this.activity));
	}
}
