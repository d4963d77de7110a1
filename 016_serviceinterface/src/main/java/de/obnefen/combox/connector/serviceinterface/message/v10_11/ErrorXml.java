/*
 * JAXB mapping of the v10_11 error element: a message child plus the inherited version attribute.
 * JAXB uses the empty constructor when unmarshalling, and the two-argument constructor fills both
 * fields for code that builds an error reply.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * error
 */
@XmlRootElement(name = "error")
public class ErrorXml extends ServiceMessageXml {

	@XmlElement(name = "message")
	public String message;

	public ErrorXml() {

	}

	public ErrorXml(String version, String message) {
		this.message = message;
		this.version = version;
	}

}
