/*
 * Adds three XML attributes, app-id, auth-token and request-id, shared by the order and
 * commands-available messages that extend it.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlAttribute;

public class AbstractWebEPCAction extends AbstractAction {

	@XmlAttribute(name = "app-id")
	public String appId;

	@XmlAttribute(name = "auth-token")
	public String authToken;

	@XmlAttribute(name = "request-id")
	public String requestId;

}
