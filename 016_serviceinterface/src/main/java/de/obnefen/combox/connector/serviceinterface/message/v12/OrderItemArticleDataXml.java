/*
 * Maps the article-data element of an order item as referenced by OrderItemXml in order-submit
 * requests, holding article, pricing, discount and tax fields.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Article data of an order item.
 *
 */
public class OrderItemArticleDataXml {
	
	@XmlElement(name="article-id", required = true)
	public String articleId;
	
	@XmlElement(name="description")
	public DescriptionXml description;
	
	@XmlElement(name="manufacturer")
	public String manufacturer;
	
	@XmlElement(name="units", required = true)
	public Integer units;
	
	/**
	 * price is a bare number in the element text, while retail-price is a PriceXml with a source
	 * attribute; the nested ArticleDataXml in OrderGetResponseXml has only a PriceXml price.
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
