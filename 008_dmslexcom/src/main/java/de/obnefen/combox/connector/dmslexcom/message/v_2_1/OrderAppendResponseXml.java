/*
 * Maps the order-append reply: an order-accepted flag plus repeated item elements, each pairing an
 * item id with a message.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-append-response")
public class OrderAppendResponseXml extends DMSMessageXml {

	@XmlElement(name = "order-accepted", required = true)
	public Boolean orderAccepted;
	
	/**
	 * Items appear as bare repeated item elements with no wrapper, and because the list is
	 * initialised it stays empty rather than null when none arrive.
	 */
	@XmlElementRef
	public List<OrderAppendResponseItemXml> items = new ArrayList<OrderAppendResponseItemXml>();

	@XmlRootElement(name = "item")
	public static class OrderAppendResponseItemXml {
		
		@XmlElement(name = "item-id", required = true)
		public String itemId;
		
		@XmlElement(required = true)
		public BaseDataXml.MessageXml message;

	}

}
