/*
 * Binds the order creation request through JAXB as an order-create root with dealer, customer,
 * brand and vehicle fields. Required flags only shape the generated schema, so without schema
 * validation a missing element is left null. Null optional fields are omitted when writing.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-create")
public class OrderCreateRequestXml extends DMSMessageXml {

	@XmlElement(name = "dealer-id", required = true)
    public String dealerId;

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
