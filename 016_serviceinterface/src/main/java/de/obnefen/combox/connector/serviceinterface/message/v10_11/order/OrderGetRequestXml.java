/*
 * Maps an order-get request that names one order by order-id together with its brand. NAME
 * supplies the root element name, so other code can refer to it without repeating the literal.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.order;

import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Service Order-Get Request
 */
@XmlRootElement(name = OrderGetRequestXml.NAME)
public class OrderGetRequestXml extends ServiceMessageXml {

	public static final String NAME = "order-get";

	@XmlElement(name = "order-id", required = true)
	public String orderId;

	@XmlElement(name = "brand", required = true)
	public String brand;

}
