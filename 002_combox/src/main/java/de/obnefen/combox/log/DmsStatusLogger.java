/*
 * Static debug-logging facade that adds its own prefix to every message; both methods route
 * through DebugLogger, so nothing is built unless debug is enabled.
 */
package de.obnefen.combox.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmsStatusLogger  extends DebugLogger {
	private static final Logger logger = LoggerFactory.getLogger(DmsStatusLogger.class);
	private static final String prefix = "DMS_STATUS_LOGGER - ";
	
	public static void debug(String logText){
		logDebug(logger, prefix, logText);
	}

	public static void debugFormatted(String format, Object... args){
		logDebugFormatted(logger, prefix, format, args);
	}
}
