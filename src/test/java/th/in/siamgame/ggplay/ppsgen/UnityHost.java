package th.in.siamgame.ggplay.ppsgen;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part for one session (login, enter game, an order) and prints every
 * message that Unity receives. Run it with: mvn -q test -Dtest=UnityHost
 */
public class UnityHost extends KLSDKHost {
	@Test
	public void run() throws Exception {
		KLSDK klsdk = launch("aligames");
		login(klsdk);
		klsdk.SdkEnterGame("1", "10001", "Hero");
		klsdk.SdkSetRoleInfo(5000);
		klsdk.SdkOrderGoods("game-order-1", 30.0, "gems_300", 1, "300 Gems", "10001");
		await(() -> unity(KLSDK.CALLBACK_PAY).size() == 1);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			System.out.println("Unity received: " + item.msg);
	}
}
