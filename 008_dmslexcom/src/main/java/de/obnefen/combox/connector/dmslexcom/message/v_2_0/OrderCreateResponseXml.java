/*
 * Binds the order creation reply: an order-accepted flag, an optional order id, and an optional
 * message element whose level attribute and text come from the shared message type.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.MessageXml;

@XmlRootElement(name = "order-create-response")
public class OrderCreateResponseXml extends DMSMessageXml {

	@XmlElement(name = "order-accepted", required = true)
    public Boolean orderAccepted;
	
	@XmlElement(name = "order-id")
    public String orderId;
	
	@XmlElement
    public MessageXml message;
	
}
