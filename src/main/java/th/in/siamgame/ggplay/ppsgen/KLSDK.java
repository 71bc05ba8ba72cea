/*
 * Bridges a Unity game to the Beldelin platform and its SNS layer. The activity forwards each
 * lifecycle event and activity result to BeldelinProxy, and the game calls the public Sdk* methods
 * to run login, purchase, role-info and achievement requests. Most of those methods post their
 * work to the main looper. Listeners wrap a code and a JSON payload with String2Json and hand it
 * to sendMessageToUnity. SdkInit runs from onCreate: its callback reports the result to Unity and
 * then starts BeldelinSNS, which the float view and the role update in SdkEnterGame go through.
 * Fields carry state between calls: the login listener reused by relogin, the role id, the combat
 * power read at order time, and the isGoogle flag taken from the user name.
 */
package th.in.siamgame.ggplay.ppsgen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.google.GoogleSdk;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.hide.FacebookCenterHideRequestBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.hide.FacebookCenterHideRespondBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show.FacebookCenterPositionEnum;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show.FacebookCenterShowRequestBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show.FacebookCenterShowRespondBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.updateRoleInfo.FacebookCenterUpdateRoleInfoRequestBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.updateRoleInfo.FacebookCenterUpdateRoleInfoRespondBean;
import com.beldelin.sns.core.BeldelinSNS;
import com.beldelin.sns.core.channel.BeldelinSNSRoleInfoEnum;
import com.beldelin.sns.net_engine.my_network_engine.IRespondBeanAsyncResponseListener;
import com.beldelin.sns.net_engine.my_network_engine.net_error_handle.BeldelinSNSErrorBean;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity activity between the Beldelin platform and Unity. Results go to the Unity object
 * "AndroidCallbackObject" as JSON strings built by String2Json.
 */
public class KLSDK extends UnityPlayerActivity {
	static final String TAG = "Th-EN";
	/**
	 * Set in onCreate from UnityPlayer.currentActivity; toasts, ad init, purchase preparation, the
	 * user center and the Google achievement calls use it, while init, purchases and the float
	 * view are given the activity itself.
	 */
	Context context = null;
	Activity activity;
	public String uname;
	/**
	 * Starts true, so SdkHasGoogleService and SdkIsGoogleServiceAvailable report true until a
	 * successful login sets it from the user name.
	 */
	public Boolean isGoogle = true;
	/**
	 * Stays 0 until SdkSetRoleInfo runs, so an order placed before that takes the 0 to 4899 branch
	 * in SdkOrderGoods.
	 */
	public int combatPower;
	/**
	 * Written by SdkOrderGoods and read only by the log line in the purchase-success listener.
	 */
	public String price;
	private static final String GAME_OBJECT_NAME = "AndroidCallbackObject";
	// Unity callback method names
	public static final String CALLBACK_INIT = "OnSdkInitResult";
	public static final String CALLBACK_LOGIN = "OnSdkLoginResult";
	public static final String CALLBACK_PAY = "OnSdkOrderResult";
	/**
	 * Indexed directly by the taskId given to SdkUnlockAchievement, so valid ids are 0 to 4; any
	 * other value throws ArrayIndexOutOfBoundsException before the Google call is made.
	 */
	private static final String[] achievementIds = { "CgkIkqCf4O0OEAIQAQ", "CgkIkqCf4O0OEAIQAg", "CgkIkqCf4O0OEAIQAw", "CgkIkqCf4O0OEAIQBA",
			"CgkIkqCf4O0OEAIQBQ" };
	/**
	 * Null until SdkEnterGame stores the player id; onResume logs whatever value it holds at that
	 * moment.
	 */
	public String roleId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = UnityPlayer.currentActivity;
		this.activity = this;
		SdkInit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BeldelinProxy.getInstance().onNewIntent(this, intent);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		BeldelinProxy.getInstance().onRestart(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		super.onStart();
		BeldelinProxy.getInstance().onStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		BeldelinProxy.getInstance().onResume(this);
		BeldelinUtil.logd("here is roleid:", this.roleId);
		// Showing the float view on every resume pairs with HideFloatView in onPause, so the view
		// is requested again each time the activity comes back.
		showFloatView();
	}

