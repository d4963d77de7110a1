/*
 * Maps an order-list request filtered by dealer and brand, both marked required, with an optional
 * customer number. NAME supplies the root element name.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.order;

import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Service Order-List Request
 */
@XmlRootElement(name = OrderListRequestXml.NAME)
public class OrderListRequestXml extends ServiceMessageXml {

	public static final String NAME = "order-list";

	@XmlElement(name = "dealer-id", required = true)
	public String dealerId;

	@XmlElement(name = "customer-number")
	public String customerNumber;

	@XmlElement(name = "brand", required = true)
	public String brand;

}
