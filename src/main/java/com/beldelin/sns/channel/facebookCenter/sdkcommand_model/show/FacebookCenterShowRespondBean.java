package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show;

/** The answer to a done FacebookCenterShow command. */
public class FacebookCenterShowRespondBean {
}