	@Override
	public void onPause() {
		super.onPause();
		BeldelinProxy.getInstance().onPause(this);
		// hide the facebook float view
		HideFloatView();
	}

	@Override
	public void onStop() {
		// BeldelinProxy is told before super.onStop, unlike the other lifecycle callbacks.
		BeldelinProxy.getInstance().onStop(this);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BeldelinProxy.getInstance().onDestroy(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BeldelinProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Every result goes to the same game object; bindMethod picks the receiving method, and the
	 * callers pass one of the CALLBACK_* names.
	 */
	private void sendMessageToUnity(String bindMethod, String message) {
		UnityPlayer.UnitySendMessage(KLSDK.GAME_OBJECT_NAME, bindMethod, message);
	}

	/**
	 * Builds {"code":code,"data":str} with str stored as plain text, so a JSON payload ends up
	 * escaped inside data. For example, code 0 with {"msg":""} gives
	 * {"code":0,"data":"{\"msg\":\"\"}"}. Because the return sits in finally, text is returned
	 * even if a put throws.
	 */
	public String String2Json(int code, String str) {
		JSONObject myjson = new JSONObject();
		try {
			myjson.put("code", code);
			myjson.put("data", str);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			return myjson.toString();
		}
	}

	/**
	 * Produces {"msg":msg}; SdkInit passes an empty msg, so Unity receives {"msg":""} as the data
	 * string.
	 */
	public String Msg2Json(String msg) {
		JSONObject myjson = new JSONObject();
		try {
			myjson.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			return myjson.toString();
		}
	}

	/**
	 * Called once from onCreate before any other Sdk* method can run.
	 */
	public void SdkInit() {
		//// SDK init callback
		BeldelinProxy.getInstance().init(this.activity, new Beldelin.initCallback() {

			@Override
			public void onComplete(int arg0, Object arg1) {
				// Unity gets the platform's init result once the platform answers.
				sendMessageToUnity(CALLBACK_INIT, String2Json(arg0, Msg2Json("")));
				// SNS init is chained after platform init and guarded by hasInited, so a repeated
				// init callback does not start it twice. Success needs no action here; failure is
				// only logged, and later float-view and role-info requests then go to an SNS that
				// did not start.
				if (!BeldelinSNS.getInstance.hasInited()) {
					BeldelinSNS.getInstance.initSDK(KLSDK.this.activity, new IRespondBeanAsyncResponseListener<String>() {

						@Override
						public void onSuccess(String t) {

						}

						@Override
						public void onFailure(BeldelinSNSErrorBean errorBean) {
							Log.e(TAG, "SDK init failed ,reason is \ncode : " + errorBean.getCode() + "\nmsg:" + errorBean.getMsg());
						}
					});
				}
			}
		});
	}

	public void SdkLogin() {
		// Posting to the main looper makes the platform calls run on the UI thread whichever
		// thread the game calls from; the other posting methods below use the same pattern.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// try login
				/*----------------------login porcess starts------------------*/

				BeldelinProxy.getInstance().setLogoutListener(new Beldelin.LogoutListener() {
					@Override
					public void onLogout(Object obj) {
						BeldelinToastUtil.showMessage(KLSDK.this.context, "用户已退出登录");
					}
				});
				// The listener is also kept in loginListener because relogin passes whatever that
				// field holds to reLogin, so SdkLogin has to run first for relogin results to
				// reach Unity the same way.
				BeldelinProxy.getInstance().doLogin(KLSDK.this, KLSDK.this.loginListener = new Beldelin.LoginListener() {
					@Override
					public void onComplete(int code, String message, BeldelinEntity data) {
						// Code 0 means success. Any other code shows the platform message as a
						// toast and sends code -1 with empty fields, so Unity always receives the
						// same five keys plus msg.
						if (code == 0) {
							String uid = data.getUserId();
							String klUname = data.getUname();
							String sessionId = data.getKLSSO();
							String Ipv4 = data.getIpv4();
							String isNewUser;
							// The boolean is sent as the string "1" or "0" rather than as a JSON
							// boolean.
							if (data.getIsNewUser())
								isNewUser = "1";
							else
								isNewUser = "0";
							// Ad initialisation runs only for a new user's login.
							if (data.getIsNewUser())
								Beldelin.initAd(KLSDK.this.context, "YOUR_AD_APP_ID");

							BeldelinToastUtil.showMessage(KLSDK.this.context, "Welcome back :" + data.getUname());
							KLSDK.this.uname = data.getUname();
							// here is how you recognize is google or not
							int index = KLSDK.this.uname.indexOf("@google");
							// A name with "@google" sets isGoogle, and any other name clears it.
							if (index < 0) {
								// For example, a name "abc@google" gives index 3 and keeps the
								// flag true, while "abc" gives -1 and clears it.
								KLSDK.this.isGoogle = false;
							} else {
								KLSDK.this.isGoogle = true;
							}
							Log.e("here is user name ::::: ", KLSDK.this.uname);
							Log.e("here is isGoogle in sdklogin::::: ", KLSDK.this.isGoogle.toString());

							// send to unity
							JSONObject myjson = new JSONObject();
							try {
								// Concatenating with "" turns a null uid into the text "null"
								// instead of dropping the key.
								myjson.put("uid", uid + "");
								myjson.put("sid", sessionId);
								myjson.put("klUname", klUname);
								myjson.put("Ipv4", Ipv4);
								myjson.put("isNewUser", isNewUser);
								myjson.put("msg", "Login succeeded");
								// The login fields travel as one JSON string inside data, so Unity
								// has to parse twice.
								String ret = String2Json(0, myjson.toString());
								sendMessageToUnity(CALLBACK_LOGIN, ret);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							BeldelinToastUtil.showMessage(KLSDK.this.context, message);
							JSONObject myjson = new JSONObject();
							try {
								myjson.put("uid", "");
								myjson.put("sid", "");
								myjson.put("klUname", "");
								myjson.put("Ipv4", "");
								myjson.put("isNewUser", "");
								myjson.put("msg", "Login failed");
								String ret = String2Json(-1, myjson.toString());
								sendMessageToUnity(CALLBACK_LOGIN, ret);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
				/*----------------------login process end------------------*/

			}
		});
	}

	/**
	 * Assigned inside SdkLogin's posted runnable, so it stays null until that runnable has run.
	 */
	private Beldelin.LoginListener loginListener;

	/**
	 * SdkCustomEvent1, SdkCustomEvent2 and SdkCustomEvent5 post runnables with empty bodies.
	 */
	public void SdkCustomEvent1() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void SdkCustomEvent2() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void SdkCustomEvent5() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	public void relogin() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BeldelinProxy.getInstance().reLogin(KLSDK.this, KLSDK.this.loginListener);
			}
		});

	}

	public void SdkEnterGame(final String sdkServerID, final String playerId, final String playerName) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The server id is set before the role update goes to the SNS, in the same posted
				// runnable.
				BeldelinProxy.getInstance().setBeldelinServerId(sdkServerID);
				Log.e("current SDKServerID  is :::::", sdkServerID);
				KLSDK.this.roleId = playerId;
				BeldelinUtil.logd("here is playid in entergame:", playerId);
				BeldelinUtil.logd("here is roleid in entergame:", KLSDK.this.roleId);
				Map<BeldelinSNSRoleInfoEnum, String> roleInfos = new HashMap<BeldelinSNSRoleInfoEnum, String>();
				// The role-info map carries only ROLE_ID.
				roleInfos.put(BeldelinSNSRoleInfoEnum.ROLE_ID, KLSDK.this.roleId);
				FacebookCenterUpdateRoleInfoRequestBean updateRoleInfoRequestBean = new FacebookCenterUpdateRoleInfoRequestBean(roleInfos);
				BeldelinSNS.getInstance.requestCommand(updateRoleInfoRequestBean,
						new IRespondBeanAsyncResponseListener<FacebookCenterUpdateRoleInfoRespondBean>() {

							@Override
							public void onSuccess(FacebookCenterUpdateRoleInfoRespondBean respondBean) {
								// roleid set success
								Log.e(TAG, "set roleid success.");
							}

							@Override
							public void onFailure(BeldelinSNSErrorBean errorBean) {
								// set roleid failed
								Log.e(TAG, "set roleid failed, reason : \n code:" + errorBean.getCode() + "\n msg: " + errorBean.getMsg());
							}
						});

			}
		});

	}

	/**
	 * Only records the value; it takes effect at the next SdkOrderGoods, where it decides which
	 * game code is set.
	 */
	public void SdkSetRoleInfo(int zhanLi) {
		Log.d(TAG, "SdkSetRoleInfo: zhanli = " + zhanLi);
		combatPower = zhanLi;
	}

	public void SdkOrderGoods(final String orderNumber, final double priceInPlatformCurrency, final String goodsId, final int goodsIndex,
			final String goodsName, final String playerId) {
		Log.d(TAG, "SdkOrderGoods setGamecode: combatPower = " + combatPower);
		// Three ranges: 4900 and above set an empty game code, 0 to 4899 set the fixed code, and a
		// negative value skips setGamecode entirely. For example, 5000 takes the first branch and
		// 0 takes the second.
		if (combatPower >= 4900) {
			Log.d(TAG, "SdkOrderGoods setGamecode: combatPower >= 4900");
			Beldelin.setGamecode("");
		} else if (combatPower < 4900 && combatPower >= 0) {
			Log.d(TAG, "SdkOrderGoods setGamecode: combatPower < 4900 && combatPower >= 0");
			Beldelin.setGamecode("eyJ2IjoiZ29vZ2xlcGxheSJ9");
		}

		// Computed on the calling thread before posting. For example, 30.0 gives "10.0" and 10.0
		// gives "3.3333333333333335".
		price = String.valueOf(priceInPlatformCurrency / 3.0);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.e("skd order good ", "running");
				// ///////google recharge differs from others
				if (goodsIndex == 7) {
					// /////google recharge
					Beldelin.prepareSingleChannelPurchase(KLSDK.this.context, orderNumber, new Beldelin.PurchaseDialogListener() {
						@Override
						public void onComplete(int retCode, String retMsg) {
							BeldelinUtil.logd("PurchaseDialogListener:", "Puchase process finished");

							JSONObject myjson = new JSONObject();
							try {
								myjson.put("orderNumber", orderNumber);
								myjson.put("msg", "beldelin purchase done");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Both purchase routes send the same {"orderNumber","msg"} payload to
							// CALLBACK_PAY; only the code passed through differs.
							String ret = String2Json(retCode, myjson.toString());
							sendMessageToUnity(CALLBACK_PAY, ret);

						}
					});
					// goodsIndex 7 takes this route: prepareSingleChannelPurchase first attaches
					// orderNumber and the result listener, and then the purchase starts with a
					// fixed product id regardless of goodsId.
					Beldelin.googlePlayPurchase(KLSDK.this.activity, "792_7_300");
				} else {
					// ///// beldelin recharge
					BeldelinProxy.getInstance().purchase(KLSDK.this.activity, "", 0, 20, orderNumber, new Beldelin.PurchaseDialogListener() {
						@Override
						public void onComplete(int code, String message) {
							BeldelinUtil.logd("PurchaseDialogListener:", "Puchase process finished");
							// send to unity
							JSONObject myjson = new JSONObject();
							try {
								myjson.put("orderNumber", orderNumber);
								myjson.put("msg", "beldelin purchase done");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String ret = String2Json(code, myjson.toString());
							sendMessageToUnity(CALLBACK_PAY, ret);

						}
					});
				}
				// ///////google recharge differs from others end
				// ///// beldelin callback after game send to unity starts
				BeldelinProxy.getInstance().setPurchaseSuccessListener(new Beldelin.PurchaseListener() {
					@Override
					public void onComplete(int code, String message) {
						// The success listener is registered after the purchase call on every
						// order and acts only on code 0. It expects message to parse as JSON with
						// a data object holding pay_amount and pay_coins, and a missing key ends
						// in the caught JSONException. It only logs and sends nothing to Unity.
						if (code == 0) {
							// success
							try {
								JSONObject json = BeldelinUtil.parseJson(message);
								JSONObject data = json.getJSONObject("data");
								String pay_amount = data.getString("pay_amount");
								String pay_coins = data.getString("pay_coins");
								BeldelinUtil.logd("PurchaseSuccess", json + "|" + data + "|" + pay_amount + "|" + pay_coins);
								Log.e("price to appsflyer : ", KLSDK.this.price);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
				// ///////// beldelin callback after game send to unity ends

			}
		});

	}

	/**
	 * Unlike most Sdk* methods it runs on the calling thread. It returns true as soon as the
	 * request is issued, and the unlock result is only logged.
	 */
	public boolean SdkUnlockAchievement(int taskId) {
		Log.e("devuser: call SdkUnlockAchievement(int taskId)", "here comes");
		GoogleSdk.unlockAchievements(this.context, achievementIds[taskId], new GoogleSdk.Callback() {

			@Override
			public void onComplete(int code, String message) {
				BeldelinUtil.logd("beldelin.googlesdk.unlockAchievements", "retCode:" + code + "|" + "retMsg:" + message);
			}

		});

		return true;
	}

	public void SdkDisplayAchievement() {
		GoogleSdk.showAchievements(this.context);
	}

	public boolean SdkHasGoogleService() {
		// SdkHasGoogleService and SdkIsGoogleServiceAvailable return the same flag, so before the
		// first successful login both report true.
		return this.isGoogle;
	}

	public boolean SdkIsGoogleServiceAvailable() {
		return this.isGoogle;
	}

	/**
	 * Opens the platform user center on the main thread; its result callback has an empty body.
	 */
	protected void SdkDoSomething6() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// show beldelin user center
				// the callback paras will never be used
				Beldelin.showUserCenter(KLSDK.this.context, new Beldelin.DialogListener() {

					@Override
					public void onComplete(int retCode, String retMsg) {

					}

				});
			}

		});

	}

	private void showFloatView() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// The float view is anchored at LEFT_CENTER, and both the success and the failure
				// outcome are ignored.
				FacebookCenterShowRequestBean requestBean = new FacebookCenterShowRequestBean(KLSDK.this, FacebookCenterPositionEnum.LEFT_CENTER);
				BeldelinSNS.getInstance.requestCommand(requestBean, new IRespondBeanAsyncResponseListener<FacebookCenterShowRespondBean>() {

					@Override
					public void onSuccess(FacebookCenterShowRespondBean respondBean) {

					}

					@Override
					public void onFailure(BeldelinSNSErrorBean errorBean) {

					}
				});

			}
		});

	}

	private void HideFloatView() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// Sent on every pause whether or not the show request succeeded, and its outcome
				// is ignored too.
				FacebookCenterHideRequestBean requestBean = new FacebookCenterHideRequestBean();
				BeldelinSNS.getInstance.requestCommand(requestBean, new IRespondBeanAsyncResponseListener<FacebookCenterHideRespondBean>() {

					@Override
					public void onSuccess(FacebookCenterHideRespondBean respondBean) {

					}

					@Override
					public void onFailure(BeldelinSNSErrorBean errorBean) {

					}
				});

			}
		});

	}

	/**
	 * The capability queries from here down return constants, and the matching action methods have
	 * empty bodies.
	 */
	public boolean ShouldUseDefaultUpgradingDialog() {
		return true;
	}

	public boolean HasLogout() {
		return false;
	}

	public boolean SdkHasExit() {
		return false;
	}

	public boolean SdkHasLogoutInPlayerCenter() {
		return false;
	}

	public boolean SdkHasPlayerCenter() {
		return false;
	}

	public void SdkShowPlayerCenter() {
	}

	public void SdkLogout() {

	}

	public void SdkRequestRemainingBalance() {
	}

	public boolean SdkHasForum() {
		return false;
	}

	public void SdkShowForum() {
	}

	public void SdkShowOrHideFloatingIcon(boolean isShow) {
	}

	public void SdkResumeGame() {
	}

	public void SdkExit() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls SdkExit, which does nothing, and returns false without passing the
		// event to super.onKeyDown; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SdkExit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
