/*
 * Maps the order-list request, which selects orders by the required dealer id and brand,
 * optionally narrowed to one customer number.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-list")
public class OrderListRequestXml extends DMSMessageXml {
	@XmlElement(name = "dealer-id", required = true)
	public String dealerId;
	
	@XmlElement(name = "customer-number")
	public String customerNumber;
	
	@XmlElement(required = true)
	public String brand;
}
