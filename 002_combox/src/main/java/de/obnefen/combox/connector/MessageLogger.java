package de.obnefen.combox.connector;

/**
 * Where the password encrypters write their trace.
 */
public interface MessageLogger {
	void log(String text, Object... params);
}
