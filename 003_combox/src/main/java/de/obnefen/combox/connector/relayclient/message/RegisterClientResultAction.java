/*
 * Binds register-client-result, which extends ResponseAction with an optional dealer address, open
 * orders and dealer brands. Each is a nested element that stays null when absent, and the lists
 * inside are not pre-created either, unlike the sets in the request classes.
 */
package de.obnefen.combox.connector.relayclient.message;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "register-client-result")
public class RegisterClientResultAction extends ResponseAction{

	@XmlElement(name = "dealer-address")
	public DealerAddress dealerAddress;

	@XmlElement(name = "open-orders")
	public OpenOrders openOrders;

	@XmlElement(name = "dealer-brands")
	public DealerBrands dealerBrands;

	/**
	 * display-name and dms-obnefen are marked required for the schema. The element text fills
	 * user24Name, so <brand display-name="A" dms-obnefen="B">C</brand> yields user24Name C.
	 */
	public static class BrandXml {

		@XmlAttribute(name = "display-name", required = true)
		public String displayName;

		/**
		 * display-name and dms-obnefen are required, while etka and dmsbb may be null.
		 */
		@XmlAttribute(name = "dms-obnefen", required = true)
		public String dmsObnefen;

		@XmlAttribute(name = "etka")
		public String etka;

		@XmlAttribute(name = "dmsbb")
		public String dmsbb;
		
		@XmlValue
		public String user24Name;
	}

	/**
	 * Every address field is an optional string attribute. The country code attributes use the
	 * names countryCode2 and countryCode3 rather than hyphenated names.
	 */
	public static class DealerAddress {

		@XmlAttribute(name = "title", required = false)
		public String title;

		@XmlAttribute(name = "first-name", required = false)
		public String firstName;

		@XmlAttribute(name = "last-name", required = false)
		public String lastName;

		@XmlAttribute(name = "company", required = false)
		public String company;

		@XmlAttribute(name = "street", required = false)
		public String street;

		@XmlAttribute(name = "postal-code", required = false)
		public String postalCode;

		@XmlAttribute(name = "city", required = false)
		public String city;

		@XmlAttribute(name = "province", required = false)
		public String province;

		@XmlAttribute(name = "country", required = false)
		public String country;

		@XmlAttribute(name = "countryCode2", required = false)
		public String countryCode2;

		@XmlAttribute(name = "countryCode3", required = false)
		public String countryCode3;
	}

	/**
	 * The list stays null, not empty, when the dealer-brands element has no brand children, so
	 * readers need a null check.
	 */
	public static class DealerBrands {

		@XmlElement(name = "brand")
		public List<BrandXml> brands;
	}

	/**
	 * As with the brands, orders stays null when open-orders contains no order elements.
	 */
	public static class OpenOrders {

		@XmlElement(name = "order")
		public List<Order> orders;

		/**
		 * Every order field, including order-date, is a plain string attribute, so no parsing or
		 * checking takes place on unmarshalling.
		 */
		public static class Order {

			@XmlAttribute(name = "order-id")
			public String orderId;

			@XmlAttribute(name = "order-type")
			public String orderType;

			@XmlAttribute(name = "order-date")
			public String orderDate;

			@XmlAttribute(name = "dealer-number")
			public String dealerNumber;

			@XmlAttribute(name = "brand")
			public String brand;

			@XmlAttribute(name = "description")
			public String description;
		}

	}

}
