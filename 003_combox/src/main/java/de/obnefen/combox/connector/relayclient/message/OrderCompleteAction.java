/*
 * Binds order-complete with the inherited attributes plus dealer id, brand, order id and an
 * optional description, all written as child elements.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-complete")
public class OrderCompleteAction extends AbstractWebEPCAction{

	@XmlElement(name = "dealer-id")
	public String dealerId;

	@XmlElement(name = "brand", required = true)
	public String brand;

	@XmlElement(name = "order-id", required = true)
	public String orderId;
	
	@XmlElement(name = "description")
	public String description;

}
