/*
 * Receives an on or off switch through a single boolean call.
 */
package de.obnefen.combox.connector;

public interface ToggleListener {
	void setEnabled(boolean enabled);
}
