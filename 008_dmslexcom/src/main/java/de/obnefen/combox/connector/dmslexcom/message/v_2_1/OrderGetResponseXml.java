/*
 * Maps the order-get reply: the header data of one order, optional billing and delivery addresses,
 * and its lines as repeated item elements of the nested item type. The creation date is carried as
 * a plain string with no parsing here.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-get-response")
public class OrderGetResponseXml extends DMSMessageXml {

	@XmlElement(name = "order-id", required = true)
	public String orderId;

	@XmlElement(name = "creation-date", required = true)
	public String creationDate;
	
	/**
	 * Boxed, so an absent element leaves it null rather than false; check it before unboxing.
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

	/**
	 * Unlike the order-list entries, both addresses start as null and are left out when marshalled
	 * until a caller sets them.
	 */
	@XmlElement(name = "billing-address")
	public BaseDataXml.AddressLineXml billingAddress;

	@XmlElement(name = "delivery-address")
	public BaseDataXml.AddressLineXml deliveryAddress;

	@XmlElement(name = "vin")
	public String vin;

	@XmlElement(name = "license-plate")
	public String licensePlate;

	@XmlElement(name = "order-type")
	public String orderType;

	@XmlElement
	public String comment;

  /**
   * Lines are bare repeated item elements, and the list starts empty, so an order without lines
   * yields an empty list.
   */
  @XmlElementRef
  public List<OrderGetItemXml> items = new ArrayList<OrderGetItemXml>();

	@XmlRootElement(name = "item")
	public static class OrderGetItemXml {

		@XmlElement(name = "item-id", required = true)
		public String itemId;

		@XmlElement(name = "article-id", required = true)
		public String articleId;

		@XmlElement
		public BaseDataXml.DescriptionXml description;

		/**
		 * Boxed, so a missing units element stays null instead of zero.
		 */
		@XmlElement(required = true)
		public Integer units;
		
		@XmlElement
		public BaseDataXml.PriceXml price;
		
		@XmlElement(name = "retail-price")
		public BaseDataXml.PriceXml retailPrice;
		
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
