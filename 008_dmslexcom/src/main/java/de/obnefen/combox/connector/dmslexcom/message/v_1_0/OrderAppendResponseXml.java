/*
 * Maps the order-append-response reply: whether the order was accepted, and one item per line with
 * its id and a message carrying a level. DMSMessageConverter.convertOrderAppend turns each level
 * into a Severity.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/** Response for order-append. */
@XmlRootElement(name = "order-append-response")
public class OrderAppendResponseXml extends DMSMessageXml {

  @XmlElement(name = "order-accepted", required = true) public Boolean orderAccepted;

  @XmlElementRef public List<OrderAppendResponseItemXml> items = new ArrayList<OrderAppendResponseItemXml>();

  @XmlRootElement(name = "item")
  public static class OrderAppendResponseItemXml {
    @XmlElement(name = "item-id", required = true) public String itemId;
    @XmlElement(required = true) public BaseDataXml.MessageXml message;
  }
}
