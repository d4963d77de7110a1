/*
 * Body item asking for price and availability. Each list entry becomes its own repeated PartNumber
 * or CustomerNumber element, and duplicates are kept.
 */
package de.obnefen.combox.connector.dmsbmw.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Verfügbarkeits- und Preisabfrage.
 * 
 */
@XmlRootElement(name = "PartQueryMdl")
public class PartQueryMdlType extends BodyItem {

	@XmlElement(name = "PartNumber", required = true)
	public List<String> partNumber = new ArrayList<>();
	@XmlElement(name = "CustomerNumber")
	public List<String> customerNumber = new ArrayList<>();
}
