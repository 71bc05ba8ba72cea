// Stand-in for the Unity engine's player (the engine is not rebuilt): it only records what Unity
// would receive, one log line under the tag "Unity" per message.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + " " + message);
	}
}
