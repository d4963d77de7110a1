/*
 * Abstract JAXB base for connector messages that gives each subclass the version attribute.
 * @XmlSeeAlso adds both listed subclasses to any JAXB context built from this base.
 */
package de.obnefen.combox.connector.serviceinterface.message.connector;

import de.obnefen.combox.connector.serviceinterface.message.ServiceMessage;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso({ ConnectorDataResponseXml.class, ErrorXml.class })
public abstract class ServiceMessageXml implements ServiceMessage {

	@XmlAttribute(name = "version")
	public String version;

}
