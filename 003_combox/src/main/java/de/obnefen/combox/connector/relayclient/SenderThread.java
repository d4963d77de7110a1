/*
 * Runs the MessageSender send loop on its own thread, which MessageSender.close() interrupts and
 * then joins to end it.
 */
package de.obnefen.combox.connector.relayclient;

class SenderThread extends Thread {

	final MessageSender sender;

	SenderThread(MessageSender sender, String name) {
		super(name);
		this.sender = sender;
	}

	@Override
	public void run() {

		try {
			this.sender.runSenderLoop();
		} catch (InterruptedException e) {
			MessageSender.LOG.trace("Message sender thread was interrupted");
			// Restores the interrupt flag, which is cleared when an InterruptedException is
			// thrown.
			Thread.currentThread().interrupt();
		}
	}

}
