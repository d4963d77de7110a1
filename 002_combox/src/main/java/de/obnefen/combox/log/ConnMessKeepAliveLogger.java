/*
 * Static debug-logging facade whose fixed prefix marks each line, so its output can be told apart
 * from the other prefixed loggers that share DebugLogger.
 */
package de.obnefen.combox.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnMessKeepAliveLogger extends DebugLogger {
	private static final Logger logger = LoggerFactory.getLogger(ConnMessKeepAliveLogger.class);
	private static final String prefix = "CONN_MESS_KEEP-ALIVE_LOGGER - ";
	
	public static void debug(String logText){
		logDebug(logger, prefix, logText);
	}

	public static void debugFormatted(String format, Object... args){
		logDebugFormatted(logger, prefix, format, args);
	}
}
