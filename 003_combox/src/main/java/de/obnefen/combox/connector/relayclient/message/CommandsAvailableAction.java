/*
 * Binds commands-available: the inherited app, token and request attributes, dealer-id and brand
 * elements, and the three-letter country code as an attribute.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "commands-available")
public class CommandsAvailableAction extends AbstractWebEPCAction {

	@XmlElement(name = "dealer-id")
	public String dealerId;

	/**
	 * The required flag marks the element in a generated schema; plain JAXB unmarshalling does not
	 * reject a missing brand.
	 */
	@XmlElement(name = "brand", required = true)
	public String brand;
	
	@XmlAttribute(name = "country-iso-3")
	public String countryISO3;
	
	
}
