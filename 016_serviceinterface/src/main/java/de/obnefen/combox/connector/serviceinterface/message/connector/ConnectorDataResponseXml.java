/*
 * JAXB mapping of a connector-data-response element: its connector-version child fills
 * connectorVersion, and the version attribute comes from the base class.
 */
package de.obnefen.combox.connector.serviceinterface.message.connector;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "connector-data-response")
public class ConnectorDataResponseXml extends ServiceMessageXml {

	@XmlElement(name = "connector-version")
	public String connectorVersion;

}
