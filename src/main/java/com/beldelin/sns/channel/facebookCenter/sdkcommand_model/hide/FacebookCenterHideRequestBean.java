package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.hide;

/** Removes the Facebook center's float view. */
public class FacebookCenterHideRequestBean {
}
