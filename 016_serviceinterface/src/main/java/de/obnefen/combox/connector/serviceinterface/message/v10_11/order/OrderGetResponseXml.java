/*
 * Maps the reply to order-get. It holds one order's header (id, creation date, editable flag,
 * status, brand and customer data) and its addresses. It also holds vehicle fields, an optional
 * message and a flat list of item elements. The customer address reuses a type from the dmslexcom
 * message package, while billing and delivery addresses are plain lists of text lines.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.order;

import de.obnefen.combox.connector.dmslexcom.message.v_1_0.BaseDataXml.CustomerAddressXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.DescriptionXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.MessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.PriceXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Service Order-Get Response
 */
@XmlRootElement(name = "order-get-response")
public class OrderGetResponseXml extends ServiceMessageXml {

	@XmlElement(name = "order-id", required = true)
	public String orderId;

	/**
	 * Kept as the raw element text; no date parsing happens here.
	 */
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

	@XmlElement(name = "customer-line")
	public CustomerAddressXml customerAddress;

	/**
	 * The wrapper and line names turn
	 * <billing-address><address-line>A</address-line><address-line>B</address-line></billing-address>
	 * into the list [A, B]. The list has no initializer, so it stays null when the wrapper element
	 * is absent.
	 */
	@XmlElementWrapper(name = "billing-address")
	@XmlElement(name = "address-line")
	public List<String> billingAddress;

	@XmlElementWrapper(name = "delivery-address")
	@XmlElement(name = "address-line")
	public List<String> deliveryAddress;

	@XmlElement(name = "vin")
	public String vin;

	@XmlElement(name = "license-plate")
	public String licensePlate;

	@XmlElement(name = "order-type")
	public String orderType;

	@XmlElement(name = "comment")
	public String comment;

	@XmlElement
	public MessageXml message;

	@XmlElementRef
	public List<OrderGetItemXml> items = new ArrayList<OrderGetItemXml>();

	/**
	 * item
	 */
	@XmlRootElement(name = "item")
	public static class OrderGetItemXml {

		@XmlElement(name = "item-id", required = true)
		public String itemId;

		@XmlElement(name = "article-id", required = true)
		public String articleId;

		@XmlElement(name = "description")
		public DescriptionXml description;

		/**
		 * Integer, so a missing units element reads as null, and unboxing it would throw.
		 */
		@XmlElement(name = "units", required = true)
		public Integer units;

		@XmlElement(name = "price")
		public PriceXml price;

		@XmlElement(name = "tax-rate")
		public Float taxRate;

		@XmlElement(name = "category")
		public String category;

		@XmlElement(name = "discount-group")
		public String discountGroup;

		@XmlElement(name = "vin")
		public String vin;

		@XmlElement(name = "comment")
		public String comment;

	}

}
