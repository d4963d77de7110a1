/*
 * Binds order-notify with the inherited attributes plus dealer id, brand, order id, a description
 * and a type element. All are kept as plain strings with no value checks.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-notify")
public class OrderNotifyAction extends AbstractWebEPCAction{

	@XmlElement(name = "dealer-id")
	public String dealerId;

	@XmlElement(name = "brand", required = true)
	public String brand;

	@XmlElement(name = "order-id", required = true)
	public String orderId;
	
	@XmlElement
	public String description;
	
	@XmlElement(name = "type")
	public String type;

}
