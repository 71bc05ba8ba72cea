// Stand-in for the UC game SDK (outside code that no registry serves here): it keeps init, sign-in,
// role and payment state for one account and sends the SDK's events to the registered receivers'
// @Subscribe methods. As a billing stand-in it answers unpaid unless a test sets paid.
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class UCGameSdk {
	private static final UCGameSdk SDK = new UCGameSdk();
	/** The one account of this run, handed to the login event as its sid. */
	private static final String ACCOUNT_SID = "uc" + System.currentTimeMillis();
	/** Set only by a test's own call: until then every payment ends unpaid. */
	public static boolean paid;
	private static final String[] PAY_FIELDS = { "callbackInfo", "amount", "cpOrderId", "accountId", "signType", "sign" };

	private final List<SDKEventReceiver> receivers = new ArrayList<SDKEventReceiver>();
	private boolean inited, signedIn;
	public SDKParams roleData, payParams;

	public static UCGameSdk defaultSdk() {
		return SDK;
	}

	public void registeSDKEventReceiver(SDKEventReceiver receiver) {
		if (!receivers.contains(receiver))
			receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null)
			throw new AliLackActivityException("no activity");
		Object gameParams = params.get("gameParams");
		inited = gameParams instanceof GameParamInfo && ((GameParamInfo) gameParams).gameId > 0;
		if (inited)
			fire(1);
		else
			fire(2, "gameParams without a game id");
	}

	public void login(Activity activity, String extra) throws AliLackActivityException, AliNotInitException {
		check(activity);
		signedIn = true;
		fire(4, ACCOUNT_SID);
	}

	public void logout(Activity activity, String extra) throws AliLackActivityException, AliNotInitException {
		check(activity);
		if (signedIn) {
			signedIn = false;
			fire(13);
		} else {
			fire(14);
		}
	}

	public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		roleData = params;
	}

	public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
		check(activity);
		for (String field : PAY_FIELDS)
			if (params.get(field) == null || "".equals(params.get(field)))
				throw new IllegalArgumentException("pay without " + field);
		payParams = params;
		OrderInfo order = new OrderInfo(String.valueOf(params.get("cpOrderId")), String.valueOf(params.get("amount")));
		fire(7, order);
		fire(8, paid ? order : null);
	}

	private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
		if (!inited)
			throw new AliNotInitException("sdk not initialised");
		if (activity == null)
			throw new AliLackActivityException("no activity");
	}

	private void fire(int event, Object... args) {
		for (SDKEventReceiver receiver : new ArrayList<SDKEventReceiver>(receivers)) {
			for (Method method : receiver.getClass().getDeclaredMethods()) {
				Subscribe subscribe = method.getAnnotation(Subscribe.class);
				if (subscribe == null || subscribe.event() != event)
					continue;
				try {
					method.setAccessible(true);
					method.invoke(receiver, args);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("event " + event, e);
				}
			}
		}
	}
}
