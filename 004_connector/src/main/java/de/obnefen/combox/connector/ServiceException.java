package de.obnefen.combox.connector;

/**
 * An unchecked failure of a service call. ConnectorException, which the DMS services throw,
 * is one, so callers that catch this also answer DMS failures.
 */
public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
