package com.beldelin.platform.android.gamecenter.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldelin.platform.android.BeldelinProxy;
import com.wett.cooperation.container.TTSDKV2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import th.in.siamgame.ggplay.ppsgen.KLSDK;
import th.in.siamgame.ggplay.ppsgen.KLSDKHost;

/** The tt adapter's jobs, reached through KLSDK with the channel set to tt. */
public class TTTest extends KLSDKHost {
	/**
	 * Filled by the listeners that the tests register: a tag plus the code or message received.
	 */
	private final List<String> results = new ArrayList<>();
	private KLSDK klsdk;

	@Before
	public void start() throws Exception {
		klsdk = launch("tt");
	}

	@Test
	public void startAndLogin() throws Exception {
		assertEquals(1, unity(KLSDK.CALLBACK_INIT).size());
		assertTrue(login(klsdk).getString("klUname").endsWith("@tt"));
		assertTrue(TTSDKV2.getInstance().floatViewShown);
	}

	@Test
	public void orderPaysServerOrderThroughTT() throws Exception {
		login(klsdk);
		// With paid still false, the TT payment ends unpaid, so the listener is expected to get
		// code -1.
		BeldelinProxy.getInstance().purchase(klsdk, "Gems", 100, 1, "game-1", (code, msg) -> results.add("dialog " + code));
		await(() -> results.contains("dialog -1"));

		TTSDKV2.paid = true;
		klsdk.SdkOrderGoods("game-2", 30.0, "gems", 1, "Gems", "10001");
		// Runs only the first posted task. The rest of the order stays queued until await idles
		// the looper, and by then the success listener below is set.
		shadowOf(Looper.getMainLooper()).runOneTask();
		BeldelinProxy.getInstance().setPurchaseSuccessListener((code, message) -> results.add("paid " + message));
		await(() -> unity(KLSDK.CALLBACK_PAY).size() == 1);
		// Index 1 is this test's second accepted order. The server names each order BD plus 100000
		// plus the count before it, so this one is BD100001.
		assertTrue(results.contains("paid " + server.orders.get(1).get("order_id")));
	}

	@Test
	public void refusedOrderShowsServerMessage() throws Exception {
		klsdk.SdkOrderGoods("game-1", 30.0, "gems", 1, "Gems", "10001");
		await(() -> unity(KLSDK.CALLBACK_PAY).size() == 1);
		assertEquals("Session expired, please log in again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reloginLogsOutHidesFloatViewAndLogsIn() throws Exception {
		login(klsdk);
		BeldelinProxy.getInstance().setLogoutListener(obj -> results.add("logout " + obj));
		klsdk.relogin();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(List.of("logout onForceReLogin"), results);
		assertFalse(TTSDKV2.getInstance().floatViewShown);
		await(() -> unity(KLSDK.CALLBACK_LOGIN).size() == 2);
		assertTrue(TTSDKV2.getInstance().floatViewShown);
	}
}
