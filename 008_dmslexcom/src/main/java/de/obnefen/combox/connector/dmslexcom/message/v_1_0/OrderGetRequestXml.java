/*
 * Maps the order-get request, which carries only the id of the order to fetch as its single child
 * element.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-get")
public class OrderGetRequestXml extends DMSMessageXml {

    @XmlElement(name = "order-id", required = true)
    public String orderId;

}
