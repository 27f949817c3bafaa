// Stand-in for Fabric's SDK, which reports to its vendor's servers: only what FabricBridge calls,
// logging what it was handed. No network.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	static final String TAG = "Fabric";

	/**
	 * Takes any Object and initializes no kit.
	 */
	public static void with(Context context, Object... kits) {
		for (Object kit : kits) {
			Log.i(TAG, "with : " + kit.getClass().getSimpleName());
		}
	}
}
