/*
 * Maps the order-get request, which names a single order by its required order id.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-get")
public class OrderGetRequestXml extends DMSMessageXml {
	
	@XmlElement(name = "order-id", required = true)
	public String orderId;

}
