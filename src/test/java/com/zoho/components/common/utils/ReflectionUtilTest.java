/*
 * Checks that ReflectionUtil builds objects from class names with the no-argument constructor or
 * one matching the given types, and answers null instead of throwing when the class or constructor
 * is unknown.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ReflectionUtilTest {

	@Test
	void instantiatesByName() {
		assertTrue(ReflectionUtil.getNewInstance("java.util.ArrayList") instanceof ArrayList);
		Object built = ReflectionUtil.getNewInstance("java.lang.StringBuilder", new Class[] { String.class }, new Object[] { "abc" });
		assertEquals("abc", built.toString());
	}

	@Test
	void unknownClassOrConstructorGivesNull() {
		assertNull(ReflectionUtil.getNewInstance("com.example.Missing"));
		// Integer has no no-argument constructor, so null comes back.
		assertNull(ReflectionUtil.getNewInstance("java.lang.Integer"));
		// No StringBuilder constructor takes a Thread, so this lookup fails as well.
		assertNull(ReflectionUtil.getNewInstance("java.lang.StringBuilder", new Class[] { Thread.class }, new Object[] { null }));
	}
}
