/*
 * Runs the handler's escalation check loop on its own named thread; the loop ends once this thread
 * is interrupted.
 */
package de.obnefen.combox.connector.ordergateway;

/**
 * Thread running the escalation check loop.
 */
class EscalationCheckerThread extends Thread {
	final EscalationMailHandler handler;

	EscalationCheckerThread(EscalationMailHandler openOrdersCheckerRunner, String name) {
		super(name);
		this.handler = openOrdersCheckerRunner;

	}

	@Override
	public void run() {
		handler.runCheckLoop();
	}

}
