package de.obnefen.combox.connector.exception;

/**
 * A failure of the container itself: its start, or the encryption of its settings.
 */
public class ContainerException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ContainerException(String message, Throwable cause) {
		super(message, cause);
	}
}
