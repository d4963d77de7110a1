/*
 * Maps a mileage as integer element text with an optional unit attribute; the text 12000 reads as
 * the value 12000.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class MileageXml {
	@XmlValue
	public Integer value;
	
	@XmlAttribute(name = "unit")
	public String unit;
}
