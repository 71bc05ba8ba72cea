/*
 * Runs the Facebook center commands in-process on one shared instance: showing and hiding a single
 * float view, and merging role infos into a map. initSDK only sets a flag and answers success at
 * once. Until it has run, each command answers onFailure with code -1 and does nothing else. Each
 * answer is delivered synchronously on the caller's thread before requestCommand returns.
 */
package com.beldelin.sns.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.hide.FacebookCenterHideRequestBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.hide.FacebookCenterHideRespondBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show.FacebookCenterShowRequestBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show.FacebookCenterShowRespondBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.updateRoleInfo.FacebookCenterUpdateRoleInfoRequestBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.updateRoleInfo.FacebookCenterUpdateRoleInfoRespondBean;
import com.beldelin.sns.core.channel.BeldelinSNSRoleInfoEnum;
import com.beldelin.sns.net_engine.my_network_engine.IRespondBeanAsyncResponseListener;
import com.beldelin.sns.net_engine.my_network_engine.net_error_handle.BeldelinSNSErrorBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The SNS commands of the Facebook center: its float view and the role infos. Every command
 * before initSDK answers onFailure.
 */
public class BeldelinSNS {
	/**
	 * A field, not a method: callers read BeldelinSNS.getInstance.
	 */
	public static BeldelinSNS getInstance = new BeldelinSNS();
	private boolean inited;
	/**
	 * At most one float view is tracked; showing again removes the previous one first.
	 */
	private View floatView;
	/**
	 * Entries are only added or overwritten: putAll replaces the value of a key already present,
	 * and nothing removes keys.
	 */
	private final Map<BeldelinSNSRoleInfoEnum, String> roleInfos = new HashMap<BeldelinSNSRoleInfoEnum, String>();

	public boolean hasInited() {
		return inited;
	}

	public void initSDK(Activity activity, IRespondBeanAsyncResponseListener<String> listener) {
		inited = true;
		// Answers before initSDK returns; a repeated call answers success again.
		listener.onSuccess("init success");
	}

	/** Shows the float view, a placeholder with the word "Facebook", at the request's position. */
	public void requestCommand(FacebookCenterShowRequestBean requestBean,
			IRespondBeanAsyncResponseListener<FacebookCenterShowRespondBean> listener) {
		if (refused(listener))
			return;
		// Removing first keeps a second show from leaving an untracked view on screen.
		removeFloatView();
		Activity activity = requestBean.getActivity();
		TextView view = new TextView(activity);
		view.setText("Facebook");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(59, 89, 152));
		// setPadding takes pixels, not density-independent units.
		view.setPadding(24, 16, 24, 16);
		// addContentView lays the view over the activity's existing content; for LEFT_CENTER the
		// gravity is LEFT | CENTER_VERTICAL within that frame.
		activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, requestBean.getPosition().gravity));
		floatView = view;
		listener.onSuccess(new FacebookCenterShowRespondBean());
	}

	public void requestCommand(FacebookCenterHideRequestBean requestBean,
			IRespondBeanAsyncResponseListener<FacebookCenterHideRespondBean> listener) {
		if (refused(listener))
			return;
		// Hiding when nothing is shown still answers success.
		removeFloatView();
		listener.onSuccess(new FacebookCenterHideRespondBean());
	}

	public void requestCommand(FacebookCenterUpdateRoleInfoRequestBean requestBean,
			IRespondBeanAsyncResponseListener<FacebookCenterUpdateRoleInfoRespondBean> listener) {
		if (refused(listener))
			return;
		roleInfos.putAll(requestBean.getRoleInfos());
		listener.onSuccess(new FacebookCenterUpdateRoleInfoRespondBean());
	}

	private boolean refused(IRespondBeanAsyncResponseListener<?> listener) {
		if (!inited)
			listener.onFailure(new BeldelinSNSErrorBean(-1, "BeldelinSNS is not inited"));
		return !inited;
	}

	private void removeFloatView() {
		// A view that is already detached is only forgotten.
		if (floatView != null && floatView.getParent() != null)
			((ViewGroup) floatView.getParent()).removeView(floatView);
		floatView = null;
	}
}
