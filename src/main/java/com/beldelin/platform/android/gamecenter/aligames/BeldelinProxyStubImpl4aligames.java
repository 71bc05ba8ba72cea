/*
 * Connects the Beldelin platform's stub calls to UCGameSdk, and carries state between calls
 * because most SDK results arrive later as events on eventReceiver. init builds SDK parameters
 * from platform metadata, registers the receiver and starts SDK init. Success or failure then
 * comes back through the receiver, which calls the stored init callback. Login flows from doLogin
 * to the SDK, then onLoginSucc, then Beldelin.thirdPartyLogin, which yields the accountId used by
 * purchase. submitRoleInfo supplies the role fields that purchase sends, so it should run first.
 * Otherwise those values go out as empty strings.
 */
package com.beldelin.platform.android.gamecenter.aligames;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinProxyStub;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.widget.BeldelinDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapts the Beldelin stub calls to UCGameSdk and keeps role, account and payment state in fields
 * between calls, because SDK results arrive later through eventReceiver.
 */
public class BeldelinProxyStubImpl4aligames implements BeldelinProxyStub {

	/**
	 * Role fields are set by submitRoleInfo, accountId by the login handler, and sign by each
	 * order response. serverId stays "0" unless init finds an override in the metadata.
	 */
	String roleId = "", roleName = "", roleLevel = "", accountId = "", sign = "",
			serverId = "0";
	/**
	 * Set just before SDK pay. onResume or onPayUserExit clears it, whichever runs first, so one
	 * payment is reported only once.
	 */
	boolean paying = false;
	/**
	 * Order id of the payment in progress; it is handed to beldelinProxy.purchaseListener when the
	 * payment is reported.
	 */
	String callbackInfo = "";
	Beldelin.LoginListener loginListener;
	BeldelinProxy beldelinProxy;
	Activity mActivity;
	/**
	 * init itself invokes the callback only on an activity exception. Otherwise the init event
	 * handlers on eventReceiver call it later, on the UI thread.
	 */
	public Beldelin.initCallback mCallback;
	Beldelin.ExitCallback exitCallback;
	Beldelin.PurchaseDialogListener purchaseDialogListener;

