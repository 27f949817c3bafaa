/*
 * Checks that GetDeviceOrientationState reports the system auto-rotate setting,
 * ACCELEROMETER_ROTATION, as 1 or 0, and that it reads the setting again on each call, so every
 * write shows in the next answer.
 */
package com.welbelor.qubetown.google;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrientationPluginTest {
	@Test
	public void answersTheAutoRotateSetting() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		OrientationPlugin plugin = new OrientationPlugin();
		plugin.Init();

		// Before anything writes the setting, the plugin reports 0.
		assertEquals(0, plugin.GetDeviceOrientationState());
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		assertEquals(1, plugin.GetDeviceOrientationState());
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		assertEquals(0, plugin.GetDeviceOrientationState());
	}
}
