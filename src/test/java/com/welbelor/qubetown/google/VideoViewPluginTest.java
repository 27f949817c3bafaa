/*
 * Drives VideoViewPlugin on a fresh Activity per test. It inspects the views the plugin adds to
 * the content, the Robolectric shadows of its VideoView and MediaPlayer, and the UnityPlayer log
 * of the messages sent back to the game. It covers the skip popup, subtitles timed by play
 * position, pausing and resuming on calls and screen events, the single screen receiver,
 * completion and error, and a missing file. Each test ends with Destroy, so no receiver outlives
 * it.
 */
package com.welbelor.qubetown.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;
import com.welbelor.example.UnityGameExample;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoViewPluginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Activity activity;
	/**
	 * JUnit makes a new plugin for each test, and within a test it is reused across several Init
	 * calls.
	 */
	VideoViewPlugin player = new VideoViewPlugin();
	String video;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// The layout is static: each test's activity gets its own.
		ReflectionHelpers.setStaticField(VideoViewPlugin.class, "layout", null);
		// The file is empty but exists, so Init accepts it, while the same path with .missing
		// added does not exist.
		video = folder.newFile("intro.mp4").getPath();
	}

	@After
	public void tearDown() {
		// Destroy unregisters the screen receiver, as initHoldsOneScreenReceiverAndDestroyNone
		// checks.
		player.Destroy();
	}

	void init(String path) {
		// The labels, in the order Init takes them, are the skip button, the popup title, the
		// question, keep watching and stop.
		player.Init("VideoCallback", path, "Skip", "Notice", "Stop?", "Keep watching", "Stop");
	}

	/** The shown view under the activity's content that is of the given class and, for text, has the given text. */
	<T extends View> T find(Class<T> type, String text) {
		// Only shown views are searched, so a GONE skip button or a closed popup gives null.
		return UnityGameExample.find(activity.findViewById(android.R.id.content), type, text);
	}

	static void touch(View view) {
		// Only a press is sent, and the plugin's buttons act on it alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	ShadowVideoView playing() {
		// The shadow records the URI, the play states and the listeners that the plugin set on the
		// VideoView.
		return shadowOf(find(VideoView.class, null));
	}

	@Test
	public void playsShowsSkipAndClosesThroughThePopup() {
		init(video);
		assertEquals(video, playing().getVideoURIString());
		// Started, then resumed by the call state's first report, idle.
		assertEquals(ShadowVideoView.START, playing().getPrevVideoState());
		assertEquals(ShadowVideoView.RESUME, playing().getCurrentVideoState());
		assertEquals(View.GONE, player.skipBtn.getVisibility());
		// A StrokeTextView with empty text is shown as soon as the video starts.
		assertTrue(find(StrokeTextView.class, "") != null);

		player.ShowSkipBtn();
		// Touching Skip opens the popup with all four of its labels.
		touch(find(TextView.class, "Skip"));
		for (String text : new String[] { "Notice", "Stop?", "Keep watching", "Stop" }) {
			assertTrue(text, find(TextView.class, text) != null);
		}

		touch(find(TextView.class, "Keep watching"));
		assertNull(find(TextView.class, "Notice"));
		assertTrue(find(VideoView.class, null) != null);

		touch(find(TextView.class, "Skip"));
		// A whole tap: its lift reaches the button after the close too.
		View stop = find(TextView.class, "Stop");
		touch(stop);
		stop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Exactly one message shows that the lift arriving after the close did not send a second
		// one.
		assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").size());
		assertEquals("UnitySendMessage : VideoCallback.onVideoClose()", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
		assertNull(find(VideoView.class, null));
		assertNull(find(TextView.class, "Notice"));
	}

	@Test
	public void showsEachSubtitleOnceItsTimeHasPassed() throws Exception {
		init(video);
		// Start times are play positions in ms; the second subtitle, at 600000 ms, is ten minutes
		// in and never shows here.
		player.SetSubtitle("[{\"startTime\":0,\"subtitle\":\"Hello\"},{\"startTime\":600000,\"subtitle\":\"Later\"}]");
		// Polls up to 50 times, 50 ms apart, for 2.5 s in all, and idles the looper each time so
		// the plugin's posted update can run.
		for (int i = 0; i < 50 && find(StrokeTextView.class, "Hello") == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(find(StrokeTextView.class, "Hello") != null);
		// After 300 ms more, the first subtitle is still there, because the next one is not due
		// yet.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(find(StrokeTextView.class, "Hello") != null);

		// The next video shows none of the last one's subtitles. After a screen off it goes on from
		// where it was, and so do its subtitles.
		init(video);
		assertNull(find(StrokeTextView.class, "Hello"));
		// 600 ms of play, then a screen off and a user present pause and resume the video without
		// losing its position.
		Thread.sleep(600);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		// Set after about 600 ms of play, a subtitle due at 400 ms is already past, so it shows
		// within five polls, about 250 ms.
		player.SetSubtitle("[{\"startTime\":400,\"subtitle\":\"Later\"}]");
		for (int i = 0; i < 5 && find(StrokeTextView.class, "Later") == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(find(StrokeTextView.class, "Later") != null);
	}

	@Test
	public void aScreenOffCountsThePlayedTimeOnceAndTheNextVideoStartsAtItsBeginning() throws Exception {
		init(video);
		// About 100 ms of play pass before the screen goes off, and the 300 ms that follow must
		// not count.
		Thread.sleep(100);
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		// The screen going off destroys the surface too.
		ShadowSurfaceView.FakeSurfaceHolder holder = playing().getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Calling every callback's surfaceDestroyed imitates the platform destroying the
			// surface.
			callback.surfaceDestroyed(holder);
		}
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		int position = find(VideoView.class, null).getCurrentPosition();
		// The position is at least the 100 ms played and under 300, so the 300 ms with the screen
		// off are not added.
		assertTrue(position + " ms", position >= 100 && position < 300);

		init(video);
		MediaPlayer mediaPlayer = new MediaPlayer();
		// Registered media info lets the shadow MediaPlayer prepare, so the plugin's onPrepared
		// runs as it would on a device.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo());
		mediaPlayer.setDataSource(video);
		mediaPlayer.prepare();
		playing().getOnPreparedListener().onPrepared(mediaPlayer);
		// The new video starts at 0, not at the position saved for the video before it.
		assertEquals(0, find(VideoView.class, null).getCurrentPosition());
	}

	@Test
	public void initHoldsOneScreenReceiverAndDestroyNone() {
		Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
		init(video);
		init(video);
		// After two Inits, the application still holds only one receiver for screen off.
		assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(screenOff).size());
		player.Destroy();
		assertEquals(0, shadowOf(activity.getApplication()).getReceiversForIntent(screenOff).size());
	}

	@Test
	public void theEndSendsFinishAndAnErrorTearsDown() {
		init(video);
		// onCompletion is invoked by hand, because no real playback ever ends.
		playing().getOnCompletionListener().onCompletion(new MediaPlayer());
		assertEquals("UnitySendMessage : VideoCallback.onVideoFinish()", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
		assertNull(find(VideoView.class, null));

		init(video);
		playing().getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertNull(find(VideoView.class, null));
		// An error removes the video but sends nothing; the one message is the finish from before.
		assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").size());
	}

	@Test
	public void pausesOnARingOrScreenOffAndResumesOnIdleOrUserPresent() {
		init(video);
		ShadowVideoView shadow = playing();
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		// setCallState calls the registered listener right away, so no idle is needed before the
		// check.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(ShadowVideoView.RESUME, shadow.getCurrentVideoState());

		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// A broadcast reaches the receiver only once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowVideoView.RESUME, shadow.getCurrentVideoState());
	}

	@Test
	public void aMissingFileShowsNothing() throws Exception {
		// The .missing suffix names a file that does not exist.
		init(video + ".missing");
		player.SetSubtitle("[{\"startTime\":0,\"subtitle\":\"Hello\"}]");
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// Nothing at all is added to the content, not even for the subtitle set afterwards.
		assertFalse(((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
	}
}
