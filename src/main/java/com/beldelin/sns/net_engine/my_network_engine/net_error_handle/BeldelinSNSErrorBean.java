/*
 * An immutable error of an SNS command, holding a code and a message; BeldelinSNS uses -1 for a
 * command sent before initSDK.
 */
package com.beldelin.sns.net_engine.my_network_engine.net_error_handle;

public class BeldelinSNSErrorBean {
	private final int code;
	private final String msg;

	public BeldelinSNSErrorBean(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
