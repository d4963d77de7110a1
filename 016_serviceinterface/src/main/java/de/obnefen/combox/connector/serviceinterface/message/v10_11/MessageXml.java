/*
 * Maps a message element: its text goes to text, and its required level attribute, named after the
 * field, goes to level.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class MessageXml {

	@XmlAttribute(required = true)
	public String level;

	@XmlValue
	public String text;

}
