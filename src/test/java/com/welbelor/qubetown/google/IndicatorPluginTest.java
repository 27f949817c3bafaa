/*
 * Drives IndicatorPlugin on a fresh Activity set as UnityPlayer.currentActivity, and idles the
 * main looper where a call's work must have run. It checks that Init leaves a hidden spinner and a
 * hidden "0%" label. It checks that StartLoadingIndicator centres both views on the given point
 * and shows the text, and that StopLoadingIndicator makes both GONE and ignores later text
 * updates. It also checks that the spin animation turns about the bar's own centre.
 */
package com.welbelor.qubetown.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndicatorPluginTest {
	IndicatorPlugin indicator = new IndicatorPlugin();

	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		indicator.Init();
		// Idling runs whatever Init posted to the main thread before the test reads the fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsUpdatesAndStops() {
		assertEquals(View.INVISIBLE, indicator.progressBar.getVisibility());
		assertEquals("0%", indicator.textView.getText().toString());
		assertEquals(View.INVISIBLE, indicator.textView.getVisibility());

		indicator.StartLoadingIndicator(200, 300, "10%");
		// The effects of StartLoadingIndicator are checked only after the looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, indicator.progressBar.getVisibility());
		// The centre is x + width / 2 within 1 pixel; a bar 48 wide at x = 176 has its centre at
		// 200.
		assertEquals(200, indicator.progressBar.getX() + indicator.progressBar.getWidth() / 2f, 1);
		assertEquals(300, indicator.progressBar.getY() + indicator.progressBar.getHeight() / 2f, 1);
		assertEquals("10%", indicator.textView.getText().toString());
		assertEquals(View.VISIBLE, indicator.textView.getVisibility());

		indicator.UpdateIndicatorText("50%");
		assertEquals("50%", indicator.textView.getText().toString());
		// The label stays centred on x = 200 after its text changes.
		assertEquals(200, indicator.textView.getX() + indicator.textView.getWidth() / 2f, 1);

		indicator.StopLoadingIndicator();
		indicator.UpdateIndicatorText("90%");
		assertEquals(View.GONE, indicator.progressBar.getVisibility());
		assertEquals(View.GONE, indicator.textView.getVisibility());
		// After the stop, the 90% update is ignored and the text keeps 50%.
		assertEquals("50%", indicator.textView.getText().toString());
	}

	@Test
	public void spinnerTurnsAboutItsOwnCentre() {
		indicator.StartLoadingIndicator(200, 300, "10%");
		View bar = indicator.progressBar;
		Animation spin = bar.getAnimation();
		// initialize gives the animation the view's size, so any pivot given relative to the view
		// resolves to pixels.
		spin.initialize(bar.getWidth(), bar.getHeight(), 1000, 1000);
		spin.setStartTime(0);
		Transformation quarterTurn = new Transformation();
		// Whatever angle is reached at time 250, a turn about the centre maps the centre onto
		// itself, within half a pixel.
		spin.getTransformation(250, quarterTurn);

		float[] centre = { bar.getWidth() / 2f, bar.getHeight() / 2f };
		quarterTurn.getMatrix().mapPoints(centre);
		assertEquals(bar.getWidth() / 2f, centre[0], 0.5);
		assertEquals(bar.getHeight() / 2f, centre[1], 0.5);
	}
}
