/*
 * Maps an element whose text goes to text and whose lang attribute goes to lang, e.g. <description
 * lang="en">Oil</description>.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * description
 */
public class DescriptionXml {

	@XmlValue
	public String text;

	@XmlAttribute(name = "lang")
	public String lang;

}
