/*
 * Checks OrangeUnityPlugin through the lines that the stubbed provider SDKs and OrangeSDK write to
 * ShadowLog under their own tags. Each test first sets a fresh Activity as
 * UnityPlayer.currentActivity. The init helper starts a profile and then clears the log, so
 * assertions see only the calls that follow. The cases show that init picks the provider by the
 * exact, case-sensitive profile name, that an unknown name leaves the plugin uninitialised, and
 * which providers take a user or a network report.
 */
package com.welbelor.orange.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.welbelor.orange.ForceCrashException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OrangeUnityPluginTest {
	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Returns only the messages for one tag, in the order they were logged.
	 */
	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	static void init(String profile) {
		OrangeUnityPlugin.init(profile);
		ShadowLog.clear();
	}

	@Test
	public void newRelicTakesTheUserAndTheNetworkReport() {
		OrangeUnityPlugin.init("newrelic");
		long start = System.currentTimeMillis();
		OrangeUnityPlugin.setUsername("player-1");
		OrangeUnityPlugin.networkReport("https://api.test/login", "POST", 200, start);

		List<String> newRelic = logs("NewRelic");
		// In this test setup, the token read from the meta-data comes out as NEWRELIC_APP_TOKEN.
		assertEquals("start : NEWRELIC_APP_TOKEN", newRelic.get(0));
		assertEquals("setUserId : player-1", newRelic.get(1));
		String report = newRelic.get(2);
		// The fourth field is the start time exactly as it was passed, so the plugin forwards it
		// unchanged.
		assertTrue(report, report.startsWith("noticeHttpTransaction : https://api.test/login,POST,200," + start + ","));
		// The plugin supplies the end time itself, and here it must not come before the start.
		assertTrue(report, Long.parseLong(report.split(",")[4]) >= start);
	}

	@Test
	public void initStartsTheProviderThatTheProfileNamesWithItsManifestKey() {
		// Each row holds a profile, the log tag of its stub, and the single line that init must
		// log under that tag.
		String[][] cases = {
				{ "fabric", "Fabric", "with : Crashlytics" },
				{ "appcenter", "AppCenter", "start : APPCENTER_APP_SECRET,Crashes" },
				{ "apteligent", "Crittercism", "initialize : APTELIGENT_APP_ID" },
				{ "newrelic", "NewRelic", "start : NEWRELIC_APP_TOKEN" },
				{ "testfairy", "TestFairy", "begin : TESTFAIRY_APP_TOKEN" } };
		for (String[] c : cases) {
			// The log is cleared per row, so each row sees only its own init.
			ShadowLog.clear();
			OrangeUnityPlugin.init(c[0]);
			// Comparing with a one-element list also proves that init logs nothing else under that
			// tag.
			assertEquals(c[0], List.of(c[2]), logs(c[1]));
		}
	}

	@Test
	public void anotherProfileLeavesTheSdkUninitialisedAndLaterCallsAreIgnored() {
		init("newrelic");
		// A second init with a name that differs only in case leaves the plugin uninitialised,
		// even though newrelic was started just before.
		init("NewRelic");
		OrangeUnityPlugin.setUsername("player-1");
		OrangeUnityPlugin.networkReport("https://api.test/login", "GET", 200, 0);

		assertEquals(List.of(), logs("NewRelic"));
		// The order shows that setUsername logs itself and then the failed check, while
		// networkReport logs only the check; neither call reaches NewRelic.
		assertEquals(List.of("setUsername : player-1", "orange isInitialized : false", "orange isInitialized : false"),
				logs("OrangeSDK"));
	}

	@Test
	public void onlyApteligentAndNewRelicTakeAUserAndOnlyNewRelicANetworkReport() {
		// Apteligent takes the user, and its missing network report shows up only as an OrangeSDK
		// line.
		init("apteligent");
		OrangeUnityPlugin.setUsername("player-1");
		OrangeUnityPlugin.networkReport("https://api.test/login", "GET", 200, 0);
		assertEquals(List.of("setUsername : player-1"), logs("Crittercism"));
		assertTrue(logs("OrangeSDK").contains("apteligent networkReport not support"));

		// Initialising again switches the provider; TestFairy gets no user, and OrangeSDK logs
		// that instead.
		init("testfairy");
		OrangeUnityPlugin.setUsername("player-1");
		assertEquals(List.of(), logs("TestFairy"));
		assertTrue(logs("OrangeSDK").contains("testfairy setUsername not support"));
	}

	@Test(expected = ForceCrashException.class)
	public void forceCrashExceptionThrows() {
		OrangeUnityPlugin.forceCrashException();
	}
}
