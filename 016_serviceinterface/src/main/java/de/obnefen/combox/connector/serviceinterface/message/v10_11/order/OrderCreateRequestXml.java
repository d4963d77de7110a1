/*
 * Maps an order-create request. Dealer, customer number, customer name and brand are marked
 * required, while contract, vin, license plate and order type are optional children. NAME also
 * supplies the root element name.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.order;

import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Service Order-Create Request
 */
@XmlRootElement(name = OrderCreateRequestXml.NAME)
public class OrderCreateRequestXml extends ServiceMessageXml {

	public static final String NAME = "order-create";

	@XmlElement(name = "dealer-id", required = true)
	public String dealerId;

	/**
	 * JAXB does not check required without a schema, so a missing customer-number arrives as null.
	 */
	@XmlElement(name = "customer-number", required = true)
	public String customerNumber;

	@XmlElement(name = "customer-contract")
	public String customerContract;

	@XmlElement(name = "customer-name", required = true)
	public String customerName;

	@XmlElement(required = true)
	public String brand;

	@XmlElement
	public String vin;

	@XmlElement(name = "license-plate")
	public String licensePlate;

	@XmlElement(name = "order-type")
	public String orderType;

}
