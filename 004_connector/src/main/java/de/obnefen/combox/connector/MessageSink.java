/*
 * Receives text messages one at a time through append.
 */
package de.obnefen.combox.connector;

public interface MessageSink {
	void append(String message);
}
