/*
 * Thread whose run() hands control to the owner's incoming loop, which reads and dispatches client
 * messages until the connection ends.
 */
package de.obnefen.combox.connector.messengerserver;

class IncomingWorker extends Thread {
  final MessengerProtocol owner;

  IncomingWorker(final MessengerProtocol owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    this.owner.runIncomingLoop();
  }
}
