/*
 * Maps the order-list-response root element: dealer and country, an optional message, and one
 * OrderXml per order element. OrderXml holds each order's header, customer, address, vehicle and
 * order-type fields, matching the same-named fields of OrderGetResponseXml but without items,
 * payments or shipping data.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response message for getting a list of existing orders.
 *
 */
@XmlRootElement(name="order-list-response")
public class OrderListResponseXml extends ServiceMessageXml  {
	
	@XmlElement(name="dealer-id", required = true)
	public String dealerId;
	
	@XmlElement(name="country", required = true)
	public String country;
	
	@XmlElement
	public MessageXml message;
	
	/**
	 * Pre-created, so a response with no order elements yields an empty list rather than null.
	 */
	@XmlElement(name="order")
	public List<OrderXml> orders = new ArrayList<OrderXml>();
	
	/**
	 * Representation of an order.
	 *
	 */
	@XmlType(name="orderXml")
	public static class OrderXml  {
		
		@XmlElement(name="order-id", required = true)
		public String orderId;
		
		@XmlElement(name="dms-order-category")
		public String dmsOrderCategory;
		
		@XmlElement(name="creation-date", required = true)
		public String creationDate;
		
		@XmlElement(required = true)
		public Boolean editable;
		
		@XmlElement
		public String status;
		
		@XmlElement(name="brand", required = true)
		public String brand;
		
		/**
		 * Unlike in OrderGetResponseXml, customer-number and customer-name are declared required
		 * here, which again affects only a generated schema.
		 */
		@XmlElement(name="customer-number", required = true)
		public String customerNumber;
		
		@XmlElement(name="customer-ref")
		public String customerReference;
		
		@XmlElement(name="customer-name", required = true)
		public String customerName;
		
		@XmlElementWrapper(name = "billing-address")
		@XmlElement(name="address-line")
		public List<String> billingAddress;
		
		@XmlElementWrapper(name = "delivery-address")
		@XmlElement(name="address-line")
		public List<String> deliveryAddress;
		
		/**
		 * Without a name, the element is <vin>, the same as the field.
		 */
		@XmlElement
		public String vin;
		
		@XmlElement(name="license-plate")
		public String licensePlate;
		
		@XmlElement(name="vehicle-registration")
		public String vehicleRegistration;
		
		@XmlElement(name="mileage")
		public MileageXml mileage;
		
		@XmlElement(name="order-type")
		public OrderTypeXml orderType;
		
	}
	
}
