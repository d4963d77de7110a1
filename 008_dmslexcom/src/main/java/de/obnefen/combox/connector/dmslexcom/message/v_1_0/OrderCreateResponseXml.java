/*
 * Maps the reply to order-create: an acceptance flag, the new order id and an optional message.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-create-response")
public class OrderCreateResponseXml extends DMSMessageXml {

    /**
     * A boxed Boolean, so a missing element leaves it null rather than false.
     */
    @XmlElement(name = "order-accepted", required = true)
    public Boolean orderAccepted;
    @XmlElement(name = "order-id")
    public String orderId;
    @XmlElement
    public BaseDataXml.MessageXml message;

}
