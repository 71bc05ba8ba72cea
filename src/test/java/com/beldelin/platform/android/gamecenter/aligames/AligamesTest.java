/*
 * Robolectric tests drive the aligames adapter through the BeldelinProxy singleton the way the
 * game does: init, login, purchase, role info, relogin and exit. Every listener appends a string
 * to one list, and the assertions check both the contents and the order of that list. The meta,
 * server and await members are inherited from KLSDKHost. The channel entry is set to aligames, so
 * init loads BeldelinProxyStubImpl4aligames. Because the proxy is a process-wide singleton, its
 * listeners and stub carry over from one call to the next within a test.
 */
package com.beldelin.platform.android.gamecenter.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.sun.net.httpserver.HttpServer;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import th.in.siamgame.ggplay.ppsgen.KLSDKHost;

/** The aligames adapter's jobs, reached through BeldelinProxy as the program reaches them. */
public class AligamesTest extends KLSDKHost {
	private final BeldelinProxy proxy = BeldelinProxy.getInstance();
	/**
	 * Lines such as login 0 or dialog 0 uc onPaymentClose record each outcome in the order it
	 * arrived.
	 */
	private final List<String> results = new ArrayList<>();
	private Activity activity;
	/**
	 * The entity from the last login, read later to compare its third-party data with the UC pay
	 * parameters.
	 */
	private BeldelinEntity user;

	@Before
	public void create() {
		// A fresh, fully set-up activity for each test; the channel entry is added before any init
		// reads the meta-data.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		meta.putString("Beldelin.channel", "aligames");
	}

	@After
	public void destroy() {
		// Runs the adapter's onDestroy after each test, through the same proxy that the test used.
		proxy.onDestroy(activity);
	}

	private void init() {
		proxy.init(activity, (code, msg) -> results.add("init " + code + " " + msg));
	}

	private void login() throws Exception {
		init();
		proxy.doLogin(activity, (code, message, data) -> {
			results.add("login " + code);
			user = data;
		});
		// Login answers asynchronously, because the server call runs on a worker thread, so the
		// test waits through await until the success line appears.
		await(() -> results.contains("login 0"));
	}

	private BeldelinProxyStubImpl4aligames adapter() throws Exception {
		// Reads the private stub field by reflection to reach adapter methods such as
		// submitRoleInfo, which BeldelinProxy does not forward.
		Field stub = BeldelinProxy.class.getDeclaredField("stub");
		stub.setAccessible(true);
		return (BeldelinProxyStubImpl4aligames) stub.get(proxy);
	}

	private void purchase(String productId, String expected) throws Exception {
		// 1999 is an amount in cents; the purchase test expects it to reach UC as the string
		// 19.99.
		proxy.purchase(activity, "Gems", 1999, 1, productId, (code, msg) -> results.add("dialog " + code + " " + msg));
		await(() -> results.contains(expected));
	}

	@Test
	public void initWithoutGameIdFailsAndLoginIsRefused() {
		// With the game id entry removed, init answers -1 and the doLogin after it is refused with
		// -104. Both answers come synchronously, since the list is checked without waiting.
		meta.remove("Beldelin.uc.gameId");
		init();
		proxy.doLogin(activity, (code, message, data) -> results.add("login " + code));
		assertEquals(List.of("init -1 init error", "login -104"), results);
	}

	@Test
	public void noNetworkAsksForWirelessSettings() {
		// Leaves no active network. init then shows a dialog instead of answering, and the
		// dialog's positive button opens the wireless settings screen.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		init();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络未连接,请设置网络", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs anything the click queued on the main thread before the started activity is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(results.isEmpty());
	}

