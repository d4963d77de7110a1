/*
 * JAXB form of the order-append request: a required order id, an optional customer reference and
 * comment, and one item element per article line. DMSMessageConverter.convertOrderAppend fills it,
 * and exchange marshals it together with the version attribute inherited from DMSMessageXml.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

/** Request for order-append. */
@XmlRootElement(name = "order-append")
public class OrderAppendRequestXml extends DMSMessageXml {
  @XmlElement(name = "order-id", required = true) public String orderId;
  @XmlElement(name = "customer-ref") public String customerReference;
  @XmlElement public String comment;

  @XmlElementRef public List<OrderAppendRequestItemXml> items = new ArrayList<OrderAppendRequestItemXml>();


  @XmlRootElement(name = "item")
  public static class OrderAppendRequestItemXml {
    @XmlElement(name = "item-id", required = true) public String itemId;
    @XmlElement(name = "article-id", required = true) public String articleId;
    @XmlElement public BaseDataXml.DescriptionXml description;
    /**
     * Required by the mapping, yet copied from OrderItem.units unchecked.
     */
    @XmlElement(required = true) public Integer units;
    @XmlElement public BaseDataXml.PriceXml price;
    @XmlElement(name = "tax-rate") public Float taxRate;
    @XmlElement public String category;
    @XmlElement(name = "discount-group") public String discountGroup;
    @XmlElement public String vin;
    @XmlElement public String comment;
  }
}
