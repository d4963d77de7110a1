/*
 * Maps a price element: its text becomes the Float value and its source attribute becomes the
 * OrderSource.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import de.obnefen.combox.connector.crypto.types.OrderSource;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * Price with its source.
 *
 */
public class PriceXml  {
	
	@XmlValue
	public Float value;
	
	@XmlAttribute(name="source")
	public OrderSource source;

}
