package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Totals of one item kind: subtotal, additional discount and total, each optional.
 */
@XmlType(propOrder = { "subtotal", "additionalDiscount", "total" })
public class TotalsXml {

	@XmlElement(name = "subtotal")
	public TotalXml subtotal;

	@XmlElement(name = "additional-discount")
	public DiscountXml additionalDiscount;

	@XmlElement(name = "total")
	public TotalXml total;
}
