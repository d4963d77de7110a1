package de.obnefen.combox.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes an exception with its stack trace to the log.
 */
public final class ExceptionLogger {

	private static final Logger logger = LoggerFactory.getLogger(ExceptionLogger.class);

	private ExceptionLogger() {
	}

	public static void log(Throwable t) {
		logger.error(t.getClass().getSimpleName() + ": " + t.getMessage(), t);
	}
}
