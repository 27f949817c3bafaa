/*
 * Two static pass-throughs. start hands the application context and the value read under the
 * APP_ID meta-data key to Crittercism.initialize, and setUsername forwards the name unchanged.
 */
package com.welbelor.orange;

import android.app.Activity;

import com.crittercism.app.Crittercism;

/**
 * Starts Apteligent (Crittercism) with the app id from the manifest meta-data.
 */
public class ApteligentBridge {
	static final String APP_ID = "com.welbelor.orange.APTELIGENT_APP_ID";

	public static void start(Activity activity) {
		Crittercism.initialize(activity.getApplicationContext(), OrangeSDK.getMetaData(activity, APP_ID));
	}

	public static void setUsername(String username) {
		Crittercism.setUsername(username);
	}
}
