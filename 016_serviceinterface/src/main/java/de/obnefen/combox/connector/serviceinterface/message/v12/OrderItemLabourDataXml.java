/*
 * Maps the labour-data element of an order item referenced by OrderItemXml, holding operation,
 * mechanic, damage code, pricing, discount and tax fields for one labour entry.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Labour data of an order item.
 *
 */
public class OrderItemLabourDataXml  {
	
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
	
	/**
	 * Integer wrapper, so a missing units element leaves null rather than zero; required = true is
	 * only a schema declaration.
	 */
	@XmlElement(name="units", required = true)
	public Integer units;
	
	/**
	 * price is plain element text, unlike retail-price, which is a PriceXml carrying a source
	 * attribute.
	 */
	@XmlElement(name="price")
	public Float price;
	
	@XmlElement(name="retail-price")
	public PriceXml retailPrice;
	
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
