/*
 * Maps the reply to order-append. It holds whether the order was accepted, an optional order-id
 * and message, and one item element per reported line. Each item carries its own acceptance flag
 * and message.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.order;

import de.obnefen.combox.connector.serviceinterface.message.v10_11.MessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Service Order-Append Response
 */
@XmlRootElement(name = "order-append-response")
public class OrderAppendResponseXml extends ServiceMessageXml {

	@XmlElement(name = "order-accepted", required = true)
	public Boolean orderAccepted;

	@XmlElement(name = "order-id", required = false)
	public String orderId;

	@XmlElement
	public MessageXml message;

	@XmlElementRef
	public List<OrderAppendResponseItemXml> items = new ArrayList<OrderAppendResponseItemXml>();

	/**
	 * item
	 */
	@XmlRootElement(name = "item")
	public static class OrderAppendResponseItemXml {

		@XmlElement(name = "item-id", required = true)
		public String itemId;

		/**
		 * Boolean rather than boolean, so a missing item-accepted element reads as null, not
		 * false.
		 */
		@XmlElement(name = "item-accepted", required = true)
		public Boolean itemAccepted;

		@XmlElement(required = true)
		public MessageXml message;

	}

}
