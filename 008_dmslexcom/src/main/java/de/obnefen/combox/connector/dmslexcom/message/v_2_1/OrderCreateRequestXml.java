/*
 * Maps the order-create request; dealer id, customer name and brand are marked required, while the
 * other customer and vehicle fields are optional and are left out of the XML while null.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-create")
public class OrderCreateRequestXml extends DMSMessageXml {

	@XmlElement(name = "dealer-id", required = true)
	public String dealerId;
	
	@XmlElement(name = "customer-number")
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
