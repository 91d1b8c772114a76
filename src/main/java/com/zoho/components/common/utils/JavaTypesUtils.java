/*
 * Conversions between Java collections, arrays and org.json types, plus string joining and a
 * structural equality check. The JSON converters re-parse an object's toString text and return
 * null when the parsed value is of another kind. isEqual relies on objectToJSONArray to compare
 * arrays as unordered multisets.
 */
package com.zoho.components.common.utils;

import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JavaTypesUtils {
	/**
	 * Passes through a LinkedHashSet, so duplicates drop while first-seen order stays: {5, 3, 5}
	 * becomes [5, 3].
	 */
	public static long[] toPrimitiveArray(Long[] array) {
		LinkedHashSet<Long> inpArray = new LinkedHashSet<>(Arrays.asList(array));
		return toPrimitiveArray(inpArray);
	}

	public static JSONArray toJsonArray(Set<String> input) {
		JSONArray result = new JSONArray();
		if (!AssertUtil.isValidSet(input)) {
			return result;
		}
		for (String data : input) {
			result.put(data);
		}
		return result;
	}

	/**
	 * Parses object.toString(); a parse failure or a value that is not an object gives null, and a
	 * null object throws NullPointerException.
	 */
	public static JSONObject objectToJSONObject(Object object) {
		Object json = null;
		JSONObject jsonObject = null;
		try {
			json = new JSONTokener(object.toString()).nextValue();
		} catch (JSONException e) {
			LoggerUtil.logPlusDMail(JavaTypesUtils.class, "objectToJSONObject", Level.WARNING, "Exception ::: ", e);
		}
		if (json instanceof JSONObject) {
			jsonObject = (JSONObject) json;
		}
		return jsonObject;
	}

	public static JSONArray objectToJSONArray(Object object) {
		Object json = null;
		JSONArray jsonArray = null;
		try {
			json = new JSONTokener(object.toString()).nextValue();
		} catch (JSONException e) {
			LoggerUtil.logPlusDMail(JavaTypesUtils.class, "objectToJSONArray", Level.WARNING, "Exception ::: ", e);
		}
		if (json instanceof JSONArray) {
			jsonArray = (JSONArray) json;
		}
		return jsonArray;
	}

	/**
	 * Removes null from the caller's set itself before copying, so {1, null} leaves the caller
	 * holding {1} and returns [1].
	 */
	public static long[] toPrimitiveArray(Set<Long> inpArray) {
		if (inpArray == null) {
			return null;
		}
		if (inpArray.size() == 0) {
			return new long[0];
		}
		inpArray.remove(null);
		long[] result = new long[inpArray.size()];
		int i = 0;
		for (Long inp : inpArray) {
			result[i++] = inp;
		}
		return result;
	}

	/**
	 * Joins up to noElements entries from startIndex, going right or left but always in array
	 * order; for {a,b,c,d}, index 2, count 2 and "." the right side gives "c.d" and the left
	 * "b.c".
	 */
	public static String concatArray(String[] array, int startIndex, int noElements, String delimiter, boolean rightSide) {
		if (!AssertUtil.isValidArray(array)) {
			return null;
		}
		String result = "";
		if (rightSide) {
			int count = 0;
			for (int i = startIndex; i >= 0 && i < array.length && count < noElements; i++, count++) {
				if (i != startIndex) {
					result += delimiter;
				}
				result += array[i];
			}
		} else {
			int count = 0;
			for (int i = startIndex; i >= 0 && i < array.length && count < noElements; i--, count++) {
				if (i != startIndex) {
					result = delimiter + result;
				}
				result = array[i] + result;
			}
		}
		return result;
	}

	public static String concatArrayFromIndex(String[] array, int index, String delimiter) {
		return concatArray(array, index, Integer.MAX_VALUE, delimiter, true);
	}

	public static Set<String> jsonToSet(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		Set<String> result = new LinkedHashSet<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			result.add(jsonArray.getString(i));
		}
		return result;
	}

	/**
	 * Values of different classes are never equal, so Integer 1 and Long 1 differ; JSONArrays
	 * match as unordered multisets, so [1,2,2] equals [2,1,2] but [1,1] does not equal [1,2].
	 */
	public static boolean isEqual(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null) {
			return true;
		} else if (obj1 != null && obj2 != null) {
			if (obj1.getClass() != obj2.getClass()) {
				return false;
			}
			if (obj1.getClass() == JSONArray.class) {
				// Re-parsing gives fresh copies, so removing matched elements below never changes
				// the caller's arrays.
				JSONArray json1 = objectToJSONArray(obj1);
				JSONArray json2 = objectToJSONArray(obj2);
				if (json1 == null || json2 == null) {
					return false;
				}
				if (json1.length() != json2.length()) {
					return false;
				}
				for (int i = 0; i < json1.length(); i++) {
					boolean isEqual = false;
					Object json1Obj = json1.get(i);
					int j;
					for (j = 0; j < json2.length(); j++) {
						Object json2Obj = json2.get(j);
						isEqual = isEqual(json1Obj, json2Obj);
						if (isEqual) {
							break;
						}
					}
					if (!isEqual) {
						return false;
					}
					// Removing the match stops one element of json2 from pairing with two equal
					// elements of json1.
					json2.remove(j);
				}
				return true;
			} else {
				// JSONObjects compare by content, as JSONObject.similar does.
				return obj1 instanceof JSONObject ? ((JSONObject) obj1).similar(obj2) : obj1.equals(obj2);
			}
		} else {
			return false;
		}
	}
}
