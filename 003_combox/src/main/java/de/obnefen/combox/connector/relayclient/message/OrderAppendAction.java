/*
 * Binds order-append. Next to the inherited app, token and request attributes it carries dealer
 * id, brand, order id and DMS order id as elements, plus an optional DMS order category.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-append")
public class OrderAppendAction extends AbstractWebEPCAction{

	@XmlElement(name = "dealer-id")
	public String dealerId;

	@XmlElement(name = "brand", required = true)
	public String brand;

	@XmlElement(name = "order-id", required = true)
	public String orderId;
	
	@XmlElement(name = "dms-order-id", required = true)
	public String dmsOrderId;

	@XmlElement(name = "dms-order-category")
	public String dmsOrderCategory;

}
