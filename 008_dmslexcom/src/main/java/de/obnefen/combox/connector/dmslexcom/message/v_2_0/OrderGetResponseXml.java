/*
 * Binds the full reply to an order-get request. It carries order header data, such as the id,
 * creation date, editable flag, status, customer fields and two optional addresses, followed by
 * one item element per order line. Address, description and price shapes come from the shared
 * base-data classes in the v_2_1 package. Unset optional fields are left out when marshalling, and
 * absent ones read back as null.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.AddressLineXml;
import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.DescriptionXml;
import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.PriceXml;

@XmlRootElement(name = "order-get-response")
public class OrderGetResponseXml extends DMSMessageXml {

	@XmlElement(name = "order-id", required = true) 
    public String orderId;
	
	/**
	 * Kept as raw text; no date format is parsed or checked here.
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
	
	@XmlElement(name = "billing-address")
    public AddressLineXml billingAddress;
	
	@XmlElement(name = "delivery-address")
    public AddressLineXml deliveryAddress;
	
	@XmlElement(name = "vin")
    public String vin;
	
	@XmlElement(name = "license-plate")
    public String licensePlate;
	
	@XmlElement(name = "order-type")
    public String orderType;
	
	@XmlElement
    public String comment;
	
	/**
	 * Item elements follow the header fields directly, with no wrapper. The list starts empty, so
	 * an order without lines reads as empty, not null.
	 */
	@XmlElementRef
    public List<OrderGetItemXml> items = new ArrayList<>();
	
	
	@XmlRootElement(name = "item")
	public static class OrderGetItemXml {
		
		@XmlElement(name = "item-id", required = true)
	    public String itemId;
		
		@XmlElement(name = "article-id", required = true)
	    public String articleId;
		
		@XmlElement
		public DescriptionXml description;
		
		@XmlElement(required = true)
	    public Integer units;
		
		/**
		 * Written as a price element with a currency attribute and the float as text, for example
		 * currency EUR with value 12.5.
		 */
		@XmlElement
	    public PriceXml price;
		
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
