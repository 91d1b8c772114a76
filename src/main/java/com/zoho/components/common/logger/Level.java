/*
 * Limits callers to three log levels and maps each one to the java.util.logging level that
 * LoggerUtil's records carry, as LoggerUtilTest checks for WARNING and SEVERE.
 */
package com.zoho.components.common.logger;

/**
 * Log levels accepted by LoggerUtil, each backed by its java.util.logging level.
 */
public enum Level {
	INFO(java.util.logging.Level.INFO),
	WARNING(java.util.logging.Level.WARNING),
	SEVERE(java.util.logging.Level.SEVERE);

	private final java.util.logging.Level level;

	Level(java.util.logging.Level level) {
		this.level = level;
	}

	public java.util.logging.Level getLevel() {
		return this.level;
	}
}
