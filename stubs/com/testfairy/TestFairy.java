// Stand-in for the TestFairy SDK, which reports to its vendor's servers: only what
// TestFairyBridge calls, logging what it was handed. No network.
package com.testfairy;

import android.content.Context;
import android.util.Log;

public class TestFairy {
	static final String TAG = "TestFairy";

	/**
	 * Starts no session recording, unlike TestFairy.
	 */
	public static void begin(Context context, String appToken) {
		Log.i(TAG, "begin : " + appToken);
	}
}
