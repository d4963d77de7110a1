/*
 * Maps the order-get-response XML root element to public fields for JAXB, carrying one order's
 * header, customer, vehicle, shipping and payment data plus its items. It extends
 * ServiceMessageXml, so the root element also takes that class's version attribute, and a
 * JAXBContext built on the base class knows it through the base class's @XmlSeeAlso list. Each
 * item element becomes an OrderGetItemXml: an item-type plus optional article-data and labour-data
 * children, described by the nested ArticleDataXml and LabourDataXml. JAXB fills the fields
 * directly, with no methods or checks. required = true only marks an element in a generated
 * schema, and without validation an absent element just leaves its field null.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import de.obnefen.combox.connector.crypto.types.ItemCategory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response message for getting information about an existing order.
 *
 */
@XmlRootElement(name="order-get-response")
public class OrderGetResponseXml extends ServiceMessageXml  {
	
	@XmlElement(name="dealer-id", required = true)
	public String dealerId;
	
	@XmlElement(name="country", required = true)
	public String country;
	
	@XmlElement(name="order-id", required = true)
	public String orderId;
	
	@XmlElement(name="dms-order-category")
	public String dmsOrderCategory;
	
	@XmlElement(name="creation-date", required = true)
	public String creationDate;
	
	/**
	 * With no name given, JAXB uses the field name, so the element is <editable>, and <status>
	 * below works the same way; as a Boolean this stays null when the element is missing rather
	 * than becoming false.
	 */
	@XmlElement(required = true)
	public Boolean editable;
	
	@XmlElement
	public String status;
	
	@XmlElement(name="brand", required = true)
	public String brand;
	
	@XmlElement(name="voucher-id")
	public String voucherId;
	
	@XmlElement(name="customer-number")
	public String customerNumber;
	
	@XmlElement(name="customer-ref")
	public String customerReference;
	
	@XmlElement(name="customer-name")
	public String customerName;
	
	/**
	 * The lines sit inside a wrapper element, e.g.
	 * <billing-address><address-line>A</address-line><address-line>B</address-line></billing-address>
	 * yields [A, B]; with no wrapper the list stays null, and marshalling an empty list writes an
	 * empty wrapper element.
	 */
	@XmlElementWrapper(name = "billing-address")
	@XmlElement(name="address-line")
	public List<String> billingAddress;
	
	@XmlElementWrapper(name = "delivery-address")
	@XmlElement(name="address-line")
	public List<String> deliveryAddress;
	
	@XmlElement(name="vin")
	public String vin;
	
	@XmlElement(name="license-plate")
	public String licensePlate;
	
	@XmlElement(name="vehicle-registration")
	public String vehicleRegistration;
	
	@XmlElement(name="mileage")
	public MileageXml mileage;
	
	@XmlElement(name="order-type")
	public OrderTypeXml orderType;
	
	@XmlElement(name="shipping-type")
	public String shippingType;
	
	@XmlElement(name="desired-shipping-on")
	public String desiredShippingOn;
	
	@XmlElement(name="currency")
	public String currency;
	
	@XmlElement(name="editor")
	public String editor;
	
	@XmlElement(name="executer")
	public String executer;
	
	@XmlElement(name="customer-comment")
	public String customerComment;
	
	@XmlElement(name="message")
	public MessageXml message;
	
	/**
	 * Repeated extension elements sit directly under the root without a wrapper; the list is not
	 * pre-created, so it stays null when none occur.
	 */
	@XmlElement(name="extension")
	public List<ExtensionXml> extensions;

	@XmlElement(name="payments")
	public PaymentsXml payments;
	
	/**
	 * Pre-created so a response with no item elements unmarshals to an empty list, and code
	 * building a response can add items without a null check.
	 */
	@XmlElement(name="item")
	public List<OrderGetItemXml> items = new ArrayList<OrderGetItemXml>();
	
	/**
	 * Article data of an order item.
	 *
	 */
	@XmlType(name="articleDataXml")
	public static class ArticleDataXml {
		
		@XmlElement(name="article-id", required = true)
		public String articleId;
		
		@XmlElement(name="description")
		public DescriptionXml description;
		
		@XmlElement(name="manufacturer")
		public String manufacturer;
		
		@XmlElement(name="units", required = true)
		public Integer units;
		
		/**
		 * Here price is a PriceXml, so it carries a source attribute next to the number, unlike
		 * the bare Float price of OrderItemArticleDataXml.
		 */
		@XmlElement(name="price")
		public PriceXml price;
		
		@XmlElement(name="discount")
		public DiscountXml discount;
		
		@XmlElement(name="additional-discount")
		public DiscountXml additionalDiscount;
		
		@XmlElement(name="tax-rate")
		public Float taxRate;
		
		@XmlElement(name="category")
		public String category;
		
		@XmlElement(name="discount-group")
		public String discountGroup;
		
		@XmlElement(name="vin")
		public String vin;
		
		@XmlElement(name="customer-comment")
		public String customerComment;
		
		@XmlElement(name="extension")
		public List<ExtensionXml> extensions;
	}
	
	/**
	 * Labour data of an order item.
	 *
	 */
	@XmlType(name="labourDataXml")
	public static class LabourDataXml  {
		
		@XmlElement(name="operation-id", required = true)
		public String operationId;
		
		@XmlElement(name="description")
		public DescriptionXml description;
		
		@XmlElement(name="operation-type")
		public String operationType;
		
		@XmlElement(name="mechanic")
		public String mechanic;
		
		@XmlElement(name="damage-code")
		public String damageCode;
		
		@XmlElement(name="units", required = true)
		public Integer units;
		
		@XmlElement(name="price")
		public PriceXml price;
		
		@XmlElement(name="discount")
		public DiscountXml discount;
		
		@XmlElement(name="additional-discount")
		public DiscountXml additionalDiscount;
		
		@XmlElement(name="tax-rate")
		public Float taxRate;
		
		@XmlElement(name="category")
		public String category;
		
		@XmlElement(name="discount-group")
		public String discountGroup;
		
		@XmlElement(name="vin")
		public String vin;
		
		@XmlElement(name="customer-comment")
		public String customerComment;
		
		@XmlElement(name="extension")
		public List<ExtensionXml> extensions;
	}
	
	/**
	 * Item of the order.
	 *
	 */
	@XmlType(name="orderGetItemXml")
	public static class OrderGetItemXml  {
		
		/**
		 * item-type names the kind of item while article-data and labour-data are both optional;
		 * nothing in this class enforces which child is filled for a given type.
		 */
		@XmlElement(name="item-id", required = true)
		public String itemId;
		
		@XmlElement(name="item-type", required = true)
		public ItemCategory itemType;
		
		@XmlElement(name="article-data")
		public ArticleDataXml articleData;
		
		@XmlElement(name="labour-data")
		public LabourDataXml labourData;
	}
	
}
