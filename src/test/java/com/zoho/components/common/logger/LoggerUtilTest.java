/*
 * Captures the records that LoggerUtil emits by adding a handler to the java.util.logging logger
 * named after LoggerUtil. It then checks that each record names the caller's class and method,
 * carries the mapped level, prefixes the message with SimpleClassName#method, and keeps the
 * parameters and the thrown exception.
 */
package com.zoho.components.common.logger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class LoggerUtilTest {

	@Test
	void recordsNameTheCallingClassAndMethod() {
		List<LogRecord> records = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Records arrive on the logger named after LoggerUtil, not the one named after the caller,
		// so the handler is added here.
		Logger logger = Logger.getLogger(LoggerUtil.class.getName());
		logger.addHandler(handler);
		try {
			LoggerUtil.log(LoggerUtilTest.class, "lookup", Level.WARNING, "value {0}", "x");
			LoggerUtil.logPlusDMail(LoggerUtilTest.class, "send", Level.SEVERE, new IllegalStateException("boom"), "failed");
		} finally {
			// The handler is removed in finally so it does not go on collecting records after the
			// test.
			logger.removeHandler(handler);
		}

		LogRecord first = records.get(0);
		assertEquals(LoggerUtilTest.class.getName(), first.getSourceClassName());
		assertEquals("lookup", first.getSourceMethodName());
		assertEquals(java.util.logging.Level.WARNING, first.getLevel());
		// The {0} placeholder is left unformatted in the message; the parameter travels separately
		// and is read through getParameters.
		assertEquals("LoggerUtilTest#lookup value {0}", first.getMessage());
		assertArrayEquals(new Object[] { "x" }, first.getParameters());

		LogRecord second = records.get(1);
		assertEquals("send", second.getSourceMethodName());
		assertEquals(java.util.logging.Level.SEVERE, second.getLevel());
		assertEquals("LoggerUtilTest#send failed", second.getMessage());
		assertEquals("boom", second.getThrown().getMessage());
	}
}
