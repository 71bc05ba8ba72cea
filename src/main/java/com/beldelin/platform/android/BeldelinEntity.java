package com.beldelin.platform.android;

import org.json.JSONObject;

/** The user that a login answers with. A failed login gives an empty one. */
public class BeldelinEntity {
	private final JSONObject data;

	BeldelinEntity(JSONObject data) {
		this.data = data;
	}

	public String getUserId() {
		return data.optString("uid");
	}

	public String getUname() {
		return data.optString("uname");
	}

	public String getKLSSO() {
		return data.optString("KLSSO");
	}

	public String getIpv4() {
		return data.optString("ipv4");
	}

	public boolean getIsNewUser() {
		return data.optBoolean("isNewUser");
	}

	/** The channel's own account data as a JSON string, "{}" when there is none. */
	public String getThirdPartyData() {
		return data.optString("thirdPartyData", "{}");
	}
}
