/*
 * Maps the order-list reply as a flat sequence of order elements, each holding the header fields
 * of one order without its lines. Entries are reached through the list's element reference to the
 * nested order type.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-list-response")
public class OrderListResponseXml extends DMSMessageXml {
	/**
	 * Starts empty, so a reply listing no orders gives an empty list rather than null.
	 */
	@XmlElementRef
	public List<OrderXml> orders = new ArrayList<OrderXml>();

	@XmlRootElement(name = "order")
	public static class OrderXml {

		@XmlElement(name = "order-id", required = true)
		public String orderId;

		@XmlElement(name = "creation-date", required = true)
		public String creationDate;

		@XmlElement(required = true)
		public Boolean editable;
		
		@XmlElement
		public String status;
		
		@XmlElement(required = true)
		public String brand;

		@XmlElement(name = "customer-number", required = true)
		public String customerNumber;

		@XmlElement(name = "customer-contract")
		public String customerContract;

		@XmlElement(name = "customer-ref", required = true)
		public String customerReference;

		@XmlElement(name = "customer-name", required = true)
		public String customerName;

		/**
		 * Both addresses are created up front, so a marshalled order carries both address elements
		 * unless a caller sets them to null. After unmarshalling they are not null even when the
		 * elements are absent.
		 */
		@XmlElement(name = "billing-address")
		public BaseDataXml.AddressLineXml billingAddress = new BaseDataXml.AddressLineXml();

		@XmlElement(name = "delivery-address")
		public BaseDataXml.AddressLineXml deliveryAddress = new BaseDataXml.AddressLineXml();

		@XmlElement
		public String vin;

		@XmlElement(name = "license-plate")
		public String licensePlate;

		@XmlElement(name = "order-type")
		public String orderType;
		
	}

}
