/*
 * JAXB mapping of a commands-available request with an optional brand child. NAME feeds the root
 * annotation, so the element name and the public constant stay identical.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * commands-available 
 */
@XmlRootElement(name = CommandsAvailableRequestXml.NAME)
public class CommandsAvailableRequestXml extends ServiceMessageXml {

	public static final String NAME = "commands-available";

	@XmlElement(name = "brand", required = false)
	public String brand;

}
