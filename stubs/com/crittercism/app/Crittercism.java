// Stand-in for the Apteligent (Crittercism) SDK, which reports to its vendor's servers: only what
// ApteligentBridge calls, logging what it was handed. No network.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {
	static final String TAG = "Crittercism";

	/**
	 * The context is ignored here, while the real SDK uses it to start.
	 */
	public static void initialize(Context context, String appID) {
		Log.i(TAG, "initialize : " + appID);
	}

	public static void setUsername(String username) {
		Log.i(TAG, "setUsername : " + username);
	}
}
