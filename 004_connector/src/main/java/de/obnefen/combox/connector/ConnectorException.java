/*
 * An unchecked DMS failure. Since it extends ServiceException, handlers catching that also catch
 * this.
 */
package de.obnefen.combox.connector;

public class ConnectorException extends ServiceException {
	private static final long serialVersionUID = 1L;

	public ConnectorException(String message) {
		super(message);
	}

	public ConnectorException(String message, Throwable cause) {
		super(message, cause);
	}
}
