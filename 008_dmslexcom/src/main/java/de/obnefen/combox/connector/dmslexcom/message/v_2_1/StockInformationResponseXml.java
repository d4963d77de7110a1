/*
 * Maps the stock reply: one item element per queried line with description, price and comment.
 * Each item lists its stores as nested store elements that carry id and type as attributes plus
 * the stock count.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "stock-information-response")
public class StockInformationResponseXml extends DMSMessageXml {
	@XmlElementRef
	public List<StockResponseItemXml> items = new ArrayList<StockResponseItemXml>();

	@XmlRootElement(name = "item")
	public static class StockResponseItemXml {

		@XmlElement(name = "item-id", required = true)
		public String itemId;

		@XmlElement
		public BaseDataXml.DescriptionXml description;

		@XmlElement
		public BaseDataXml.PriceXml price;

		@XmlElement
		public String comment;

		@XmlElementRef
		public List<StoreXml> stores = new ArrayList<StoreXml>();
		
		/**
		 * Primitive, so it is always written out and reads as false when the element is absent.
		 */
		@XmlElement
		public boolean error;
	}

	@XmlRootElement(name = "store")
	public static class StoreXml {

		@XmlAttribute(required = true)
		public String id;

		@XmlAttribute(required = true)
		public String type;

		/**
		 * Boxed, so a store without a stock element keeps null here.
		 */
		@XmlElement(required = true)
		public Integer stock;

		@XmlElement
		public String storage;

		@XmlElement(name = "shipping-on")
		public String shippingOn;
	}
}
