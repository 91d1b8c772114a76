/*
 * Checks that KeyGenerator keys decode back to their numbers and keep the minimum length. It also
 * checks that an alphabet passed by the caller is used with spaces and repeats removed, and that
 * bad input is rejected: numbers outside 0 to 2^53, and alphabets such as " " or "aaa" that leave
 * one character or none.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class KeyGeneratorTest {

	@Test
	void keysTurnBackIntoTheirNumbers() {
		KeyGenerator generator = new KeyGenerator("components-salt", 2);
		Set<String> keys = new HashSet<>();
		// 3843 is the last two-character key of the 62-letter alphabet, 3844 the first of three.
		for (long num : new long[] { 0L, 1L, 3843L, 3844L, 1000000L, 9007199254740992L }) {
			String key = generator.getUniqueKey(num);
			assertTrue(key.length() >= 2, key);
			assertEquals(num, generator.getUniqueValue(key).longValue(), key);
			keys.add(key);
		}
		// Six distinct keys for six numbers show that none of these collide.
		assertEquals(6, keys.size());
		assertEquals(3, generator.getUniqueKey(3844L).length());

		KeyGenerator oneCharacterKeys = new KeyGenerator("components-salt", 1);
		assertEquals(1, oneCharacterKeys.getUniqueKey(5L).length());
		assertEquals(5L, oneCharacterKeys.getUniqueValue(oneCharacterKeys.getUniqueKey(5L)).longValue());
	}

	@Test
	void ownAlphabetDropsDuplicatesAndBlanks() {
		// The alphabet comes first and the salt second; once the spaces and the repeated a are
		// dropped, only a, b and c remain, so 40 is written in base 3 across several characters.
		KeyGenerator generator = new KeyGenerator("a b c a", "xyz", 1);
		String key = generator.getUniqueKey(40L);
		assertTrue(key.matches("[abc]+"), key);
		assertEquals(40L, generator.getUniqueValue(key).longValue());
	}

	@Test
	void rejectsBadArguments() {
		KeyGenerator generator = new KeyGenerator("components-salt", 2);
		// -1 and 2^53+1 both fall just outside the accepted range of 0 to 2^53.
		assertThrows(IllegalArgumentException.class, () -> generator.getUniqueKey(-1L));
		assertThrows(IllegalArgumentException.class, () -> generator.getUniqueKey(9007199254740993L));
		assertThrows(IllegalArgumentException.class, () -> new KeyGenerator(" ", "salt", 2));
		assertThrows(IllegalArgumentException.class, () -> new KeyGenerator("aaa", "salt", 2));
	}
}
