/*
 * Major and minor version pair, both kept as strings such as "2.00".
 */
package de.obnefen.combox.connector.dmsbmw.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Versionsinformation
 * 
 */
@XmlType
public class Version {

	@XmlElement(required = true)
	public String major;
	@XmlElement(required = true)
	public String minor;

}
