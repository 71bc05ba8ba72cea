/*
 * Shows short toasts and at most one progress dialog at a time, kept in a static field.
 */
package com.beldelin.platform.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class BeldelinToastUtil {
	private static ProgressDialog progressDialog;

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context context, String title, String message) {
		// Dismisses any dialog still showing, so that only the newest is held and a later hide
		// closes it.
		hideProgressDialog();
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public static void hideProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}
}
