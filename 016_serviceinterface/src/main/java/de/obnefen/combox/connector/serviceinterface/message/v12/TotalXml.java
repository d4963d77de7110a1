/*
 * Maps an element that carries a price, a retail price, a discount amount and a discount percent
 * entirely as attributes, with no child elements or text.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlAttribute;

public class TotalXml {
	
	@XmlAttribute(name="price")
	public Float price;
	
	@XmlAttribute(name="retail-price")
	public Float retailPrice;
	
	@XmlAttribute(name="discount-amount")
	public Float discountAmount;
	
	@XmlAttribute(name="discount-percent")
	public Float discountPercent;
}
