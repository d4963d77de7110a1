/*
 * Root of the order-append request: order header, optional billing and delivery addresses, and the
 * item list.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="order-append")
public class OrderAppendRequestXml extends DMSMessageXml {
    @XmlElement(name="order-id", required=true)
    public String orderId;

    @XmlElement(name="customer-ref")
    public String customerReference;

    @XmlElement
    public String comment;

    @XmlElement(name="billing-address")
    public OrderAppendRequestAddressXml billingAddress;

    @XmlElement(name="delivery-address")
    public OrderAppendRequestAddressXml deliveryAddress;

    @XmlElementRef
    public List<OrderAppendRequestItemXml> items = new ArrayList<>();
}
