package de.obnefen.combox.util;

import org.apache.logging.log4j.LogManager;

public final class LogSettings {

	private LogSettings() {
	}

	/** Log levels can be switched at run time only when log4j2 core is the backend. */
	public static boolean isLogLevelSwitchable() {
		return LogManager.getContext(false) instanceof org.apache.logging.log4j.core.LoggerContext;
	}
}
