/*
 * Switches the org.apache.http logger between DEBUG and ERROR depending on registered keys and
 * their timestamps, and does so only when LogSettings reports the level as switchable.
 * keyTimestamps is empty, holds only the default key, or holds one caller key, later possibly
 * joined by the default key. allowKey registers a caller key, while isAllowed creates the default
 * key on first use and turns debug logging off once a timeout has passed. Construction and reset
 * turn DEBUG on.
 */
package de.obnefen.combox.connector.config;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

import de.obnefen.combox.connector.KeyGuard;
import de.obnefen.combox.util.LogSettings;

public class LogLevelKeyGuard implements KeyGuard {
	private static final String DEFAULT_KEY_NAME = "DEFAULT_KEY";
	private static final long KEY_TIMEOUT_MS = 5L * 60L * 1000L; // 5 min * 60 Sec * 1000 ms/Sec
	private Map<String, Long> keyTimestamps = new HashMap<>();
	private boolean enabled = true;
	
	public LogLevelKeyGuard() {
		applyLogLevel(Level.DEBUG);
	}
	
	/**
	 * Registers the given key and enables debug logging.
	 * @param key  key to register
	 * @return  false if the same key was registered within the last
	 * {@value #KEY_TIMEOUT_MS} milliseconds, otherwise true.<br>
	 * Only one key besides the default key is accepted.
	 */
	public boolean allowKey(String key) {
		if (DEFAULT_KEY_NAME.equals(key)) {
			throw new IllegalArgumentException("Method should only be accessed from AdminServer and without " + DEFAULT_KEY_NAME);
		}
		// A map holding only the default key is cleared so the caller key can take its place; a
		// map holding another key rejects any different key.
		if (!keyTimestamps.isEmpty()) {
			if (keyTimestamps.size() == 1 && keyTimestamps.containsKey(DEFAULT_KEY_NAME)) {
				reset();
			} else if (!keyTimestamps.containsKey(key)) {
				throw new IllegalArgumentException("Only one key allowed. Invalid key: " + key);
			}
		}
		long now = System.currentTimeMillis();
		Long keyTime = keyTimestamps.get(key);
		// Registering the same key again within 300000 ms of its last registration changes nothing
		// and returns false.
		if (keyTime != null && now - keyTime <= KEY_TIMEOUT_MS) {
			return false;
		}
		keyTimestamps.put(key, new Long(now));
		enabled = true;
		applyLogLevel(Level.DEBUG);
		return enabled;
	}

	public boolean isAllowed() {
		// The first call with no keys starts the default-key period and enables DEBUG.
		if (keyTimestamps.size() == 0) {
			long now = System.currentTimeMillis();
			keyTimestamps.put(DEFAULT_KEY_NAME, new Long(now));
			enabled = true;
			applyLogLevel(Level.DEBUG);
		} else if (keyTimestamps.containsKey(DEFAULT_KEY_NAME)) {
			long now = System.currentTimeMillis();
			long keyTime = keyTimestamps.get(DEFAULT_KEY_NAME);
			if (now - keyTime > KEY_TIMEOUT_MS) {
				enabled = false;
				applyLogLevel(Level.ERROR);
			}
		} else {
			long now = System.currentTimeMillis();
			long keyTime = keyTimestamps.get(keyTimestamps.keySet().iterator().next());
			// A caller key is given twice the timeout, 600000 ms. After that, the default key is
			// stored with a timestamp 300000 ms in the future, so later calls take the branch
			// above while allowKey still accepts the same caller key.
			if (now - keyTime > 2L * KEY_TIMEOUT_MS) {
				keyTimestamps.put(DEFAULT_KEY_NAME, System.currentTimeMillis() + KEY_TIMEOUT_MS);
				enabled = false;
				applyLogLevel(Level.ERROR);
			}
		}
		
		return enabled;
	}

	@Override
	public void disable() {
		applyLogLevel(Level.ERROR);
		enabled = false;
	}
	
	public void reset() {
		applyLogLevel(Level.DEBUG);
		enabled = true;
		keyTimestamps.clear();
	}
	
	private void applyLogLevel(Level level) {
		if (LogSettings.isLogLevelSwitchable()) {
			LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
			Configuration config = ctx.getConfiguration();
			LoggerConfig loggerConfig;
			Logger xdLog = LogManager.getLogger("org.apache.http");
			// Skips the update when the logger already has the requested level.
			if (level != null && level != xdLog.getLevel()) {
				loggerConfig = config.getLoggerConfig("org.apache.http");
				loggerConfig.setLevel(level);
				ctx.updateLoggers(); // This causes all Loggers to refetch information from their LoggerConfig.
			}
		}
	}
}
