/*
 * Root element of every request: a header plus a body holding exactly one BodyItem. The item's
 * element name comes from its own root element annotation.
 */
package de.obnefen.combox.connector.dmsbmw.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Inhalt der Anfragenachrichten des Connectors
 * 
 */
@XmlRootElement(name = "PaSSRequest")
public class PaSSRequest {

	public static class SingleBodyItem {

		@XmlElementRef
		public BodyItem item;
	}


	@XmlElement(name = "Header", required = true)
	public RequestHeaderType header;
	@XmlElement(name = "Body")
	public SingleBodyItem body;
}
