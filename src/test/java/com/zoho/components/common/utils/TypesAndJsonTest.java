/*
 * Covers JavaTypesUtils conversions between arrays, sets and JSON, and its order-free equality of
 * JSON arrays. It then covers JSONUtil getters, parsers and merges that answer null instead of
 * throwing on absent keys, wrong types or bad text.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class TypesAndJsonTest {

	@Test
	void javaTypeConversions() {
		// Nulls and repeats are dropped and first-seen order is kept, so 3, null, 3, 5 becomes 3,
		// 5.
		assertArrayEquals(new long[] { 3L, 5L }, JavaTypesUtils.toPrimitiveArray(new Long[] { 3L, null, 3L, 5L }));
		String[] labels = { "a", "b", "c", "d" };
		// With true, the count runs forward from the index, so index 2 and count 2 join c.d; with
		// false the index is the last element, giving b.c.
		assertEquals("c.d", JavaTypesUtils.concatArray(labels, 2, 2, ".", true));
		assertEquals("b.c", JavaTypesUtils.concatArray(labels, 2, 2, ".", false));
		assertEquals("b.c.d", JavaTypesUtils.concatArrayFromIndex(labels, 1, "."));
		// An empty array gives null, while a negative index gives an empty string.
		assertNull(JavaTypesUtils.concatArray(new String[0], 0, 1, ".", true));
		assertEquals("", JavaTypesUtils.concatArray(labels, -1, 2, ".", true));
		// Duplicates collapse while first-seen order stays.
		assertEquals(new LinkedHashSet<>(Arrays.asList("x", "y")), JavaTypesUtils.jsonToSet(new JSONArray("[\"x\",\"y\",\"x\"]")));
		assertEquals(2, JavaTypesUtils.toJsonArray(new LinkedHashSet<>(Arrays.asList("x", "y"))).length());
	}

	@Test
	void jsonArraysCompareAsMultisets() {
		// Arrays compare as multisets, the same elements with the same counts in any order;
		// [1,1,2] and [1,2,2] differ in their counts.
		assertTrue(JavaTypesUtils.isEqual(new JSONArray("[1,2,2]"), new JSONArray("[2,1,2]")));
		assertFalse(JavaTypesUtils.isEqual(new JSONArray("[1,1,2]"), new JSONArray("[1,2,2]")));
		// Integer 1 and Long 1 are not equal.
		assertFalse(JavaTypesUtils.isEqual(1, 1L));
		JSONArray objects = new JSONArray("[{\"a\":1},{\"b\":2}]");
		assertTrue(JavaTypesUtils.isEqual(objects, objects));
		// JSON objects inside arrays are compared by content, and their order does not matter.
		assertTrue(JavaTypesUtils.isEqual(objects, new JSONArray("[{\"b\":2},{\"a\":1}]")));
		assertFalse(JavaTypesUtils.isEqual(objects, new JSONArray("[{\"a\":1},{\"b\":3}]")));
		assertTrue(JavaTypesUtils.isEqual(null, null));
	}

	@Test
	void objectsParseOnlyIntoTheirOwnKind() {
		assertEquals(1, JavaTypesUtils.objectToJSONObject("{\"a\":1}").getInt("a"));
		// Text of the other JSON kind gives null, and so does truncated text.
		assertNull(JavaTypesUtils.objectToJSONObject("[1]"));
		assertNull(JavaTypesUtils.objectToJSONObject("{\"a\":"));
		assertEquals(1, JavaTypesUtils.objectToJSONArray("[1]").length());
		assertNull(JavaTypesUtils.objectToJSONArray("{}"));
	}

	@Test
	void jsonGettersAnswerNullInsteadOfThrowing() {
		JSONObject json = new JSONObject("{\"name\":\"mail\",\"count\":3,\"inner\":{\"on\":true},\"list\":[\"a\"]}");
		assertEquals("mail", JSONUtil.getString(json, "name"));
		assertEquals(Integer.valueOf(3), JSONUtil.getInteger(json, "count"));
		assertEquals(Long.valueOf(3), JSONUtil.getLong(json, "count"));
		assertTrue(JSONUtil.getBoolean(JSONUtil.getJSONObject(json, "inner"), "on"));
		assertEquals("a", JSONUtil.getString(JSONUtil.getJSONArray(json, "list"), 0));
		assertNull(JSONUtil.getString(json, "missing"));
		// A string where a number is expected gives null, not a conversion error.
		assertNull(JSONUtil.getInteger(json, "name"));
		assertNull(JSONUtil.getString(new JSONObject(), "name"));
		// The cast picks the JSONObject overload; a null object gives null.
		assertNull(JSONUtil.getString((JSONObject) null, "name"));
		assertTrue(JSONUtil.keyHasInJSONObject(json, "inner"));
	}

	@Test
	void badJsonIsRejected() throws Exception {
		assertNull(JSONUtil.getAsJSONObject("not json"));
		assertNull(JSONUtil.getAsJSONArray("{\"a\":1}"));
		assertFalse(JSONUtil.isValidJsonString("{\"a\":", "JSONObject"));
		assertFalse(JSONUtil.isValidJsonString("  ", "JSONObject"));
		// A type name other than JSONObject or JSONArray makes the check false.
		assertFalse(JSONUtil.isValidJsonString("{}", "String"));
		// Percent-encoded JSON is accepted, so the text is decoded before it is parsed.
		assertTrue(JSONUtil.isValidJsonString("%7B%22a%22%3A1%7D", "JSONObject"));
		assertTrue(JSONUtil.isValidJsonString("[1]", "JSONArray"));
	}

	@Test
	void jsonMergesAndConversions() {
		// Keys of the second object overwrite those of the first, so b becomes 2 while a stays 1.
		JSONObject merged = JSONUtil.concatJson(new JSONObject("{\"a\":1,\"b\":1}"), new JSONObject("{\"b\":2}"));
		assertEquals(2, merged.getInt("b"));
		assertEquals(1, merged.getInt("a"));
		// With a null target the copy goes into a new object.
		assertEquals(2, JSONUtil.copyJSONObject(new JSONObject("{\"b\":2}"), null).getInt("b"));
		assertEquals(1, JSONUtil.jsonKeys2UpperCase(new JSONObject("{\"key\":1}")).getInt("KEY"));
		// Empty pieces are dropped, so a,b,, gives just a and b.
		assertEquals(Arrays.asList("a", "b"), JSONUtil.convertJSONArrayToStringList(JSONUtil.convertJSONArrayFromString("a,b,,", ",")));
		// When the separator does not occur, null comes back instead of a one-element array.
		assertNull(JSONUtil.convertJSONArrayFromString("a,b", " "));
		// An empty set gives null, not an empty array.
		assertNull(JSONUtil.convertSetToJSONArray(new LinkedHashSet<>()));
		// The second array is appended to the first, so 1 + 2 gives 3 elements.
		assertEquals(3, JSONUtil.concatJsonArray(new JSONArray("[1]"), new JSONArray("[2,3]")).length());
	}
}
