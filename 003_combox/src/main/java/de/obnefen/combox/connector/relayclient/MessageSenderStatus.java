package de.obnefen.combox.connector.relayclient;

/**
 * Represents currently how messages are being sent to the relay server.
 * Particularly involved in I/O operations, as the session with relay could not
 * be established and processing this issue requires user interaction of some
 * sort.
 */
public enum MessageSenderStatus {
	/**
	 * The message sender thread was not yet started or was stopped
	 */
	STOPPED,
	/**
	 * The message sender thread has known credentials, but the
	 * {@link RelayInjectableCredentialsHandler} supplied with the
	 * {@link RegistrationDataBuilderDataSource} was returned null when an
	 * attempt to get new credentials has been made. The thread is no longer
	 * running.
	 */
	SUSPENDED_FOR_CREDENTIALS_HANDLER,
	/**
	 * Credentials are still not known. Implementing classes should suspend the
	 * thread until credentials are available.
	 */
	SUSPENDED_NO_CREDENTIALS,
	/**
	 * The message sender thread received AUTHENTICATION_ERROR for the registered
	 * user. The thread is no longer running until new login credentials are
	 * given. The getLoginCredentials method in RegistrationDataSource should
	 * handle prophylactic actions on this case.
	 * 
	 */
	SUSPENDED_AUTHENTICATION_ERROR,
	/**
	 * A duplicate session was attempted when another session is already open.
	 * Connector should wait until registered.
	 */
	SUSPENDED_DUPLICATE_SESSION,
	/**
	 * The connector protocol reports a ErrorCode.ILLEGAL_FORMAT_EXCEPTION,
	 * which in Relay is expanded with the text: Password is corrupt and must be
	 * reset.
	 */
	SUSPENDED_CORRUPT_PASSWORD,
	/**
	 * Relay URL is reachable but an error has occurred when client tries
	 * to send a register message.
	 *
	 */
	SUSPENDED_NO_ROUTE_TO_HOST,
	/**
	 * Temporary problems with IO, but the connector should keep trying to
	 * recover.
	 *
	 */
	SUSPENDED_TEMPORARY_IO_PROBLEMS,
	/**
	 * Connector does not hold a license that can be used. This can occur 1) 
	 * at startup if all licenses are already used or 2) when the connector
	 * session is terminated while running, and the new session cannot find
	 * a free license.
	 *
	 */
	SUSPENDED_NO_FREE_LICENSE,
	
	/**
	 * The message sender has been started and is ready to process messages.
	 */
	RUNNING;
}
