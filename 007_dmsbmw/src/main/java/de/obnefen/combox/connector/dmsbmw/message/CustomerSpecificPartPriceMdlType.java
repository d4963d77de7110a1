/*
 * Price for one customer within a price item. collectPartInfo uses it when the customer number
 * equals the one in the query.
 */
package de.obnefen.combox.connector.dmsbmw.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Kundenspezifischer Preis.
 */
@XmlType
public class CustomerSpecificPartPriceMdlType {

	@XmlElement(name = "CustomerNumber", required = true)
	public String customerNumber;

	@XmlElement(name = "CustomerSpecificPartPrice", required = true)
	public Float customerSpecificPartPrice;

}
