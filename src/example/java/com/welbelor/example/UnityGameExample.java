/*
 * Runs the plug-ins in the order a game would call them and, after each call, prints the log lines
 * the call caused and the visible view tree. main runs the play method through JUnit so that
 * Robolectric's runner can set up Android, prints each failure's trace and exits with 0 or 1. play
 * first sets a fresh Activity as UnityPlayer.currentActivity, since the plug-ins read it. It then
 * walks through Orange, the loading indicator, the video player with its skip popup, orientation
 * and the Mocaa JSON conversion, and each print idles the main looper before it reads the logs and
 * the screen.
 */
package com.welbelor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.unityplugin.MocaaJSONUtils;
import com.welbelor.orange.ForceCrashException;
import com.welbelor.orange.unityplugin.OrangeUnityPlugin;
import com.welbelor.qubetown.google.IndicatorPlugin;
import com.welbelor.qubetown.google.OrientationPlugin;
import com.welbelor.qubetown.google.VideoViewPlugin;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity game's part under Robolectric. An Activity stands for the game's, and
 * each plug-in is called as the game's scripts call it; what each call logs and what shows on
 * screen is printed. No test: JUnit only starts Robolectric's Android here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityGameExample {
	public static void main(String[] args) {
		// JUnitCore honours @RunWith, so play runs inside Robolectric's sandbox with the 1920x1080
		// landscape @Config screen.
		Result result = new JUnitCore().run(UnityGameExample.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// A non-zero exit means play threw, so one of the plug-in calls failed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	Activity activity;

	@Test
	public void play() throws Exception {
		// setup takes the Activity through create, start and resume, so its content frame exists
		// before any plug-in adds views to it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Clearing drops the Activity's own start-up logs, so the first print shows only the
		// plug-in's.
		ShadowLog.clear();

		OrangeUnityPlugin.init("newrelic");
		print("Orange: OrangeUnityPlugin.init(\"newrelic\")");
		OrangeUnityPlugin.setUsername("player-1");
		print("Orange: OrangeUnityPlugin.setUsername(\"player-1\")");
		// The start time lies 250 ms back, so the printed report spans about 250 ms up to the
		// moment the plugin takes as the end.
		OrangeUnityPlugin.networkReport("https://api.qubetown.test/login", "POST", 200, System.currentTimeMillis() - 250);
		print("Orange: OrangeUnityPlugin.networkReport(\"https://api.qubetown.test/login\", \"POST\", 200, now - 250)");
		// The throw is expected, and catching it lets the walk go on.
		try {
			OrangeUnityPlugin.forceCrashException();
		} catch (ForceCrashException e) {
			print("Orange: OrangeUnityPlugin.forceCrashException() threw " + e.getClass().getName());
		}

		IndicatorPlugin indicator = new IndicatorPlugin();
		indicator.Init();
		print("QubeTown: IndicatorPlugin.Init()");
		indicator.StartLoadingIndicator(960, 540, "10%");
		print("QubeTown: IndicatorPlugin.StartLoadingIndicator(960, 540, \"10%\")");
		indicator.UpdateIndicatorText("60%");
		print("QubeTown: IndicatorPlugin.UpdateIndicatorText(\"60%\")");
		indicator.StopLoadingIndicator();
		print("QubeTown: IndicatorPlugin.StopLoadingIndicator()");
		// The update after the stop is printed to show that it changes nothing on screen.
		indicator.UpdateIndicatorText("90%");
		print("QubeTown: IndicatorPlugin.UpdateIndicatorText(\"90%\") after the stop");

		// The empty temp file exists, which Init needs before it shows a video, and it is deleted
		// when the JVM exits.
		File video = File.createTempFile("intro", ".mp4");
		video.deleteOnExit();
		String[] labels = { "Skip", "Notice", "Stop the video?", "Keep watching", "Stop" };
		VideoViewPlugin player = new VideoViewPlugin();
		player.Init("VideoCallback", video.getPath(), labels[0], labels[1], labels[2], labels[3], labels[4]);
		print("QubeTown: VideoViewPlugin.Init(\"VideoCallback\", \"" + video + "\", " + String.join(", ", labels) + ")");
		player.SetSubtitle("[{\"startTime\":0,\"subtitle\":\"Welcome to QubeTown\"},{\"startTime\":60000,\"subtitle\":\"A minute in\"}]");
		// The 300 ms sleep lets the play position pass 0, so the first subtitle is due when print
		// idles the looper.
		Thread.sleep(300);
		print("QubeTown: VideoViewPlugin.SetSubtitle(\"Welcome to QubeTown\" at 0 ms, \"A minute in\" at 60000 ms), 300 ms later");
		player.ShowSkipBtn();
		print("QubeTown: VideoViewPlugin.ShowSkipBtn()");
		// Each touch sends only a press, and the label is found among the shown views by its text.
		touch(find(content(), TextView.class, "Skip"));
		print("QubeTown: the player touches Skip");
		touch(find(content(), TextView.class, "Keep watching"));
		print("QubeTown: the player touches \"Keep watching\"");
		touch(find(content(), TextView.class, "Skip"));
		touch(find(content(), TextView.class, "Stop"));
		print("QubeTown: the player touches Skip, then \"Stop\"");
		// After Stop has closed the last video, a second Init starts a new one.
		player.Init("VideoCallback", video.getPath(), labels[0], labels[1], labels[2], labels[3], labels[4]);
		// Completion is fired by hand through the shadow, because no media really plays under
		// Robolectric.
		shadowOf(find(content(), VideoView.class, null)).getOnCompletionListener().onCompletion(new MediaPlayer());
		print("QubeTown: VideoViewPlugin.Init(...) again, and the video plays to its end");
		player.Init("VideoCallback", video.getPath() + ".missing", labels[0], labels[1], labels[2], labels[3], labels[4]);
		print("QubeTown: VideoViewPlugin.Init(...) with a file that does not exist");
		// Destroy unregisters the screen receiver that Init registered.
		player.Destroy();

		OrientationPlugin orientation = new OrientationPlugin();
		orientation.Init();
		// Writes the system setting that the plugin reads, where 1 means auto-rotate is on.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		System.out.println("QubeTown: OrientationPlugin.GetDeviceOrientationState() with auto-rotate on: "
				+ orientation.GetDeviceOrientationState());
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		System.out.println("QubeTown: OrientationPlugin.GetDeviceOrientationState() with auto-rotate off: "
				+ orientation.GetDeviceOrientationState());

		System.out.println("Mocaa: MocaaJSONUtils.convertBundleWithJsontext(\"{\\\"user\\\":{\\\"level\\\":7}}\"): "
				+ MocaaJSONUtils.convertBundleWithJsontext("{\"user\":{\"level\":7}}"));
	}

	/** Prints the call, then what it logged and what shows on screen once the UI thread has run. */
	void print(String call) {
		System.out.println(call);
		// Idling runs the UI work the call posted, so the logs and the view tree include its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println("  log " + item.tag + ": " + item.msg);
		}
		// Clearing makes each print show only the logs of its own call.
		ShadowLog.clear();
		System.out.println("  on screen:");
		show(content(), "    ");
	}

	ViewGroup content() {
		// android.R.id.content is the frame that holds everything the plug-ins add.
		return activity.findViewById(android.R.id.content);
	}

	static void show(View view, String indent) {
		// The cast is unchecked, so the caller must pass a ViewGroup, and the content frame always
		// is one.
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			View child = ((ViewGroup) view).getChildAt(i);
			// A hidden child is skipped together with its whole subtree.
			if (!child.isShown()) {
				continue;
			}
			String text = child instanceof TextView ? " \"" + ((TextView) child).getText() + "\"" : "";
			System.out.println(indent + child.getClass().getSimpleName() + text + " at (" + (int) child.getX() + ", "
					+ (int) child.getY() + ") " + child.getWidth() + "x" + child.getHeight()
					+ (child.getAnimation() != null ? ", spinning" : ""));
			if (child instanceof ViewGroup) {
				show(child, indent + "  ");
			}
		}
	}

	/** The shown view under the given one that is of the given class and, for text, has the given text. */
	public static <T extends View> T find(View view, Class<T> type, String text) {
		// The text check casts to TextView, so a non-null text must come with a TextView type or
		// subclass.
		if (view.isShown() && type.isInstance(view)
				&& (text == null || text.contentEquals(((TextView) view).getText()))) {
			return type.cast(view);
		}
		// The search is depth-first: the view's own check comes before its children's, and the
		// first match in child order wins.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void touch(View view) {
		// Sends a single press at (0, 0) with no lift after it.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}
}
