/*
 * Maps the reply to order creation: whether the order was accepted, the order id it was given, and
 * an optional message.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-create-response")
public class OrderCreateResponseXml extends DMSMessageXml {
	
	@XmlElement(name = "order-accepted", required = true)
	public Boolean orderAccepted;
	
	@XmlElement(name = "order-id")
	public String orderId;
	
	@XmlElement
	public BaseDataXml.MessageXml message;

}
