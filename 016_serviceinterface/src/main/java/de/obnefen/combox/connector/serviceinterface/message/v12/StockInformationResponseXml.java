/*
 * JAXB binding for the stock-information answer. The response carries the dealer, the country, an
 * optional message and one item element per item; each item nests its price, stores, error flag
 * and its own message. Null fields are left out when marshalling. The lists start empty, so an
 * answer without items or stores writes no such elements.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Answer to stock-information: the dealer and country it is for and one item per requested item.
 */
@XmlRootElement(name = "stock-information-response")
public class StockInformationResponseXml extends ServiceMessageXml {

	@XmlElement(name = "dealer-id")
	public String dealerId;

	@XmlElement(name = "country")
	public String country;

	@XmlElement(name = "message")
	public MessageXml message;

	@XmlElement(name = "item")
	public List<StockResponseItemXml> stockItems = new ArrayList<StockResponseItemXml>();

	@XmlType(name = "stockResponseItemXml")
	public static class StockResponseItemXml {

		@XmlElement(name = "item-id", required = true)
		public String itemId;

		@XmlElement(name = "description")
		public DescriptionXml description;

		@XmlElement(name = "price")
		public StockResponsePriceXml price;

		@XmlElement(name = "divisor")
		public Integer divisor;

		@XmlElement(name = "store")
		public List<StoreXml> stores = new ArrayList<StoreXml>();

		@XmlElement(name = "error")
		public Boolean error;

		@XmlElement(name = "message")
		public MessageXml message;
	}

	@XmlType(name = "stockResponsePriceXml")
	public static class StockResponsePriceXml {

		/**
		 * The amount is the element text and the currency an attribute, for example a price
		 * element with currency EUR and text 4.5.
		 */
		@XmlValue
		public Float value;

		@XmlAttribute(name = "currency")
		public String currency;
	}

	@XmlType(name = "storeXml")
	public static class StoreXml {

		/**
		 * id and type are written as attributes of each store element; stock, storage and shipping
		 * date become child elements.
		 */
		@XmlAttribute(name = "id", required = true)
		public String id;

		@XmlAttribute(name = "type", required = true)
		public String type;

		@XmlElement(name = "stock", required = true)
		public Integer stock;

		@XmlElement(name = "storage")
		public String storage;

		@XmlElement(name = "shipping-on")
		public String shippingOn;
	}
}
