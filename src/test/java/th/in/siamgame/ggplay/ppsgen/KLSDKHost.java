package th.in.siamgame.ggplay.ppsgen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.beldelin.platform.android.google.GoogleSdk;
import com.beldelin.platform.server.BeldelinServer;
import com.beldelin.sns.core.BeldelinSNS;
import com.wett.cooperation.container.TTSDKV2;

import cn.uc.gamesdk.UCGameSdk;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Does Unity's part: starts the Beldelin server stand-in and launches the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class KLSDKHost {
	protected BeldelinServer server;
	protected Bundle meta;
	protected ActivityController<? extends Activity> controller;

	@Before
	public void startServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		server = BeldelinServer.start(meta.getString("Beldelin.serverUrl"));
		BeldelinSNS.getInstance = new BeldelinSNS();
		UCGameSdk.paid = TTSDKV2.paid = GoogleSdk.paid = false;
	}

	@After
	public void stopServer() {
		if (controller != null)
			controller.pause().stop().destroy();
		server.stop();
	}

	/** Launches the manifest's launcher activity as Android does, on the given channel. */
	protected KLSDK launch(String channel) throws Exception {
		meta.putString("Beldelin.channel", channel);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup();
		return (KLSDK) controller.get();
	}

	/** Runs the main looper until done holds, while the server answers on worker threads. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The messages that Unity received for the callback method. */
	protected static List<String> unity(String method) {
		List<String> messages = new ArrayList<>();
		String prefix = "AndroidCallbackObject." + method + " ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.startsWith(prefix))
				messages.add(item.msg.substring(prefix.length()));
		return messages;
	}

	/** The "data" of a Unity message, a JSON object sent as a string. */
	protected static JSONObject data(String message) throws JSONException {
		return new JSONObject(new JSONObject(message).getString("data"));
	}

	/** SdkLogin, as a game script calls it; answers the data of the login result. */
	protected static JSONObject login(KLSDK klsdk) throws Exception {
		int count = unity(KLSDK.CALLBACK_LOGIN).size();
		klsdk.SdkLogin();
		await(() -> unity(KLSDK.CALLBACK_LOGIN).size() > count);
		return data(unity(KLSDK.CALLBACK_LOGIN).get(count));
	}
}
