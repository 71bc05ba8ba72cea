package com.beldelin.platform.widget;

import android.app.AlertDialog;
import android.content.Context;

/** The platform's dialog builder: a title and its buttons. */
public class BeldelinDialog extends AlertDialog.Builder {
	public BeldelinDialog(Context context) {
		super(context);
	}
}
