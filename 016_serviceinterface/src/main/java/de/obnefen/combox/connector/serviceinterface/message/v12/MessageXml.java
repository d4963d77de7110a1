/*
 * Maps a message as element text with a required level attribute.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class MessageXml {
	@XmlAttribute(required = true)
	public String level;
	
	@XmlValue
	public String text;
}
