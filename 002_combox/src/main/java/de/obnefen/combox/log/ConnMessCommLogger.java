/*
 * Static debug-logging facade: each call prefixes the text with a fixed tag and hands it to the
 * shared DebugLogger helpers.
 */
package de.obnefen.combox.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnMessCommLogger extends DebugLogger {
	private static final Logger logger = LoggerFactory.getLogger(ConnMessCommLogger.class);
	private static final String prefix = "CONN_MESS_COMM_LOGGER - ";

	public static void debug(String logText){
		logDebug(logger, prefix, logText);
	}

	public static void debugFormatted(String format, Object... args){
		logDebugFormatted(logger, prefix, format, args);
	}
}
