/*
 * Walks JSON recursively. parseJson and parseJsonArray pass each entry through toValue, which
 * calls back into them for nested objects and arrays, so depth is limited only by the call stack.
 */
package com.valnenix.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns the backend's JSON into plain mutable maps and lists: a nested object becomes a Map, a
 * nested array a List, JSON null becomes null. Every value is a String, number, Boolean, HashMap or
 * ArrayList, so a map can go into an Intent.
 */
public class JsonUtils {

	public static Map parseJson(JSONObject obj) {
		Map map = new HashMap();
		Iterator keys = obj.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// opt does not throw for a key taken from keys(), so every key is copied, including
			// keys whose value is JSON null.
			map.put(key, toValue(obj.opt(key)));
		}
		return map;
	}

	public static List parseJsonArray(JSONArray array) {
		List list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			list.add(toValue(array.opt(i)));
		}
		return list;
	}

	private static Object toValue(Object value) {
		if (value instanceof JSONObject) {
			return parseJson((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return parseJsonArray((JSONArray) value);
		}
		// JSONObject.NULL is a single sentinel object, so it is matched by identity and replaced
		// with Java null.
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
