/*
 * Maps the reply to order-create: an acceptance flag, the order-id when one is returned, and an
 * optional message carrying a level.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.order;

import de.obnefen.combox.connector.serviceinterface.message.v10_11.MessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Service Order-Create Response
 */
@XmlRootElement(name = "order-create-response")
public class OrderCreateResponseXml extends ServiceMessageXml {

	/**
	 * Boxed Boolean: a missing order-accepted element leaves null, which is neither true nor
	 * false.
	 */
	@XmlElement(name = "order-accepted", required = true)
	public Boolean orderAccepted;

	@XmlElement(name = "order-id")
	public String orderId;

	@XmlElement
	public MessageXml message;

}
