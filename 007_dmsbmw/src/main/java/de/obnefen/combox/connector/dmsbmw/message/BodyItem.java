package de.obnefen.combox.connector.dmsbmw.message;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Basisklasse für alle möglichen Körperinhalte des Connectors.
 * 
 */
@XmlSeeAlso({
	// Each body type must be listed here so @XmlElementRef can resolve it by its root element
	// name.
	VersionMdlType.class,
	PartQueryMdlType.class,
	OrderMdlType.class,
	PartPriceMdlType.class,
	OrderNumberMdlType.class,
	PartAvailabilityMdlType.class
})
public abstract class BodyItem {

}
