/*
 * Wraps org.json reads and conversions so that bad input yields null or false instead of an
 * exception. Most getters first pass the container through isValidJson, which treats a null
 * container and an empty one alike, then call the matching org.json accessor and turn any
 * exception into null. The other helpers build arrays from lists, sets and delimited strings, or
 * merge objects key by key, some into a new object and some into the one passed in.
 */
package com.zoho.components.common.utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Utility methods to handle JSON values.
 * </p>
 * 
 */
public class JSONUtil {
	
	public static boolean isValidJson(JSONArray jsonArray) {
		return jsonArray != null && jsonArray.length() > 0;
	}

	public static boolean isValidJson(JSONObject jsonObject) {
		// An object with no keys counts as invalid, so each getter guarded by this returns null
		// for {} as well as for null.
		return jsonObject != null && !jsonObject.keySet().isEmpty();
	}
	
	public static String getJsonString(JSONObject jsonObject) {
		return jsonObject == null ? null : jsonObject.toString();
	}
	
	public static String getJsonString(JSONArray jsonArray) {
		return jsonArray == null ? null : jsonArray.toString();
	}

	public static boolean isValidJsonString(String jsonString, String className) throws Exception {
		// The text is URL-decoded before parsing, so %7B%7D is checked as {}; a malformed percent
		// escape throws here, outside the try.
		jsonString = jsonString != null ? URLDecoder.decode(jsonString, "UTF-8") : jsonString;
		if(!AssertUtil.isValid(jsonString)) {
			return false;
		}

		try {
			// className must equal JSONObject or JSONArray exactly; any other name returns false,
			// and a null name throws and is caught as false.
			if(className.equals(JSONObject.class.getSimpleName())) {
				new JSONObject(jsonString);
			}
			else if(className.equals(JSONArray.class.getSimpleName())) {
				new JSONArray(jsonString);
			}
			else {
				return false;
			}
			return true;
		} catch(Exception ex) {
			return false;
		}
	}

	public static JSONObject getAsJSONObject(String msg) {
		try {
			if (msg == null) {
				return null;
			}
			return new JSONObject(msg);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static Object getObject(JSONObject jsonObject, String key) {
		try {
			if(!isValidJson(jsonObject)) {
				return null;
			}
			return jsonObject.get(key);
		} catch(Exception e) {
			return null;
		}
	}

	public static String getStringValue(JSONObject json,String key) {
		try {
			// Unlike getString there is no isValidJson check, but a null object throws and is
			// caught, so the result is still null.
			return json.getString(key);
		} catch (Exception e) {
			return null;
		}
		
	}
	
	public static String getString(JSONObject jsonObject, String key) {
		try {
			if(!isValidJson(jsonObject)) {
				return null;
			}
			// org.json throws when the key is missing or the value cannot be read as the requested
			// type, and each catch turns that into null, so null means absent or unusable.
			return jsonObject.getString(key);
		} catch(Exception e) {
			return null;
		}
	}

	public static Long getLong(JSONObject jsonObject, String key) {
		try {
			if(!isValidJson(jsonObject)) {
				return null;
			}
			return jsonObject.getLong(key);
		} catch(Exception e) {
			return null;
		}
	}
	
	public static Integer getInteger(JSONObject jsonObject, String key) {
		try {
			if(!isValidJson(jsonObject)) {
				return null;
			}
			return jsonObject.getInt(key);
		} catch(Exception e) {
			return null;
		}
	}
	
	public static Float getFloat(JSONObject jsonObject, String key) {
		try {
			if(!isValidJson(jsonObject)) {
				return null;
			}
			return jsonObject.getFloat(key);
		} catch(Exception e) {
			return null;
		}
	}
	
	public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
		try {
			if(!isValidJson(jsonObject)) {
				return null;
			}
			return jsonObject.getJSONObject(key);
		} catch(Exception e) {
			return null;
		}
	}

	public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
		try {
			if(!isValidJson(jsonObject)) {
				return null;
			}
			return jsonObject.getJSONArray(key);
		} catch(Exception e) {
			return null;
		}
	}
	
	public static Boolean getBoolean(JSONObject jsonObject, String key) {
		try {
			if(!isValidJson(jsonObject)) {
				return null;
			}
			return jsonObject.getBoolean(key);
		} catch(Exception e) {
			return null;
		}
	}
	
	public static JSONArray getAsJSONArray(String msg) {
		try {
			if(msg == null) {
				return null;
			}
			return new JSONArray(msg);
		} catch(Exception e) {
			return null;
		}
	}

