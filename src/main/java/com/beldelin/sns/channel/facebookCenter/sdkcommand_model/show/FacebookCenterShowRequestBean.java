/*
 * An immutable request naming the activity that the float view is added to and the position whose
 * gravity BeldelinSNS uses in its layout parameters.
 */
package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show;

import android.app.Activity;

/** Shows the Facebook center's float view on the activity. */
public class FacebookCenterShowRequestBean {
	private final Activity activity;
	private final FacebookCenterPositionEnum position;

	public FacebookCenterShowRequestBean(Activity activity, FacebookCenterPositionEnum position) {
		this.activity = activity;
		this.position = position;
	}

	public Activity getActivity() {
		return activity;
	}

	public FacebookCenterPositionEnum getPosition() {
		return position;
	}
}
