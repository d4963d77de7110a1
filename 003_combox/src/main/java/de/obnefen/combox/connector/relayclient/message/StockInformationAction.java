/*
 * JAXB mapping of the stock-information relay message. The public fields bind to child elements of
 * the root, except the two country codes, which are root attributes. The nested types describe the
 * order-type, extension and item children.
 */
package de.obnefen.combox.connector.relayclient.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Relay command stock-information, handed to the order service.
 */
@XmlRootElement(name = "stock-information")
public class StockInformationAction extends AbstractWebEPCAction {

	@XmlElement(name = "dealer-id")
	public String dealerId;

	/**
	 * required = true only marks the element in a generated schema. Unmarshalling without schema
	 * validation still accepts a message without it, leaving brand null.
	 */
	@XmlElement(name = "brand", required = true)
	public String brand;

	@XmlAttribute(name = "country-iso-2")
	public String countryISO2;

	@XmlAttribute(name = "country-iso-3")
	public String countryISO3;

	@XmlElement(name = "customer-number")
	public String customerNumber;

	@XmlElement(name = "show-dms-house-price")
	public Boolean showDmsHousePrice;

	/**
	 * With nillable, a null orderType is written as an empty element with xsi:nil instead of being
	 * left out.
	 */
	@XmlElement(name = "order-type", nillable = true)
	public OrderType orderType;

	/**
	 * Unlike stockItems, this list starts null, so it can stay null when the message has no
	 * extension elements.
	 */
	@XmlElement(name = "extension")
	public List<Extension> extensions;

	@XmlElement(name = "item")
	public List<StockRequestItemXml> stockItems = new ArrayList<StockRequestItemXml>();

	/**
	 * Explicit type names keep these nested classes apart from other classes with the same simple
	 * name in one JAXB context.
	 */
	@XmlType(name = "stockInformationOrderType")
	public static class OrderType {
		/**
		 * <order-type customer-contract="A">B</order-type> gives value "B" and customerContract
		 * "A".
		 */
		@XmlValue
		public String value;

		@XmlAttribute(name = "customer-contract")
		public String customerContract;
	}

	@XmlType(name = "stockInformationExtension")
	public static class Extension {
		@XmlValue
		public String value;

		@XmlAttribute(name = "key", required = true)
		public String key;
	}

	@XmlType(name = "stockInformationItem")
	public static class StockRequestItemXml {
		@XmlElement(name = "item-id", required = true)
		public String itemId;

		@XmlElement(name = "article-id", required = true)
		public String articleId;

		@XmlElement(name = "stock-requested", required = true)
		public Integer stockRequested;
	}
}
