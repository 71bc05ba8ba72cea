package com.beldelin.platform.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.beldelin.platform.android.google.GoogleSdk;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The Beldelin platform: login and orders on the Beldelin server at the meta-data URL
 * "Beldelin.serverUrl", and the listeners the game and the adapters get results through. Server
 * calls run on a worker thread; their results are handed over on the main thread.
 */
public class Beldelin {
	private static final String TAG = "Beldelin";
	static String serverId = "";
	private static String gamecode = "";
	private static List<String> payOrderExt;
	/** The user of the last successful login, whose session orders are made for. */
	private static BeldelinEntity user;
	private static String singleOrderNumber;
	private static PurchaseDialogListener singleDialogListener;

	public interface initCallback {
		void onComplete(int code, Object msg);
	}

	public interface LoginListener {
		void onComplete(int code, String message, BeldelinEntity data);
	}

	public interface LogoutListener {
		void onLogout(Object obj);
	}

	public interface RegistListener {
		void onComplete(int code, String result, BeldelinEntity resultEntity);
	}

	public interface GetOrderListener {
		void onComplete(int code, String result, BeldelinDataEntity resultEntity);
	}

	public interface PurchaseListener {
		void onComplete(int code, String message);
	}

	public interface PurchaseDialogListener {
		void onComplete(int code, String message);
	}

	public interface DialogListener {
		void onComplete(int retCode, String retMsg);
	}

	public interface ExitCallback {
		void onComplete();
	}

	private interface ServerListener {
		void onAnswer(int code, String msg, JSONObject data);
	}

	public static String getServerId() {
		return serverId;
	}

	public static void setGamecode(String code) {
		gamecode = code;
	}

	public static boolean isDebug() {
		return BeldelinProxy.getInstance().getMetaData().getBoolean("Beldelin.isDebug");
	}

	public static String getPayInterfaceUrl(String path) {
		return BeldelinProxy.getInstance().getMetaData().getString("Beldelin.serverUrl") + path;
	}

	/** Entries written as key":"value, sent with the next order. */
	public static void setPayOrderExt(List<String> ext) {
		payOrderExt = ext;
	}

	/** Logs in with the channel's token (the "token" of loginParam) and keeps the user. */
	public static void thirdPartyLogin(Context context, String loginParam, final String channel, boolean isDebug,
			final RegistListener listener) {
		String token = "";
		try {
			token = BeldelinUtil.parseJson(loginParam).optString("token");
		} catch (Exception e) {
			BeldelinUtil.logd(TAG, "login param: " + e.getMessage());
		}
		callServer("login", new String[] { "channel", channel, "token", token, "data", loginParam }, new ServerListener() {
			@Override
			public void onAnswer(int code, String msg, JSONObject data) {
				BeldelinEntity entity = new BeldelinEntity(data);
				if (code == 0)
					user = entity;
				listener.onComplete(code, msg, entity);
			}
		});
	}

	/** Asks the server for an order of the logged-in user, with server id, gamecode and ext. */
	public static void getOrder(String channel, final GetOrderListener listener) {
		callServer("order", new String[] { "channel", channel, "klsso", user == null ? "" : user.getKLSSO(), "serverId",
				serverId, "gamecode", gamecode, "ext", payOrderExt == null ? "{}" : BeldelinUtil.listToJson(payOrderExt) },
				new ServerListener() {
					@Override
					public void onAnswer(int code, String msg, JSONObject data) {
						listener.onComplete(code, msg, new BeldelinDataEntity(data.toString()));
					}
				});
	}

	/** Keeps the order that googlePlayPurchase pays next and the listener it reports to. */
	public static void prepareSingleChannelPurchase(Context context, String orderNumber, PurchaseDialogListener listener) {
		singleOrderNumber = orderNumber;
		singleDialogListener = listener;
	}

	/** Pays the prepared order for the product through Google Play. */
	public static void googlePlayPurchase(Activity activity, String productId) {
		final String orderNumber = singleOrderNumber;
		final PurchaseDialogListener listener = singleDialogListener;
		GoogleSdk.purchase(activity, productId, new GoogleSdk.Callback() {
			@Override
			public void onComplete(int code, String message) {
				if (code == 0 && BeldelinProxy.getInstance().purchaseListener != null)
					BeldelinProxy.getInstance().purchaseListener.onComplete(0, orderNumber);
				listener.onComplete(code, message);
			}
		});
	}

	/** Plain stand-in for the ad service: there is no ad SDK, so the call is only logged. */
	public static void initAd(Context context, String appId) {
		BeldelinUtil.logd(TAG, "initAd " + appId);
	}

	public static void showUserCenter(Context context, final DialogListener listener) {
		String account = user == null ? "" : user.getUname() + " (ID " + user.getUserId() + ")";
		new AlertDialog.Builder(context).setTitle("User Center").setMessage(account)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onComplete(0, "user center closed");
					}
				}).show();
	}

	/** POSTs the form (name, value, ...) to the server path; a failure answers code -1. */
	private static void callServer(final String path, final String[] form, final ServerListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String msg;
				JSONObject data = new JSONObject();
				try {
					StringBuilder body = new StringBuilder();
					for (int i = 0; i < form.length; i += 2)
						body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
					HttpURLConnection connection = (HttpURLConnection) new URL(getPayInterfaceUrl(path)).openConnection();
					connection.setDoOutput(true);
					try (OutputStream out = connection.getOutputStream()) {
						out.write(body.toString().getBytes("UTF-8"));
					}
					JSONObject answer = BeldelinUtil.parseJson(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
					code = answer.getInt("retcode");
					msg = answer.getString("retmsg");
					data = answer.getJSONObject("data");
				} catch (Exception e) {
					msg = "network error: " + e.getMessage();
				}
				BeldelinUtil.logd(TAG, path + ": " + code + " " + msg);
				final int retCode = code;
				final String retMsg = msg;
				final JSONObject retData = data;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onAnswer(retCode, retMsg, retData);
					}
				});
			}
		}).start();
	}
}
