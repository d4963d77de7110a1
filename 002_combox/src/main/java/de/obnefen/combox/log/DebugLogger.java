/*
 * Shared helpers that prefix and emit debug messages, checking the level first so concatenation
 * and formatting are skipped when debug is off.
 */
package de.obnefen.combox.log;

import org.slf4j.Logger;

public class DebugLogger {
	protected static void logDebug(Logger logger, String prefix, String logText){
		if (logger.isDebugEnabled()){
			logger.debug(prefix + logText);
		}
	}

	protected static void logDebugFormatted(Logger logger, String prefix, String format, Object... args){
		if (logger.isDebugEnabled()){
			logger.debug(String.format(prefix + format, args));
		}
	}
}
