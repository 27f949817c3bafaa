/*
 * Routes crash-reporting calls to one of several provider bridges, chosen by a profile string.
 * init stores the profile in static state and starts the matching bridge. setUsername and
 * networkReport then check isInitialized and forward only to providers that support them, logging
 * the rest. init must run first, or the later calls are logged and dropped.
 */
package com.welbelor.orange;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class OrangeSDK {
	static final String TAG = "OrangeSDK";

	/**
	 * Set true on entry to init, and cleared again only when the profile matches no case.
	 */
	static boolean isInitialized = false;
	/**
	 * Holds the profile from the latest init, even one that was not recognised.
	 */
	static String curProvider = "";

	public static void init(final Activity activity, String profile) {
		Log.i(TAG, "orange init : " + profile);

		// Both fields are set before the switch, so a null profile throws NullPointerException at
		// the switch with them already set.
		isInitialized = true;
		curProvider = profile;

		switch (profile) {
		case "fabric":
			FabricBridge.start(activity);
			Log.i(TAG, "Fabric start");
			break;
		case "appcenter":
			AppCenterBridge.start(activity);
			Log.i(TAG, "AppCenter start");
			break;
		case "apteligent":
			ApteligentBridge.start(activity);
			Log.i(TAG, "Apteligent start");
			break;
		case "newrelic":
			NewRelicBridge.start(activity);
			Log.i(TAG, "NewRelic start");
			break;
		case "testfairy":
			TestFairyBridge.start(activity);
			Log.i(TAG, "TestFairy start");
			break;
		default:
			// An unknown profile starts nothing, and later calls are then dropped by their
			// isInitialized check.
			Log.e(TAG, "config value is error");
			isInitialized = false;
		}
	}

	public static void forceCrashException() {
		// Thrown on the caller's thread, which it ends unless something above catches it.
		throw new ForceCrashException();
	}

	public static void setUsername(String userID) {
		Log.i(TAG, "setUsername : " + userID);

		if (!isInitialized) {
			Log.e(TAG, "orange isInitialized : " + isInitialized);
			return;
		}

		// Only apteligent and newrelic take a user name; other providers log and return.
		switch (curProvider) {
		case "apteligent":
			ApteligentBridge.setUsername(userID);
			Log.i(TAG, "Apteligent setUsername : " + userID);
			break;
		case "newrelic":
			NewRelicBridge.setUsername(userID);
			Log.i(TAG, "NewRelic setUsername : " + userID);
			break;
		default:
			Log.e(TAG, curProvider + " setUsername not support");
		}
	}

	public static void networkReport(String url, String httpMethod, int httpStatusCode, long startTime) {
		if (!isInitialized) {
			Log.e(TAG, "orange isInitialized : " + isInitialized);
			return;
		}

		switch (curProvider) {
		case "newrelic":
			// The report's end time is the current wall-clock time, passed along with the caller's
			// startTime.
			long timestamp = System.currentTimeMillis();

			NewRelicBridge.networkReport(url, httpMethod, httpStatusCode, startTime, timestamp);
			Log.i(TAG, "NewRelic networkReport : " +  url + "," + startTime + "," + timestamp);
			break;
		default:
			Log.e(TAG, curProvider + " networkReport not support");
		}
	}

	/**
	 * A provider's key, from the app's manifest meta-data under the given name.
	 */
	static String getMetaData(Activity activity, String name) {
		// A NameNotFoundException is logged and turned into null, so callers must handle a null
		// key.
		try {
			return activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "meta-data " + name + " : " + e);
			return null;
		}
	}
}
