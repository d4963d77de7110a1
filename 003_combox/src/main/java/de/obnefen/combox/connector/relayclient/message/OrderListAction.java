/*
 * Binds order-list with the inherited attributes and nine string elements, of which only brand is
 * marked required. Creation date is a plain string, so its format is whatever the sender writes,
 * and no date parsing happens on unmarshalling.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-list")
public class OrderListAction extends AbstractWebEPCAction{

	@XmlElement(name = "dealer-id")
	public String dealerId;

	@XmlElement(name = "customer-number")
	public String customerNumber;

	@XmlElement(name = "customer-name")
	public String customerName;

	@XmlElement(name = "brand", required = true)
	public String brand;
	
	@XmlElement(name = "dms-order-id")
	public String dmsOrderId;
	
	@XmlElement(name = "vin")
	public String vin;
	
	@XmlElement(name = "license-plate")
	public String licensePlate;
	
	@XmlElement(name = "creation-date")
	public String creationDate;

	@XmlElement(name = "vehicle-registration")
	public String vehicleRegistration;

}