	@Override
	public void init(Activity activity, Beldelin.initCallback callback) {
		// The proxy singleton also supplies the metadata bundle read by every key lookup below.
		beldelinProxy = BeldelinProxy.getInstance();

		mActivity = activity;
		mCallback = callback;
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "init");
		GameParamInfo gameParamInfo = new GameParamInfo();
		int gameId = beldelinProxy.getMetaData().getInt(
				"Beldelin.uc.gameId");
		gameParamInfo.setGameId(gameId);
		boolean enablePayHistory = beldelinProxy.getMetaData().getBoolean(
				"Beldelin.uc.payHistory");
		gameParamInfo.setEnablePayHistory(enablePayHistory);
		boolean enableUserChange = beldelinProxy.getMetaData().getBoolean(
				"Beldelin.uc.userChange");
		gameParamInfo.setEnableUserChange(enableUserChange);
		// The value is read with get and String.valueOf, so a number or a string both work; for
		// example, 1001 becomes "1001".
		if (beldelinProxy.getMetaData()
				.containsKey("Beldelin.uc.serverId"))
			serverId = String.valueOf(beldelinProxy.getMetaData().get(
					"Beldelin.uc.serverId"));
		boolean isDebug = beldelinProxy.getMetaData().getBoolean(
				"Beldelin.uc.isDebug");
		UCLogLevel level = isDebug ? UCLogLevel.DEBUG : UCLogLevel.ERROR;
		boolean isLandscape = beldelinProxy.getMetaData().getBoolean(
				"Beldelin.uc.isLandscape");
		gameParamInfo.setOrientation(isLandscape ? UCOrientation.LANDSCAPE
				: UCOrientation.PORTRAIT);
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("logLevel", level);
		sdkParams.put("debugMode", isDebug);
		sdkParams.put("gameParams", gameParamInfo);
		// The receiver is registered before initSdk so that the init success or failure event has
		// a subscriber when it fires.
		UCGameSdk.defaultSdk().registeSDKEventReceiver(eventReceiver);
		// With no network, SDK init is not attempted and the callback is not invoked here. The
		// dialog only offers network settings or ending the process.
		if (BeldelinUtil.isNetworkAvailable(activity)) {
			try {
				UCGameSdk.defaultSdk().initSdk(activity, sdkParams);
			} catch (AliLackActivityException e) {
				BeldelinToastUtil
						.showMessage(activity, "初始化失败，请重启游戏");
				// Only a missing-activity exception is reported synchronously; other init outcomes
				// arrive at onInitSucc or onInitFailed.
				callback.onComplete(-1, "error:" + e.getMessage());
			}
		} else {
			BeldelinDialog builder = new BeldelinDialog(activity);
			builder.setTitle("网络未连接,请设置网络");
			builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0,
						int arg1) {
					// Request code 0 goes to onActivityResult, which only logs, so nothing in this
					// class retries init after returning from settings.
					mActivity.startActivityForResult(
							new Intent(
									Settings.ACTION_WIRELESS_SETTINGS),
							0);
				}
			});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0,
						int arg1) {
					System.exit(0);
				}
			});
			builder.show();
		}
	}

	@Override
	public void onCreate(Application application) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onCreate");
	}

	@Override
	public void onDestroy(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onDestroy");
		// Undoes the registration made in init, so no SDK events reach this instance afterwards.
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
	}

	@Override
	public void onPause(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onPause");
	}

	@Override
	public void onRestart(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onRestart");

	}

	@Override
	public void onResume(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onResume");
		// purchaseDialogListener is non-null only once a pay call has been prepared. Coming back
		// to the activity while paying is set counts as a completed payment with code 0.
		if (paying && purchaseDialogListener != null) {
			paying = false;
			if (beldelinProxy.purchaseListener != null) {
				beldelinProxy.purchaseListener.onComplete(0, callbackInfo);
			}
			purchaseDialogListener.onComplete(0, "uc onPaymentClose");
			BeldelinUtil.logd("KunlunProxyStubImpl4aligames",
					"uc pay_dialog close");
		}
	}

	@Override
	public void onStop(Activity activity) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "onStop");

	}

	@Override
	public void onActivityResult(Activity act, int reqCode, int code,
			Intent data) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames",
				"onActivityResult: requestCode=" + reqCode + ",resultCode="
						+ code + ",data=" + data);
	}

	@Override
	public void exit(final Activity activity, Beldelin.ExitCallback callback) {
		// Stored because the SDK exit event handler onExit also calls it.
		exitCallback = callback;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
                // Shows its own confirmation dialog instead of an SDK exit flow. The negative
                // button has no listener, so it only dismisses.
                new AlertDialog.Builder(activity).setTitle("退出")
                        .setNegativeButton("取消", null).setMessage("你确定要退出吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitCallback.onComplete();
                                System.exit(0);
                            }
                        }).show();
			}
		});

	}

	@Override
	public void doLogin(final Activity activity, Beldelin.LoginListener callback) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "login");
		this.loginListener = callback;
		try {
			// The outcome arrives at onLoginSucc or onLoginFailed, which report to the listener
			// stored above. Both synchronous exceptions report -104.
			UCGameSdk.defaultSdk().login(activity, null);
		} catch (AliLackActivityException e) {
			callback.onComplete(-104, "登录错误：" + e.getMessage(), null);
		} catch (AliNotInitException e) {
			callback.onComplete(-104, "登录错误：" + e.getMessage(), null);
		}
	}

	@Override
	public void purchase(final Activity activity, final String productName,
						 int amountF, int quantity, final String productId, final Beldelin.PurchaseDialogListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames",
				"purchase:" + productName + "," + amountF + "," + quantity + ","
						+ productId);

		Beldelin.prepareSingleChannelPurchase(activity, productId, listener);

		BeldelinToastUtil.showProgressDialog(activity, "", "加载中……");
		// amountF is in cents: 1999 gives 19.99, formatted as "19.99", and 5 gives "0.05". The
		// "##0.00" pattern keeps at least one integer digit and two decimals.
		final float amount = (float) amountF / 100;
		DecimalFormat fmt = new DecimalFormat("##0.00");
		String price = fmt.format(amount);

		// Each entry is a key, then the separator "\":\"", then a value. This is the same fragment
		// form that onLoginSucc passes to BeldelinUtil.listToJson.
		List<String> params = new ArrayList<String>();
		params.add("roleId" + "\":\"" + roleId);
		params.add("roleName" + "\":\"" + roleName);
		params.add("grade" + "\":\"" + roleLevel);
		params.add("amount" + "\":\"" + price);
		params.add("serverId" + "\":\"" + serverId);
		params.add("notifyUrl" + "\":\""
				+ Beldelin.getPayInterfaceUrl("aligames/payinterface.php"));
        params.add("accountId" + "\":\"" + accountId);
		params.add("game_id" + "\":\"" + beldelinProxy.getMetaData().getInt("Beldelin.uc.gameId"));

		Beldelin.setPayOrderExt(params);
		// The order request is asynchronous. On code 0 the response data must hold "order_id" and
		// "sign", and a missing one goes to the JSONException branch.
		Beldelin.getOrder("aligames", new Beldelin.GetOrderListener() {

			@Override
			public void onComplete(int code, String result,
					BeldelinDataEntity resultEntity) {

				BeldelinToastUtil.hideProgressDialog();
				if (code == 0) {
					String data = resultEntity.getData();
					try {
						JSONObject jsonObject = BeldelinUtil.parseJson(data);
						final String callbackInfo = jsonObject
								.getString("order_id");
						sign = jsonObject.getString("sign");
						// The SDK pay call is made on the UI thread. The listener is saved there
						// so that onResume or onPayUserExit reports to this purchase's listener.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								purchaseDialogListener = listener;
								final Map<String, String> param = new HashMap<String, String>();

								param.put("serverId", serverId);
								param.put("callbackInfo", callbackInfo);

								param.put("roleId", roleId);
								param.put("roleName", roleName);
								param.put("grade", roleLevel);
								param.put("notifyUrl",
										Beldelin.getPayInterfaceUrl("aligames/payinterface.php"));
								// Reformats the same amount as the outer price, so both the order
								// request and the pay call carry an identical string.
								DecimalFormat fmt = new DecimalFormat("##0.00");
								String price = fmt.format(amount);
								param.put("amount", price);
								// The server order id serves as both callbackInfo and cpOrderId.
								param.put("cpOrderId", callbackInfo);
								param.put("accountId", accountId);
								param.put("signType", "MD5");
								SDKParams sdkParams = new SDKParams();
								sdkParams.putAll(param);
								// The server-issued sign is added after putAll, next to the "MD5"
								// signType entry.
								sdkParams.put("sign", sign);
								BeldelinUtil.logd(
				    				"KunlunProxyStubImpl4aligames",
				    				sdkParams.toString());
								try {
									// Both fields are set before pay, so an onResume or pay event
									// raised by the SDK screen finds this payment's state.
									paying = true;
									BeldelinProxyStubImpl4aligames.this.callbackInfo = callbackInfo;
									UCGameSdk.defaultSdk().pay(mActivity,sdkParams);
								} catch (Exception e) {
									BeldelinUtil.logd(
											"KunlunProxyStubImpl4aligames",
											"uc_pay_error:" + e.getMessage());
									listener.onComplete(-1, "uc onPaymentError");

								}
							}
						});

					} catch (JSONException e) {
						BeldelinToastUtil.showMessage(activity,
								"生成订单失败，请稍后再试");
						listener.onComplete(-1, "生成订单失败，请稍后再试");
					}
				} else {
					BeldelinToastUtil.showMessage(activity, result);
					listener.onComplete(code, result);
				}

			}
		});

	}

	/**
	 * Each key is optional, and an absent role key leaves the previously stored field unchanged.
	 * roleLevel is kept as a string but sent as an Integer, for example "35" becomes 35.
	 */
	public void submitRoleInfo(Activity activity, Bundle info) {
		try {
			SDKParams sdkParams = new SDKParams();
			sdkParams.put("zoneId", Beldelin.getServerId());
			if (info.containsKey("zoneName")) {
				sdkParams.put("zoneName",
						String.valueOf(info.get("zoneName")));
			} else {
				// Without a zoneName, one is derived from the server id; for example, server 12
				// becomes "s12".
				sdkParams.put("zoneName", "s" + Beldelin.getServerId());
			}
			if (info.containsKey("roleId")) {
				roleId = String.valueOf(info.get("roleId"));
				sdkParams.put("roleId", roleId);
			}
			if (info.containsKey("roleName")) {
				roleName = String.valueOf(info.get("roleName"));
				sdkParams.put("roleName", roleName);
			}
			if (info.containsKey("roleLevel")) {
				roleLevel = String.valueOf(info.get("roleLevel"));
				sdkParams
						.put("roleLevel", Integer.valueOf(roleLevel));
			}

			if (info.containsKey("roleCTime")) {
				sdkParams.put("roleCTime", info.getLong("roleCTime"));
			} else {
				// -1 is sent when no creation time is supplied.
				sdkParams.put("roleCTime", -1);
			}
			UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
		} catch (AliNotInitException e) {
			BeldelinUtil.logd("KunlunProxyStubImpl4aligames",
					e.getMessage());
		} catch (AliLackActivityException e) {
			BeldelinUtil.logd("KunlunProxyStubImpl4aligames",
					e.getMessage());
		}
	}

	/**
	 * Only logs out here. Logging in again happens in onLogoutSucc, which calls doLogin with the
	 * listener from the last doLogin. This listener receives only exception errors, -105 or -104.
	 */
	@Override
	public void reLogin(Activity activity, Beldelin.LoginListener listener) {
		BeldelinUtil.logd("KunlunProxyStubImpl4aligames", "logout");
		try {
			UCGameSdk.defaultSdk().logout(activity, null);
		} catch (AliLackActivityException e) {
			listener.onComplete(-105, "登出错误：" + e.getMessage(), null);
		} catch (AliNotInitException e) {
			listener.onComplete(-104, "登出错误：" + e.getMessage(), null);
		}
	}

	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		@Subscribe(event = 1)
		private void onInitSucc() {
			// Posted to the UI thread before invoking the game's init callback; onInitFailed does
			// the same.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BeldelinUtil.logd("KunlunProxyStubImpl4aligames",
							"beldelin init success");
					mCallback.onComplete(0, "success");
				}
			});
		}

		@Subscribe(event = 2)
		private void onInitFailed(String msg) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					BeldelinUtil.logd("KunlunProxyStubImpl4aligames",
							"beldelin init error");
					mCallback.onComplete(-1, "init error");
				}
			});
		}

		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo order) {
			BeldelinUtil.logd("KunlunProxyStubImpl4aligames",
					"uc on create order success");
			
		}

		// The value the SDK passes in is sent to the Beldelin server as the login token.
		@Subscribe(event = 4)
		private void onLoginSucc(String accountId) {
			// Builds the thirdPartyLogin payload from two fragments: the SDK game id as "appid"
			// and the SDK-supplied value as "token".
			List<String> params = new ArrayList<String>();
			params.add("appid" + "\":\""
					+ beldelinProxy.getMetaData().getInt("Beldelin.uc.gameId"));
			params.add("token" + "\":\"" + accountId);
			final String loginParam = BeldelinUtil.listToJson(params);
			BeldelinToastUtil.showProgressDialog(mActivity, "", "加载中……");
			Beldelin.thirdPartyLogin(mActivity, loginParam, "aligames",
					Beldelin.isDebug(), new Beldelin.RegistListener() {

						
						@Override
						public void onComplete(int code,
								String result,
								BeldelinEntity resultEntity) {
							BeldelinToastUtil.hideProgressDialog();
							try {
								JSONObject obj = BeldelinUtil
										.parseJson(resultEntity
												.getThirdPartyData());
								// The "sid" from the server's third-party data becomes accountId,
								// or "" if absent. It is stored before the listener runs, so later
								// purchases send it.
								BeldelinProxyStubImpl4aligames.this.accountId = obj
										.optString("sid", "");
								loginListener.onComplete(code,
										result, resultEntity);
								BeldelinUtil
										.logd("KunlunProxyStubImpl4aligames",
												"accound_id:"
														+ BeldelinProxyStubImpl4aligames.this.accountId);
							} catch (JSONException e) {
								BeldelinUtil
										.logd("KunlunProxyStubImpl4aligames",
												e.getMessage());
								// A parse failure is reported as login failure -104 with no
								// entity, even if the server returned success.
								loginListener.onComplete(-104, "登录失败：" + e.getMessage(), null);
							}
						}
					});
		}

		@Subscribe(event = 5)
		private void onLoginFailed(String message) {
			// The SDK message is dropped, so every login failure reaches the game as the same -104
			// result.
			loginListener.onComplete(-104,
					"登录失败", null);
		}

		@Subscribe(event = 13)
		private void onLogoutSucc() {
			if (beldelinProxy.logoutListener != null) {
				beldelinProxy.logoutListener.onLogout("success");
			}

			// Starts a new SDK login right after logout, reusing the listener stored by the last
			// doLogin.
			BeldelinProxyStubImpl4aligames.this.doLogin(mActivity, loginListener);
		}

		@Subscribe(event = 14)
		private void onLogoutFailed() {
			// Only the logout listener is told; no new login is started.
			if (beldelinProxy.logoutListener != null) {
				beldelinProxy.logoutListener.onLogout("fail");
			}
		}

		@Subscribe(event = 15)
		private void onExit(String data) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The SDK exit event ends the process the same way as the confirm button in
					// exit().
					exitCallback.onComplete();
					System.exit(0);
				}
			});
		}

		@Subscribe(event = 16)
		private void onExitCanceled(String data) {
		}

		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo cpOrderInfo) {
			// A payment that onResume has already reported is not reported again.
			if (!paying)
				return;
			// Clearing the flag here stops onResume from reporting again. A non-null order is
			// reported as success with the stored order id, and a null order as error -1.
			paying = false;
			if (cpOrderInfo != null) {
				// 支付完成
				if (beldelinProxy.purchaseListener != null) {
					beldelinProxy.purchaseListener
					.onComplete(0, callbackInfo);
				}
				purchaseDialogListener.onComplete(0, "uc onPaymentClose");

				BeldelinUtil.logd("KunlunProxyStubImpl4aligames",
						"uc pay_dialog close");
			} else {
				// 支付错误
				BeldelinUtil.logd("KunlunProxyStubImpl4aligames",
						"uc pay error");
				purchaseDialogListener.onComplete(-1, "uc onPaymentError");
			}
		}
	};

}
