/*
 * Binds the order-get request, which names a single order by its order-id element.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-get")
public class OrderGetRequestXml extends DMSMessageXml {

	@XmlElement(name = "order-id", required = true)
    public String orderId;
    
}
