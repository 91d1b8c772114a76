package com.zoho.components.common.constants;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringConstantsTest {

	@Test
	void stopWordsComeFromTheConfFile() {
		assertTrue(StringConstants.stopWords.contains("the"));
		assertTrue(StringConstants.stopWords.contains("and"));
	}
}
