/*
 * Maps the order-list request root element, with required dealer-id, country and brand and
 * optional fields such as order-id, customer-name, vin and creation-date; as a ServiceMessageXml
 * subclass it also carries the version attribute.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.serviceinterface.mapping2.BrandAdapter;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Request message for getting a list of existing orders.
 *
 */
@XmlRootElement(name="order-list")
public class OrderListRequestXml extends ServiceMessageXml  {
	
	public static final String NAME = "order-list";
	
	@XmlElement(name="dealer-id", required = true)
	public String dealerId;
	
	@XmlElement(name="country", required = true)
	public String country;
	
	@XmlElement(name="customer-number")
	public String customerNumber;
	
	@XmlElement(name="brand", required = true)
	@XmlSchemaType(name = "string")
	@XmlJavaTypeAdapter(BrandAdapter.class)
	public Brand brand;
	
	@XmlElement(name="order-id")
	public String orderId;
	
	@XmlElement(name="customer-name")
	public String customerName;
	
	@XmlElement(name="vin")
	public String vin;
	
	@XmlElement(name="lic-plate")
	public String licensePlate;
	
	@XmlElement(name="creation-date")
	public String creationDate;
	
	@XmlElement(name="vehicle-registration")
	public String vehicleRegistration;
	
}
