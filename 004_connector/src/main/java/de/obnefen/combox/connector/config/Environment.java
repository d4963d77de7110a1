/*
 * Reads the de.obnefen.was.env system property once, at class initialisation; an environment
 * counts as set only if that value is not blank.
 */
package de.obnefen.combox.connector.config;

import org.apache.commons.lang3.StringUtils;

public abstract class Environment {

	private static String environmentName = System.getProperty("de.obnefen.was.env");
	
	public static final boolean isEnvironmentSet() {
		return StringUtils.isNotBlank(getEnvironmentName());
	}
	
	public static String getEnvironmentName() {
		return environmentName;
	}
}
