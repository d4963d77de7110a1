/*
 * Background thread that makes exactly one credentials request through its handler. It hands the
 * reply, together with the flags array it shares with startHandler, to handleResponse, and then
 * ends.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.connector.api.Credentials;
import de.obnefen.combox.connector.relayclient.message.RelayMessage;

/**
 * Worker thread to request client credentials from the relay server.
 */
class CredentialsRequestThread extends Thread {
  final ClientCredentialsHandler handler;
  final Credentials credentials;
  final boolean[] flags;

  CredentialsRequestThread(ClientCredentialsHandler handler, Credentials credentials, boolean[] flags) {
    this.handler = handler;
    this.credentials = credentials;
    this.flags = flags;
  }

  @Override
  public void run() {
    final RelayMessage response = handler.sendCredentials(credentials);
    handler.handleResponse(response, flags);
  }
}
