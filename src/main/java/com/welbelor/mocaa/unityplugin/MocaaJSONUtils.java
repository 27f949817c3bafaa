/*
 * Converts between org.json objects and Android Bundles or string maps. convertBundle and
 * convertHashMap walk the keys of a JSONObject. Their text variants parse a JSON string first and
 * turn any JSONException into an unchecked RuntimeException. convertJSON walks a Bundle the other
 * way. Nested objects are handled by recursion into nested Bundles or JSONObjects.
 */
package com.welbelor.mocaa.unityplugin;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MocaaJSONUtils {
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private MocaaJSONUtils() {
	}

	public static Bundle convertBundle(JSONObject json) throws JSONException {
		Bundle bundle = new Bundle();

		Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			String keyName = iter.next();
			Object obj = json.get(keyName);

			// Each value is chosen by its runtime type, and any other type, such as
			// JSONObject.NULL, adds no key. A JSONArray anywhere, even nested, throws a
			// RuntimeException that aborts the whole conversion.
			if (obj instanceof Integer) {
				bundle.putInt(keyName, json.getInt(keyName));
			} else if (obj instanceof Double) {
				bundle.putDouble(keyName, json.getDouble(keyName));
			} else if (obj instanceof String) {
				bundle.putString(keyName, json.getString(keyName));
			} else if (obj instanceof Boolean) {
				bundle.putBoolean(keyName, json.getBoolean(keyName));
			} else if (obj instanceof JSONObject) {
				// Nested objects recurse, so {"a":{"b":1}} becomes a bundle whose key "a" holds a
				// bundle with int b = 1.
				JSONObject subJson = json.getJSONObject(keyName);
				Bundle subBundle = convertBundle(subJson);

				bundle.putBundle(keyName, subBundle);
			} else if (obj instanceof JSONArray) {
				// JSONArray
				throw new RuntimeException("Not support JSONArray!");
			}
		}

		return bundle;
	}

	public static Bundle convertBundleWithJsontext(String jsonText) {
		Bundle bundle = null;

		// Parse and conversion errors are rethrown as RuntimeException, so the method never
		// returns null.
		try {
			JSONObject json = new JSONObject(jsonText);
			bundle = convertBundle(json);
		} catch (JSONException e) {
			throw new RuntimeException("convertBundleWithJsontext - Error");
		}

		return bundle;
	}

	public static HashMap<String, String> convertHashMap(JSONObject json)
			throws JSONException {
		HashMap<String, String> hashMap = new HashMap<String, String>();

		Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			String keyName = iter.next();
			// getString coerces non-string values to text, so {"n":1} yields "1" and a nested
			// object yields its JSON text rather than being flattened.
			String keyValue = json.getString(keyName);

			hashMap.put(keyName, keyValue);
		}

		return hashMap;
	}

	public static HashMap<String, String> convertHashMapWithJsonText(
			String jsonText) {
		HashMap<String, String> hashMap = null;
		// This uses the same wrapping as convertBundleWithJsontext, so malformed text throws an
		// unchecked RuntimeException instead of returning null.
		try {
			JSONObject json = new JSONObject(jsonText);
			hashMap = convertHashMap(json);
		} catch (JSONException e) {
			throw new RuntimeException("convertHashMapWithJsonText - Error");
		}

		return hashMap;
	}

	public static JSONObject convertJSON(Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();

		for (String key : bundle.keySet()) {
			Object obj = bundle.get(key);

			// Only Integer, Double, String and nested Bundle values are written. Any other type,
			// Boolean included, adds no key to the JSON.
			if (obj instanceof Integer) {
				json.put(key, obj);
			} else if (obj instanceof Double) {
				json.put(key, obj);
			} else if (obj instanceof String) {
				json.put(key, obj);
			} else if (obj instanceof Bundle) {
				// A nested Bundle recurses into a nested JSONObject under the same key.
				Bundle subBundle = bundle.getBundle(key);
				JSONObject subJson = convertJSON(subBundle);

				json.put(key, subJson);
			}
		}

		return json;
	}
}
