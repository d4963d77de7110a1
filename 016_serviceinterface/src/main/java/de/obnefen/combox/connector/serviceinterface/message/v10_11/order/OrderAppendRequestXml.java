/*
 * Maps an order-append request. It holds header fields for the order-id and dealer, and optional
 * billing and delivery addresses built from the nested address class. It also holds a flat list of
 * item elements built from the nested item class. Each item reuses PriceXml and DescriptionXml for
 * its price and description.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.order;

import de.obnefen.combox.connector.serviceinterface.message.v10_11.DescriptionXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.PriceXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Service Order-Append Request
 */
@XmlRootElement(name = OrderAppendRequestXml.NAME)
public class OrderAppendRequestXml extends ServiceMessageXml {

	public static final String NAME = "order-append";

	/**
	 * required only marks the element as mandatory in a schema generated from this class. Without
	 * schema validation, a missing order-id just leaves the field null, and the same holds for
	 * every required element here.
	 */
	@XmlElement(name = "order-id", required = true)
	public String orderId;

	/**
	 * When no name is given, the element name is the field name, so this reads <brand>. The same
	 * holds for comment and the other unnamed elements.
	 */
	@XmlElement
	public String brand;

	@XmlElement(name = "dealer-id", required = true)
	public String dealerId;

	@XmlElement(name = "customer-ref")
	public String customerReference;

	@XmlElement(name = "customer-number")
	public String customerNumber;

	@XmlElement
	public String comment;

	/**
	 * Kept as text, so the amount is passed on unparsed and no number format is checked here.
	 */
	@XmlElement(name = "discount-amount")
	public String discountAmount;

	@XmlElement(name = "billing-address")
	public OrderAppendRequestAddressXml billingAddress;

	@XmlElement(name = "delivery-address")
	public OrderAppendRequestAddressXml deliveryAddress;

	@XmlElementRef
	public List<OrderAppendRequestItemXml> items = new ArrayList<OrderAppendRequestItemXml>();

	@XmlRootElement
	public static class OrderAppendRequestAddressXml {

		@XmlElement
		public String gender;

		@XmlElement
		public String title;

		@XmlElement(name = "first-name")
		public String firstName;

		@XmlElement(name = "last-name")
		public String lastName;

		@XmlElement
		public String company;

		@XmlElement
		public String department;

		@XmlElement
		public String position;

		@XmlElement
		public String address1;

		@XmlElement
		public String address2;

		@XmlElement(name = "po-box")
		public String poBox;

		@XmlElement(name = "postal-code")
		public String postalCode;

		@XmlElement
		public String city;

		@XmlElement
		public String province;

		@XmlElement
		public String country;

		@XmlElement
		public String email;

		@XmlElement
		public String phone;

		@XmlElement
		public String fax;

	}

	/**
	 * item
	 */
	@XmlRootElement(name = "item")
	public static class OrderAppendRequestItemXml {

		@XmlElement(name = "item-id", required = true)
		public String itemId;

		@XmlElement(name = "article-id", required = true)
		public String articleId;

		@XmlElement
		public DescriptionXml description;

		/**
		 * Boxed Integer: an absent units element leaves null, so readers must check it before
		 * unboxing.
		 */
		@XmlElement(required = true)
		public Integer units;

		@XmlElement
		public PriceXml price;

		/**
		 * Same shape as price: <retail-price currency="EUR">19.9</retail-price> gives
		 * retailPrice.value 19.9f and currency "EUR".
		 */
		@XmlElement(name = "retail-price", required = false)
		public PriceXml retailPrice;

		@XmlElement(name = "tax-rate")
		public Float taxRate;

		@XmlElement
		public String category;

		@XmlElement(name = "discount-group")
		public String discountGroup;

		@XmlElement
		public String vin;

		@XmlElement
		public String comment;

	}

}
