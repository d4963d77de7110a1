/*
 * Maps the stock query: dealer, brand and an optional customer set the context, and each nested
 * item asks how many units of one article are wanted.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "stock-information")
public class StockInformationRequestXml extends DMSMessageXml {
	@XmlElement(name = "dealer-id", required = true)
	public String dealerId;

	@XmlElement(name = "customer-number")
	public String customerNumber;

	@XmlElement(name = "customer-contract")
	public String customerContract;
	
	@XmlElement(required = true)
	public String brand;

	/**
	 * Items are written as bare repeated item elements; an empty list sends a request with no
	 * items.
	 */
	@XmlElementRef
	public List<StockRequestItemXml> stockItems = new ArrayList<StockRequestItemXml>();

	@XmlRootElement(name = "item")
	public static class StockRequestItemXml {

		@XmlElement(name = "item-id", required = true)
		public String itemId;

		@XmlElement(name = "article-id", required = true)
		public String articleId;

		@XmlElement(name = "stock-requested", required = true)
		public Integer stockRequested;

	}
}
