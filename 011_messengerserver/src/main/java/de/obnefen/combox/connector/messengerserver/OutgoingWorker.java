/*
 * Thread whose run() hands control to the owner's outgoing loop, which writes queued messages to
 * the socket.
 */
package de.obnefen.combox.connector.messengerserver;

class OutgoingWorker extends Thread {
  final MessengerProtocol owner;

  OutgoingWorker(final MessengerProtocol owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    this.owner.runOutgoingLoop();
  }
}
