// Stand-in for the New Relic agent, which reports to its vendor's servers: only what
// NewRelicBridge calls, logging what it was handed. No network.
package com.newrelic.agent.android;

import android.content.Context;
import android.util.Log;

public class NewRelic {
	static final String TAG = "NewRelic";

	private final String token;

	private NewRelic(String token) {
		this.token = token;
	}

	public static NewRelic withApplicationToken(String token) {
		return new NewRelic(token);
	}

	/**
	 * The context is ignored and no agent starts, while the real agent begins its monitoring here.
	 */
	public void start(Context context) {
		Log.i(TAG, "start : " + token);
	}

	public static void setUserId(String userId) {
		Log.i(TAG, "setUserId : " + userId);
	}

	public static void noticeHttpTransaction(String url, String httpMethod, int statusCode, long startTime,
			long endTime, long bytesSent, long bytesReceived) {
		Log.i(TAG, "noticeHttpTransaction : " + url + "," + httpMethod + "," + statusCode + "," + startTime + ","
				+ endTime + "," + bytesSent + "," + bytesReceived);
	}
}
