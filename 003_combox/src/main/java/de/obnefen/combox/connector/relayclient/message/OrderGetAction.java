/*
 * Binds order-get, which names an order by DMS order id and brand, with optional dealer id and DMS
 * order category, next to the inherited attributes.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-get")
public class OrderGetAction extends AbstractWebEPCAction{

	@XmlElement(name = "dealer-id")
	public String dealerId;

	@XmlElement(name = "dms-order-id", required = true)
	public String dmsOrderId;

	@XmlElement(name = "dms-order-category")
	public String dmsOrderCategory;
	
	@XmlElement(name = "brand", required = true)
	public String brand;
	
}
