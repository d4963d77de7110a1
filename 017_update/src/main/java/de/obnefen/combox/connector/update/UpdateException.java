/*
 * A checked exception for update failures, built from a message and optionally the underlying
 * cause.
 */
package de.obnefen.combox.connector.update;

/**
 * Checked Exception von update
 */
public class UpdateException extends Exception {

	private static final long serialVersionUID = 01L;

	public UpdateException(String message) {
		super(message);
	}

	public UpdateException(String message, Throwable cause) {
		super(message, cause);
	}

}
