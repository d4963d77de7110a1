/*
 * Maps the reply to order-list: an optional message plus one order element per listed order. Each
 * order carries header, customer, address and vehicle fields like the order-get reply, but without
 * items or comment. It reuses the dmslexcom customer address type.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.order;

import de.obnefen.combox.connector.dmslexcom.message.v_1_0.BaseDataXml.CustomerAddressXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.MessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Service Order-List Response
 */
@XmlRootElement(name = "order-list-response")
public class OrderListResponseXml extends ServiceMessageXml {

	@XmlElement
	public MessageXml message;

	@XmlElementRef
	public List<OrderXml> orders = new ArrayList<OrderXml>();

	/**
	 * order
	 */
	@XmlRootElement(name = "order")
	public static class OrderXml {

		@XmlElement(name = "order-id", required = true)
		public String orderId;

		@XmlElement(name = "creation-date", required = true)
		public String creationDate;

		/**
		 * Boxed Boolean: a missing editable element reads as null.
		 */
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

		@XmlElement(name = "customer-address")
		public CustomerAddressXml customerAddress;

		/**
		 * Both address lists use a wrapper element holding address-line children. Each list stays
		 * null, not empty, when its wrapper is missing, so callers must check it before iterating.
		 */
		@XmlElementWrapper(name = "billing-address")
		@XmlElement(name = "address-line")
		public List<String> billingAddress;

		@XmlElementWrapper(name = "delivery-address")
		@XmlElement(name = "address-line")
		public List<String> deliveryAddress;

		@XmlElement
		public String vin;

		@XmlElement(name = "license-plate")
		public String licensePlate;

		@XmlElement(name = "order-type")
		public String orderType;

	}

}
