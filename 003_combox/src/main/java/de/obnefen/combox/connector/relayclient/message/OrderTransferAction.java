/*
 * Binds order-transfer: dealer id, brand and order id as elements, with the two- and three-letter
 * country codes as attributes beside the inherited app, token and request attributes.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-transfer")
public class OrderTransferAction extends AbstractWebEPCAction{

	@XmlElement(name = "dealer-id")
	public String dealerId;

	@XmlElement(name = "brand", required = true)
	public String brand;

	@XmlAttribute(name = "country-iso-2")
	public String countryISO2;
	
	@XmlAttribute(name = "country-iso-3")
	public String countryISO3;

	@XmlElement(name = "order-id", required = true)
	public String orderId;

}
