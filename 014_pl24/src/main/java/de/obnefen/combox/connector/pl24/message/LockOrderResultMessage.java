/*
 * JAXB root for a lock-order reply: POIResultMessage's version, verb and response-status plus one
 * order-status element, bound by field.
 */
package de.obnefen.combox.connector.pl24.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "response")
public class LockOrderResultMessage extends POIResultMessage {

	@XmlElement(name="order-status")
	public OrderStatus orderStatus;
}
