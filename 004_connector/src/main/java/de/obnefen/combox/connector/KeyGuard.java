/*
 * Contract for a per-key check and an overall check, plus disable and reset.
 */
package de.obnefen.combox.connector;

public interface KeyGuard {
	boolean allowKey(String key);

	boolean isAllowed();

	void disable();

	void reset();
}
