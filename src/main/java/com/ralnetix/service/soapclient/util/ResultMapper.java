package com.ralnetix.service.soapclient.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResultMapper {

	/**
	 * Copy a map, turning keys and non-null values into strings.
	 * @param itemMap is the map to be copied.
	 * @return a linked map of strings; null values stay null.
	 */
	public static Map toStringMap(final Map itemMap) {
		final Map strMap = new LinkedHashMap();
		// Keys whose toString values are equal collapse into one, and the later one wins. For
		// example, Integer 1 and "1" both map to "1".
		for (final Object obj : itemMap.keySet()) {
			final Object objValue = itemMap.get(obj);
			// A null key would throw NullPointerException. Null values stay null rather than
			// becoming "null".
			strMap.put(obj.toString(), objValue != null? objValue.toString(): null);
		}
		return strMap;
	}
}
