package de.obnefen.combox.connector.update;

import org.xml.sax.helpers.XMLFilterImpl;

/**
 * SAX filter between the parser and the unmarshaller for the update server's answer; the events
 * pass through unchanged.
 */
class UpdateResponseFilter extends XMLFilterImpl {

	/* The client whose query answer is read */
	private final UpdateClient client;

	UpdateResponseFilter(UpdateClient client) {
		this.client = client;
	}
}
