/*
 * Null-and-empty guards for strings, sets, lists, maps and arrays; each returns true only when the
 * value is non-null and holds something.
 */
package com.zoho.components.common.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Null and emptiness checks shared by the components.
 */
public class AssertUtil {

	/**
	 * False for null and for a string that is blank after trimming.
	 */
	public static boolean isValid(String value) {
		return value != null && !value.trim().isEmpty();
	}

	public static boolean isValidSet(Set<?> set) {
		return set != null && !set.isEmpty();
	}

	public static boolean isValidList(List<?> list) {
		return list != null && !list.isEmpty();
	}

	public static boolean isValidMap(Map<?, ?> map) {
		return map != null && !map.isEmpty();
	}

	public static boolean isValidArray(Object[] array) {
		// An array that holds only nulls still counts as valid, because only the length is
		// checked.
		return array != null && array.length > 0;
	}
}
