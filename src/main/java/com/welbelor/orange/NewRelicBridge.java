/*
 * Three static pass-throughs to the New Relic agent. start builds the agent from the token read
 * under APP_TOKEN and starts it on the Application, setUsername sets the user id, and
 * networkReport records one HTTP transaction.
 */
package com.welbelor.orange;

import android.app.Activity;

import com.newrelic.agent.android.NewRelic;

/**
 * Starts the New Relic agent with the application token from the manifest meta-data.
 */
public class NewRelicBridge {
	static final String APP_TOKEN = "com.welbelor.orange.NEWRELIC_APP_TOKEN";

	public static void start(Activity activity) {
		NewRelic.withApplicationToken(OrangeSDK.getMetaData(activity, APP_TOKEN)).start(activity.getApplication());
	}

	public static void setUsername(String username) {
		NewRelic.setUserId(username);
	}

	/**
	 * The byte counts are not known here and are reported as 0.
	 */
	public static void networkReport(String url, String httpMethod, int httpStatusCode, long startTime, long endTime) {
		// The start and end times pass through unchanged, so they stay in whatever unit the caller
		// uses; the two zeros are the bytes sent and the bytes received.
		NewRelic.noticeHttpTransaction(url, httpMethod, httpStatusCode, startTime, endTime, 0, 0);
	}
}
