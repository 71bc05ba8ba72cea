package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show;

import android.view.Gravity;

/** Where the Facebook center's float view stands on the screen. */
public enum FacebookCenterPositionEnum {
	LEFT_CENTER(Gravity.LEFT | Gravity.CENTER_VERTICAL);

	public final int gravity;

	FacebookCenterPositionEnum(int gravity) {
		this.gravity = gravity;
	}
}
