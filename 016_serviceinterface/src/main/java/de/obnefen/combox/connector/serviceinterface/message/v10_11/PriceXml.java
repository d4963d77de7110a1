/*
 * Maps text plus a currency attribute, so <price currency="EUR">12.5</price> gives value 12.5f and
 * currency "EUR". A missing currency attribute leaves currency null.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * price, retail-price
 */
public class PriceXml {

	@XmlValue
	public Float value;

	@XmlAttribute(name = "currency")
	public String currency;

}
