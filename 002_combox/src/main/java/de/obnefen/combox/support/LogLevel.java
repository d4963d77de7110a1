package de.obnefen.combox.support;

/**
 * Level of a captured log entry, from the least to the most severe.
 */
public enum LogLevel {
	TRACE, DEBUG, INFO, WARN, ERROR, FATAL;

	/**
	 * Reads a log4j2 level name; OFF and ALL give null.
	 */
	public static LogLevel fromString(String name) {
		for (LogLevel level : values()) {
			if (level.name().equalsIgnoreCase(name)) {
				return level;
			}
		}
		return null;
	}

	public boolean isWorseOrEqual(LogLevel other) {
		return compareTo(other) >= 0;
	}
}
