// Stand-in for Unity's player, which loads these plug-ins in the game: only what the plug-ins use.
// UnitySendMessage logs the message that Unity would hand to the named GameObject.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	static final String TAG = "UnityPlayer";

	/**
	 * Stays null here; Unity assigns its running activity.
	 */
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, "UnitySendMessage : " + gameObject + "." + methodName + "(" + message + ")");
	}
}
