/*
 * Root order-append request: the target order id, an optional reference, comment and addresses,
 * then the item elements. Items use an element reference, so each is written under its own item
 * root name with no wrapper. The list starts empty, so a request with no article items sends none.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-append")
public class OrderAppendRequestXml
   extends DMSMessageXml {
   @XmlElement(name = "order-id",
      required = true)
   public String orderId;
   @XmlElement(name = "customer-ref")
   public String customerReference;
   @XmlElement
   public String comment;
   @XmlElement(name = "billing-address")
   public OrderAppendRequestXml$OrderAppendRequestAddressXml billingAddress;
   @XmlElement(name = "delivery-address")
   public OrderAppendRequestXml$OrderAppendRequestAddressXml deliveryAddress;
   @XmlElementRef
   public List<OrderAppendRequestXml$OrderAppendRequestItemXml> items = new ArrayList<OrderAppendRequestXml$OrderAppendRequestItemXml>();
}
