/*
 * Static entry points that forward to OrangeSDK, using the activity that UnityPlayer currently
 * holds. Only init moves to the UI thread, so it returns before OrangeSDK.init has run. A
 * setUsername or networkReport made right after it can still find the SDK uninitialised and be
 * dropped.
 */
package com.welbelor.orange.unityplugin;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.welbelor.orange.OrangeSDK;

public class OrangeUnityPlugin {
	static final String TAG = "OrangeUnityPlugin";

	public static void init(final String config) {
		Log.i(TAG, "OrangeUnityPlugin : initialize");
		Log.i(TAG, "OrangeUnityPlugin config : " + config);

		final Activity activity = UnityPlayer.currentActivity;
		// The SDK is started on the activity's UI thread, and the runnable is queued when this is
		// called from another thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OrangeSDK.init(activity, config);
			}
		});
	}

	public static void forceCrashException() {
		// Runs on the calling thread, so the exception is thrown there.
		OrangeSDK.forceCrashException();
	}

	public static void setUsername(String username) {
		Log.i(TAG, "OrangeUnityPlugin setUsername : " + username);

		OrangeSDK.setUsername(username);
	}

	public static void networkReport(String url, String httpMethod, int httpStatusCode, long startTime) {
		Log.i(TAG, "OrangeUnityPlugin networkReport : " + url);

		OrangeSDK.networkReport(url, httpMethod, httpStatusCode, startTime);
	}
}
