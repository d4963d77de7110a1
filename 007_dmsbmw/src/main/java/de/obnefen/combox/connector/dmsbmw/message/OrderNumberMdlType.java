/*
 * Body item that pairs an order number with the DMS order number. The order number is a Long, so
 * it may be absent.
 */
package de.obnefen.combox.connector.dmsbmw.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Angebotsnummer
 * 
 */
@XmlRootElement(name = "OrderNumberMdl")
public class OrderNumberMdlType extends BodyItem {

	@XmlElement(name = "PaSSOrderNumber")
	public Long		paSSOrderNumber;
	@XmlElement(name = "DMSOrderNumber", required = true)
	public String	dmsOrderNumber;
}