	@Test
	public void purchasePaysServerOrderThroughUc() throws Exception {
		login();
		Bundle role = new Bundle();
		role.putString("roleId", "10001");
		role.putString("roleName", "Hero");
		role.putString("roleLevel", "12");
		adapter().submitRoleInfo(activity, role);
		proxy.setPurchaseSuccessListener((code, message) -> results.add("paid " + message));
		// The flag chooses how the UC pay ends, as the expected lines show: onPaymentClose with 0
		// when true, onPaymentError with -1 when false.
		UCGameSdk.paid = true;
		purchase("game-1", "dialog 0 uc onPaymentClose");
		SDKParams pay = UCGameSdk.defaultSdk().payParams;
		Map<String, String> order = server.orders.get(0);
		// The server's order id goes to UC as callbackInfo and is also the message the purchase
		// listener gets, as paid followed by the id.
		assertEquals(order.get("order_id"), pay.get("callbackInfo"));
		assertEquals(order.get("sign"), pay.get("sign"));
		assertEquals("19.99", pay.get("amount"));
		// Role id, name and level come from the Bundle given to submitRoleInfo; the level arrives
		// as grade.
		assertEquals("10001", pay.get("roleId"));
		assertEquals("Hero", pay.get("roleName"));
		assertEquals("12", pay.get("grade"));
		// The UC account id is the sid inside the third-party data that login returned.
		assertEquals(new JSONObject(user.getThirdPartyData()).getString("sid"), pay.get("accountId"));
		assertTrue(results.contains("paid " + order.get("order_id")));

		// The activity resumes after the order is made and before the SDK's pay-exit event.
		SDKEventReceiver resumeFirst = new SDKEventReceiver() {
			@Subscribe(event = 7)
			private void onCreateOrderSucc(OrderInfo order) {
				proxy.onResume(activity);
			}
		};
		UCGameSdk.defaultSdk().registeSDKEventReceiver(resumeFirst);
		proxy.purchase(activity, "Gems", 1999, 1, "game-2", (code, msg) -> results.add("dialog " + code + " " + msg));
		// Waits for the second server order and its paid line. The asserts then require that paid
		// line once, and the close line twice in all, so a resume in mid-payment neither
		// duplicates nor drops the report.
		await(() -> server.orders.size() == 2 && results.contains("paid " + server.orders.get(1).get("order_id")));
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(resumeFirst);
		assertEquals(1, Collections.frequency(results, "paid " + server.orders.get(1).get("order_id")));
		assertEquals(2, Collections.frequency(results, "dialog 0 uc onPaymentClose"));

		UCGameSdk.paid = false;
		// With paid false the payment ends in onPaymentError with -1. The onResume that follows
		// must not add a close line, so the count stays at two.
		purchase("game-3", "dialog -1 uc onPaymentError");
		proxy.onResume(activity);
		assertEquals(2, Collections.frequency(results, "dialog 0 uc onPaymentClose"));
	}

	@Test
	public void loginWithUnreadableChannelDataFails() throws Exception {
		// A local HTTP server on a free port answers every request with retcode 0, but its
		// thirdPartyData is sid=uc1, which is not JSON.
		HttpServer channelData = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		channelData.createContext("/", exchange -> {
			byte[] body = "{\"retcode\":0,\"retmsg\":\"ok\",\"data\":{\"uid\":\"1000\",\"thirdPartyData\":\"sid=uc1\"}}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		channelData.start();
		// Points getPayInterfaceUrl at the local server; the login POST to /login is handled by
		// the root context.
		meta.putString("Beldelin.serverUrl", "http://localhost:" + channelData.getAddress().getPort() + "/");
		init();
		proxy.doLogin(activity, (code, message, data) -> results.add("login " + code));
		// The two lines are the init result and the login result; the server is stopped before the
		// assertion.
		await(() -> results.size() == 2);
		channelData.stop(0);
		// The server accepted the login, yet the adapter reports -104 because the channel data
		// cannot be read.
		assertEquals("login -104", results.get(1));
	}

	@Test
	public void submitRoleInfoFillsUcRoleData() throws Exception {
		init();
		// Server id 3 appears in UC's role data as the zoneName s3.
		proxy.setBeldelinServerId("3");
		Bundle role = new Bundle();
		role.putString("roleLevel", "12");
		adapter().submitRoleInfo(activity, role);
		SDKParams data = UCGameSdk.defaultSdk().roleData;
		assertEquals("s3", data.get("zoneName"));
		// roleLevel is a string in the Bundle but an int in UC's role data; with no creation time
		// given, roleCTime is -1.
		assertEquals(12, data.get("roleLevel"));
		assertEquals(-1, data.get("roleCTime"));
	}

	@Test
	public void reLoginLogsOutThenLogsIn() throws Exception {
		login();
		assertEquals("init 0 success", results.get(0));
		proxy.setLogoutListener(obj -> results.add("logout " + obj));
		// The listener passed here is null, so the second login 0 can only come from the listener
		// kept from the first doLogin.
		proxy.reLogin(activity, null);
		await(() -> Collections.frequency(results, "login 0") == 2);
		// The logout line must come after the first login line.
		assertTrue(results.indexOf("logout success") > results.indexOf("login 0"));
	}

	@Test
	public void exitAsksToConfirm() {
		init();
		proxy.exit(activity, () -> results.add("exit"));
		shadowOf(Looper.getMainLooper()).idle();
		// Only checks that a confirm dialog with this message is showing after the main looper
		// idles, not whether the exit callback ran.
		assertEquals("你确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
