/*
 * Maps the stock-information request root element, which asks for the stock of the articles listed
 * as item elements for one dealer, country, customer and brand. Each StockRequestItemXml pairs an
 * item id with an article id and the requested quantity, and the root also carries the version
 * attribute from ServiceMessageXml.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.serviceinterface.mapping2.BrandAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Request message for getting stock information about articles specified inside this
 * request message.
 *
 */
@XmlRootElement(name="stock-information")
public class StockInformationRequestXml extends ServiceMessageXml  {
	public static final String NAME  = "stock-information";
	
	@XmlElement(name="dealer-id", required = true)
	public String dealerId;
	
	@XmlElement(name="country", required = true)
	public String country;
	
	@XmlElement(name="customer-number", required = true)
	public String customerNumber;
	
	/**
	 * nillable = true makes a null orderType marshal as an empty element with xsi:nil="true"
	 * instead of being left out.
	 */
	@XmlElement(name="order-type", nillable = true)
	public OrderTypeXml orderType;
	
	@XmlElement(name="brand", required = true)
	@XmlSchemaType(name = "string")
	@XmlJavaTypeAdapter(BrandAdapter.class)
	public Brand brand;
	
	@XmlElement(name="extension")
	public List<ExtensionXml> extensions;
	
	/**
	 * Pre-created so a request without item elements yields an empty list.
	 */
	@XmlElement(name="item")
	public List<StockRequestItemXml> stockItems = new ArrayList<StockRequestItemXml>();

	/**
	 * Stock information request item. 
	 *
	 */
	@XmlType(name="stockRequestItemXml")
	public static class StockRequestItemXml  {
		
		@XmlElement(name="item-id", required = true)
		public String itemId;
		
		@XmlElement(name="article-id", required = true)
		public String articleId;
		
		@XmlElement(name="stock-requested", required = true)
		public Integer stockRequested;
	}
}
