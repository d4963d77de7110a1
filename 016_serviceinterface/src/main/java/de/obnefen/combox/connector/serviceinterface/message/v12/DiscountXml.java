/*
 * Maps a discount as two optional attributes, an amount and a percent. Adapter4Float converts each
 * one between text and Float, and an absent attribute reads as null.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class DiscountXml {

	@XmlAttribute(name = "discount-amount")
	@XmlJavaTypeAdapter(Adapter4Float.class)
	public Float discountAmount;

	@XmlAttribute(name = "discount-percent")
	@XmlJavaTypeAdapter(Adapter4Float.class)
	public Float discountPercent;
}
