/*
 * Lets callers refresh the usage-period state and then query whether it has expired.
 */
package de.obnefen.combox.connector;

/**
 * The usage-period check.
 */
public interface ExpiryChecker {
	void refresh();

	boolean hasInitialValue();

	boolean isExpired();

	Result2 getExpiryStatus();
}
