// Stand-in for the App Center SDK, which reports to its vendor's servers: only what
// AppCenterBridge calls, logging what it was handed. No network.
package com.microsoft.appcenter;

import android.app.Application;
import android.util.Log;

public class AppCenter {
	static final String TAG = "AppCenter";

	/**
	 * The application is ignored and nothing starts, while the real SDK sets up its services on
	 * it.
	 */
	public static void start(Application application, String appSecret, Class<?>... services) {
		for (Class<?> service : services) {
			Log.i(TAG, "start : " + appSecret + "," + service.getSimpleName());
		}
	}
}
