package com.beldelin.sns.core.channel;

/** The role infos that the SNS keeps. */
public enum BeldelinSNSRoleInfoEnum {
	ROLE_ID
}
