/*
 * One static call: AppCenter.start receives the Activity's Application, not the Activity, together
 * with the value read under the APP_SECRET key, and Crashes as its only service.
 */
package com.welbelor.orange;

import android.app.Activity;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;

/**
 * Starts App Center Crashes with the app secret from the manifest meta-data.
 */
public class AppCenterBridge {
	static final String APP_SECRET = "com.welbelor.orange.APPCENTER_APP_SECRET";

	public static void start(Activity activity) {
		AppCenter.start(activity.getApplication(), OrangeSDK.getMetaData(activity, APP_SECRET), Crashes.class);
	}
}
