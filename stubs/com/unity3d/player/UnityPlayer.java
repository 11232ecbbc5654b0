// Stand-in for Unity's UnityPlayer (the engine is not served by Maven Central): it only logs
// each message sent to the game, under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + " " + message);
	}
}
