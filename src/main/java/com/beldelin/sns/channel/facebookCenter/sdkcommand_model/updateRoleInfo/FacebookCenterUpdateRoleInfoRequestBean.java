/*
 * Carries the role infos that BeldelinSNS copies into its own map with putAll, so changes the
 * caller makes to this map after the command do not reach it.
 */
package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.updateRoleInfo;

import com.beldelin.sns.core.channel.BeldelinSNSRoleInfoEnum;

import java.util.Map;

/** Hands the role infos to the SNS. */
public class FacebookCenterUpdateRoleInfoRequestBean {
	private final Map<BeldelinSNSRoleInfoEnum, String> roleInfos;

	public FacebookCenterUpdateRoleInfoRequestBean(Map<BeldelinSNSRoleInfoEnum, String> roleInfos) {
		this.roleInfos = roleInfos;
	}

	public Map<BeldelinSNSRoleInfoEnum, String> getRoleInfos() {
		return roleInfos;
	}
}
