package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.hide;

/** The answer to a done FacebookCenterHide command. */
public class FacebookCenterHideRespondBean {
}
