/*
 * One static call that hands the Activity itself and a new Crashlytics kit to Fabric.with; no key
 * is read here.
 */
package com.welbelor.orange;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Starts Fabric Crashlytics. Fabric reads its key from the manifest meta-data io.fabric.ApiKey.
 */
public class FabricBridge {
	public static void start(Activity activity) {
		Fabric.with(activity, new Crashlytics());
	}
}
