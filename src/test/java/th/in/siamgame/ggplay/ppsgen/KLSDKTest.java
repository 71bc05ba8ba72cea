/*
 * Checks KLSDK on the aligames channel as Unity would drive it: init, login and relogin, failed
 * login, entering the game, orders and their gamecode, refusal before login, the user center, the
 * float view, achievements and Google purchases. Each test gets a fresh server and launch, and the
 * tests read Unity's messages from the log.
 */
package th.in.siamgame.ggplay.ppsgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.ViewGroup;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.google.GoogleSdk;
import com.beldelin.sns.core.BeldelinSNS;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** KLSDK's jobs on the manifest's channel, aligames. */
public class KLSDKTest extends KLSDKHost {
	private KLSDK klsdk;

	@Before
	public void start() throws Exception {
		klsdk = launch("aligames");
	}

	/**
	 * Drains what is already queued on the main looper once, without the polling and sleeping of
	 * await.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True as soon as one KLSDK log line starts with the text, and false when none does.
	 */
	private static boolean logged(String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(KLSDK.TAG))
			if (item.msg.startsWith(start))
				return true;
		return false;
	}

	@Test
	public void startInitsChannelThenSns() throws Exception {
		// The data field is itself a JSON string, hence the double escaping. On success, msg is
		// empty.
		assertEquals(List.of("{\"code\":0,\"data\":\"{\\\"msg\\\":\\\"\\\"}\"}"), unity(KLSDK.CALLBACK_INIT));
		assertTrue(BeldelinSNS.getInstance.hasInited());
		controller.pause().stop().destroy();
		// Relaunching without the UC game id setting should make init fail. The first launch's
		// message stays in the log, so this one is at index 1.
		meta.remove("Beldelin.uc.gameId");
		launch("aligames");
		assertEquals(-1, new JSONObject(unity(KLSDK.CALLBACK_INIT).get(1)).getInt("code"));
	}

	@Test
	public void loginIsNewOnceAndReloginLogsInAgain() throws Exception {
		assertTrue(klsdk.SdkHasGoogleService() && klsdk.SdkIsGoogleServiceAvailable());
		JSONObject first = login(klsdk);
		assertEquals(0, new JSONObject(unity(KLSDK.CALLBACK_LOGIN).get(0)).getInt("code"));
		// Each test starts a server with no users, so this first login is new. The server gives
		// uid 1000 plus its user count, which here is 1000.
		assertEquals("1", first.getString("isNewUser"));
		assertEquals("127.0.0.1", first.getString("Ipv4"));
		assertTrue(first.getString("klUname").endsWith("@aligames"));
		assertFalse(first.getString("sid").isEmpty());
		assertFalse(klsdk.SdkHasGoogleService() || klsdk.SdkIsGoogleServiceAvailable());

		klsdk.relogin();
		await(() -> unity(KLSDK.CALLBACK_LOGIN).size() == 2);
		assertTrue(ShadowToast.showedToast("用户已退出登录"));
		JSONObject second = data(unity(KLSDK.CALLBACK_LOGIN).get(1));
		assertEquals("0", second.getString("isNewUser"));
		assertEquals(first.getString("uid"), second.getString("uid"));
	}

	@Test
	public void failedLoginSendsEmptyFields() throws Exception {
		// Nothing listens on port 1 on localhost, so the login request fails. The result still
		// carries every field, each as an empty string.
		BeldelinProxy.getInstance().getMetaData().putString("Beldelin.serverUrl", "http://localhost:1/");
		JSONObject failed = login(klsdk);
		assertEquals(-1, new JSONObject(unity(KLSDK.CALLBACK_LOGIN).get(0)).getInt("code"));
		for (String key : new String[] { "uid", "sid", "klUname", "Ipv4", "isNewUser" })
			assertEquals("", failed.getString(key));
	}

	@Test
	public void enterGameSetsServerIdAndSnsRole() {
		klsdk.SdkEnterGame("7", "10001", "Hero");
		idle();
		assertEquals("7", Beldelin.getServerId());
		assertTrue(logged("set roleid success."));
		// A fresh BeldelinSNS has not been inited by the launch, so setting the role on it is
		// expected to fail.
		BeldelinSNS.getInstance = new BeldelinSNS();
		klsdk.SdkEnterGame("8", "10001", "Hero");
		idle();
		assertTrue(logged("set roleid failed"));
	}

	@Test
	public void orderTakesGamecodeOfCombatPower() throws Exception {
		login(klsdk);
		// Worked cases: power 4900 gives an empty gamecode, while 4899, 0 and -1 each give the
		// same fixed one.
		int[] powers = { 0, 4900, 4899, -1 };
		String[] gamecodes = { "eyJ2IjoiZ29vZ2xlcGxheSJ9", "", "eyJ2IjoiZ29vZ2xlcGxheSJ9", "eyJ2IjoiZ29vZ2xlcGxheSJ9" };
		for (int i = 0; i < powers.length; i++) {
			klsdk.SdkSetRoleInfo(powers[i]);
			klsdk.SdkOrderGoods("game-" + i, 30.0, "gems", 1, "Gems", "10001");
			// Copied to an effectively final local so that the lambda can read it.
			int orders = i + 1;
			await(() -> unity(KLSDK.CALLBACK_PAY).size() == orders);
			assertEquals(gamecodes[i], server.orders.get(i).get("gamecode"));
		}
		// The pay callback reports the game's own order number, not the server's order id.
		assertEquals("game-3", data(unity(KLSDK.CALLBACK_PAY).get(3)).getString("orderNumber"));
	}

	@Test
	public void orderBeforeLoginIsRefused() throws Exception {
		klsdk.SdkOrderGoods("game-1", 30.0, "gems", 1, "Gems", "10001");
		await(() -> unity(KLSDK.CALLBACK_PAY).size() == 1);
		assertEquals("Session expired, please log in again", ShadowToast.getTextOfLatestToast());
		// The server refuses an unknown session before storing anything, and its retcode -2 is
		// passed on to Unity unchanged.
		assertTrue(server.orders.isEmpty());
		assertEquals(-2, new JSONObject(unity(KLSDK.CALLBACK_PAY).get(0)).getInt("code"));
	}

	@Test
	public void userCenterShowsAccount() throws Exception {
		JSONObject user = login(klsdk);
		klsdk.SdkDoSomething6();
		idle();
		assertEquals(user.getString("klUname") + " (ID " + user.getString("uid") + ")",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		List<Integer> codes = new ArrayList<>();
		Beldelin.showUserCenter(klsdk, (code, message) -> codes.add(code));
		// Clicking OK on the user center dialog is expected to report code 0 to the callback.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(0), codes);
	}

	@Test
	public void floatViewShowsOnResumeAndGoesOnPause() {
		ViewGroup content = klsdk.findViewById(android.R.id.content);
		TextView floatView = (TextView) content.getChildAt(0);
		assertEquals("Facebook", floatView.getText().toString());
		assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) floatView.getLayoutParams()).gravity);
		controller.pause();
		idle();
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void achievementsUnlockByTaskId() {
		GoogleSdk.unlocked.clear();
		assertTrue(klsdk.SdkUnlockAchievement(2));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> klsdk.SdkUnlockAchievement(5));
		klsdk.SdkDisplayAchievement();
		assertEquals("CgkIkqCf4O0OEAIQAw", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void googlePurchaseAnswersUnityUnpaidAndPaid() throws Exception {
		klsdk.SdkOrderGoods("google-1", 30.0, "gems", 7, "Gems", "10001");
		await(() -> unity(KLSDK.CALLBACK_PAY).size() == 1);
		assertEquals("google-1", data(unity(KLSDK.CALLBACK_PAY).get(0)).getString("orderNumber"));
		assertEquals(-1, new JSONObject(unity(KLSDK.CALLBACK_PAY).get(0)).getInt("code"));

		GoogleSdk.paid = true;
		List<String> paid = new ArrayList<>();
		klsdk.SdkOrderGoods("google-2", 30.0, "gems", 7, "Gems", "10001");
		// Runs one posted task only. What follows stays queued until await idles the looper, after
		// the success listener is set.
		shadowOf(Looper.getMainLooper()).runOneTask();
		BeldelinProxy.getInstance().setPurchaseSuccessListener((code, message) -> paid.add(code + " " + message));
		await(() -> unity(KLSDK.CALLBACK_PAY).size() == 2);
		assertEquals(List.of("0 google-2"), paid);
		assertEquals("google-2", data(unity(KLSDK.CALLBACK_PAY).get(1)).getString("orderNumber"));
		assertEquals(0, new JSONObject(unity(KLSDK.CALLBACK_PAY).get(1)).getInt("code"));
	}
}
