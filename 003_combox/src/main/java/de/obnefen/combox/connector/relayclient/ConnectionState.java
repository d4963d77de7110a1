/*
 * Lists the states the long polling loop reports through the shared client context.
 */
package de.obnefen.combox.connector.relayclient;

public enum ConnectionState {
	STOPPED,
	SUSPENDED_WAITING_FOR_SESSION,
	SUSPENDED_TEMPORARY_IO_PROBLEMS,
	RUNNING;
}
