/*
 * Looks up the component registered under RelayServiceKey and passes the message to its handler;
 * the cast throws ClassCastException if that component is not a RelayClientPlugin.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.relayclient.message.RelayMessage;
import de.obnefen.combox.connector.service.RelayServiceKey;

public class RelayMessageSender {

	public static void send(ConnectorContext context, RelayMessage message) {
		RelayClientPlugin relayClient = (RelayClientPlugin) context.getComponent(RelayServiceKey.class);
		relayClient.getMessageHandler().handleMessage(message);
	}
}
