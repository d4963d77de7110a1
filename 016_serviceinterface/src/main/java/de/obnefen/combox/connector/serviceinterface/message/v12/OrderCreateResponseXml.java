/*
 * Holds the root order-create-response. It carries the dealer and country, an accepted flag, an
 * optional order id and an optional message.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-create-response")
public class OrderCreateResponseXml extends ServiceMessageXml {
	@XmlElement(name = "dealer-id", required = true)
	public String dealerId;
	
	@XmlElement(name = "country", required = true)
	public String country;
	
	@XmlElement(name = "order-accepted", required = true)
	public Boolean orderAccepted;
	
	@XmlElement(name = "order-id")
	public String orderId;
	
	@XmlElement
	public MessageXml message;
}
