/*
 * One line item of an order-append request, written as an item element. Item id, article id and
 * units are required. Description and the two prices are nested elements that the converter
 * creates only when their value is set, and tax-rate is a nullable Float.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "item")
public class OrderAppendRequestXml$OrderAppendRequestItemXml {
   @XmlElement(name = "item-id",
      required = true)
   public String itemId;
   @XmlElement(name = "article-id",
      required = true)
   public String articleId;
   @XmlElement
   public BaseDataXml.DescriptionXml description;
   @XmlElement(required = true)
   public Integer units;
   @XmlElement
   public BaseDataXml.PriceXml price;
   @XmlElement(name = "retail-price")
   public BaseDataXml.PriceXml retailPrice;
   @XmlElement(name = "tax-rate")
   public Float taxRate;
   @XmlElement
   public String category;
   @XmlElement(name = "discount-group")
   public String discountGroup;
   @XmlElement
   public String vin;
   @XmlElement
   public String comment;
}
