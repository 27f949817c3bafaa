/*
 * Reports whether the device's auto-rotate setting is on, read from system settings; Init only
 * posts an empty task to the UI thread.
 */
package com.welbelor.qubetown.google;

import android.app.Activity;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class OrientationPlugin
{
	public void Init()
	{
		final Activity _unityPlayerActivity = UnityPlayer.currentActivity;
		_unityPlayerActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	public int GetDeviceOrientationState()
	{
		// ACCELEROMETER_ROTATION is 1 when auto-rotate is on and 0 when it is off, and the default
		// 0 covers a missing setting.
		return Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0);
	}
}