	public static String getString(JSONArray jsonArray, int index) {
		try {
			if(!isValidJson(jsonArray)) {
				return null;
			}
			return jsonArray.getString(index);
		} catch(Exception e) {
			return null;
		}
	}
	
	public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
		try {
			if(!isValidJson(jsonArray)) {
				return null;
			}
			return jsonArray.getJSONObject(index);
		} catch(Exception e) {
			return null;
		}
	}

	public static JSONArray toJSONArray(ArrayList<String> list) {
		if(list != null) {
			JSONArray jsonArray = new JSONArray();
			for(String listEntry : list) {
				jsonArray.put(listEntry);
			}
			return jsonArray;
		}
		return null;
	}

	public static JSONObject copyJSONObject(JSONObject source, JSONObject destination) {
		// An empty destination is replaced rather than filled, so the caller's empty object stays
		// unchanged and only the returned object holds the keys. A non-empty destination is
		// modified in place, and its existing keys are overwritten by the source.
		if(!isValidJson(destination)) {
			destination = new JSONObject();
		}
		if(!isValidJson(source)) {
			return destination;
		}
		for(String key : source.keySet()) {
			destination.put(key, getObject(source, key));
		}
		return destination;
	}
	
	public static JSONObject jsonKeys2UpperCase(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		}
		JSONObject uJsonObject = new JSONObject();
		for(String key : jsonObject.keySet()) {
			Object value = jsonObject.get(key);
			// Keys that differ only in case collide, and whichever one keySet yields last wins.
			// The values are the same references, so nested objects are shared with the input.
			uJsonObject.put(key.toUpperCase(), value);
		}
		return uJsonObject;
	}
	
	/**
	 * Puts each key of src into target, modifying and returning target; a null or empty src leaves
	 * target untouched.
	 */
	private static JSONObject addToJson(JSONObject src,JSONObject target) {
		if(!isValidJson(src)){
			return target;
		}
	    for (String key : src.keySet())
	    	target.put(key, src.get(key)); 
	    return target;
	}
	
	public static JSONObject concatJson(JSONObject x, JSONObject y) {
		JSONObject result = new JSONObject();
		addToJson(x, result);
		// y is added after x, so on a shared key the value from y wins: {a:1} and {a:2,b:3} give
		// {a:2,b:3}.
		addToJson(y, result);
		return result;
	}
	
	public static JSONArray concatJsonArray(JSONArray x, JSONArray y) {
		// Appends the elements of y to x itself and returns x; neither argument may be null.
		for(int i=0 ; i< y.length() ; i++) {
			x.put(y.get(i));
		}
		return x;
	}

	public static JSONArray getJSONArray(JSONArray jsonArray, int index) {
		try {
			if(!isValidJson(jsonArray)) {
				return null;
			}
			return jsonArray.getJSONArray(index);
		} catch(Exception e) {
			return null;
		}
	}

	public static List<String> convertJSONArrayToStringList(JSONArray jsonArray){
		// An empty array returns null rather than an empty list. Each element becomes its toString
		// text, so JSONObject.NULL becomes the string null.
		if(!isValidJson(jsonArray)) {
			return null;
		}
	    return IntStream.range(0, jsonArray.length())
	      .mapToObj(jsonArray::get)
	      .map(Object::toString)
	      .collect(Collectors.toList());
	}

	public static JSONArray convertSetToJSONArray(Set<?> set) {
		JSONArray newArray = new JSONArray();
		// A set that fails AssertUtil.isValidSet gives null, not an empty array.
		if(!AssertUtil.isValidSet(set)) {
			return null;
		}
		for(Object value : set) {
			newArray.put(value);
		}
		return newArray;
	}
	
	public static JSONArray convertJSONArrayFromString(String arrayString, String delimiter) {
		if(!AssertUtil.isValid(arrayString) || !AssertUtil.isValid(delimiter)) {
			return null;
		}
		JSONArray jsonArray = new JSONArray();
		// The delimiter is a regular expression and trailing empty parts are dropped, so a,b,,
		// split on a comma gives [a,b]. Delimiters such as | or . must be escaped.
		String[] splitArray = arrayString.split(delimiter);
		for(String value : splitArray) {
			jsonArray.put(value);
		}
		return jsonArray;
	}
	
	public static boolean keyHasInJSONObject(JSONObject jsonObject, String key) {
		return isValidJson(jsonObject) && jsonObject.has(key);
	}
	
	public static boolean keyHasInJSONArray(JSONArray jsonArray, String key) {
		// Searches the serialized array text, so the key matches anywhere in any element,
		// including inside values: an array holding valid reports true for id.
		return isValidJson(jsonArray) && jsonArray.toString().contains(key);
	}
}
