package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.updateRoleInfo;

/** The answer to a done FacebookCenterUpdateRoleInfo command. */
public class FacebookCenterUpdateRoleInfoRespondBean {
}
