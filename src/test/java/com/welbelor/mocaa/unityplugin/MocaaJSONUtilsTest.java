/*
 * Checks MocaaJSONUtils under Robolectric, because Bundle needs Android. A nested JSON object
 * becomes nested Bundles and converts back with the same values, and a string map turns every
 * value into text. An array, or input that is not JSON, surfaces as a RuntimeException with a
 * fixed message.
 */
package com.welbelor.mocaa.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MocaaJSONUtilsTest {
	@Test
	public void nestedObjectToBundleAndBack() throws Exception {
		Bundle bundle = MocaaJSONUtils.convertBundleWithJsontext(
				"{\"name\":\"qube\",\"level\":7,\"rate\":0.5,\"user\":{\"id\":\"u1\",\"coins\":30}}");
		// The inner object becomes a nested Bundle, and 30 is read back from it as an int.
		assertEquals(30, bundle.getBundle("user").getInt("coins"));

		JSONObject json = MocaaJSONUtils.convertJSON(bundle);
		assertEquals("u1", json.getJSONObject("user").getString("id"));
		assertEquals(30, json.getJSONObject("user").getInt("coins"));
		assertEquals(7, json.getInt("level"));
		// A delta of 0 demands that 0.5 comes back exactly.
		assertEquals(0.5, json.getDouble("rate"), 0);
		assertEquals("qube", json.getString("name"));
	}

	@Test
	public void stringMapTakesEveryValueAsText() {
		assertEquals(Map.of("level", "7", "open", "true"),
				MocaaJSONUtils.convertHashMapWithJsonText("{\"level\":7,\"open\":true}"));
	}

	@Test
	public void callersSeeUncheckedErrorsForAnArrayAndForTextThatIsNotJson() {
		String[][] cases = {
				{ "{\"items\":{\"list\":[1,2]}}", "Not support JSONArray!" },
				{ "not json", "convertBundleWithJsontext - Error" } };
		for (String[] c : cases) {
			try {
				MocaaJSONUtils.convertBundleWithJsontext(c[0]);
				fail(c[0]);
			} catch (RuntimeException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
		try {
			// An array as the whole text fails the map conversion with that method's own message.
			MocaaJSONUtils.convertHashMapWithJsonText("[1]");
			fail();
		} catch (RuntimeException e) {
			assertEquals("convertHashMapWithJsonText - Error", e.getMessage());
		}
	}
}
