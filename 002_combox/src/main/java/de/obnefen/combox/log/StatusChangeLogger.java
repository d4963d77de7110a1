/*
 * Static debug-logging facade with its own prefix; it does not extend DebugLogger but may call its
 * protected static helpers because both share a package.
 */
package de.obnefen.combox.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusChangeLogger {
	private static final Logger logger = LoggerFactory.getLogger(StatusChangeLogger.class);
	private static final String prefix = "STATUS_CHANGE_LOGGER - ";
		
	public static void debug(String logText){
		DebugLogger.logDebug(logger, prefix, logText);
	}

	public static void debugFormatted(String format, Object... args){
		DebugLogger.logDebugFormatted(logger, prefix, format, args);
	}
}
