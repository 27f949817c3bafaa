/*
 * One static call that begins a TestFairy session on the Activity, with the value read under the
 * APP_TOKEN meta-data key.
 */
package com.welbelor.orange;

import android.app.Activity;

import com.testfairy.TestFairy;

/**
 * Starts a TestFairy session with the app token from the manifest meta-data.
 */
public class TestFairyBridge {
	static final String APP_TOKEN = "com.welbelor.orange.TESTFAIRY_APP_TOKEN";

	public static void start(Activity activity) {
		TestFairy.begin(activity, OrangeSDK.getMetaData(activity, APP_TOKEN));
	}
}
