/*
 * Maps an order-type element: its text goes to value and its customer-contract attribute to
 * customerContract.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * Type of the order.
 *
 */
public class OrderTypeXml  {
	
	@XmlValue
	public String value;
	
	@XmlAttribute(name="customer-contract")
	public String customerContract;

}
