/*
 * One order line of an order-append request, written as an item element. item-id, article-id and
 * units are marked required; description and price reuse the types from the v_2_1 package, and
 * convertOrderAppend fills price only when both value and currency are set.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.DescriptionXml;
import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.PriceXml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="item")
public class OrderAppendRequestItemXml {
    @XmlElement(name="item-id", required=true)
    public String itemId;

    @XmlElement(name="article-id", required=true)
    public String articleId;

    @XmlElement
    public DescriptionXml description;

    @XmlElement(required=true)
    public Integer units;

    @XmlElement
    public PriceXml price;

    @XmlElement(name="tax-rate")
    public Float taxRate;

    @XmlElement
    public String category;

    @XmlElement(name="discount-group")
    public String discountGroup;

    @XmlElement
    public String vin;

    @XmlElement
    public String comment;
}
