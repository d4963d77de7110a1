/*
 * Maps the reply to order-get: one order's header data, its customer and vehicle details, and its
 * line items. Header fields bind to child elements of order-get-response. Each line item is a
 * nested OrderGetItemXml read from a repeated item element.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-get-response")
public class OrderGetResponseXml extends DMSMessageXml {

    @XmlElement(name = "order-id", required = true)
    public String orderId;
    /**
     * Kept as a String, so the date text passes through without parsing or format checks.
     */
    @XmlElement(name = "creation-date", required = true)
    public String creationDate;
    @XmlElement(required = true)
    public Boolean editable;
    @XmlElement
    public String status;
    @XmlElement(required = true)
    public String brand;
    @XmlElement(name = "customer-number", required = true)
    public String customerNumber;
    @XmlElement(name = "customer-contract")
    public String customerContract;
    @XmlElement(name = "customer-ref", required = true)
    public String customerReference;
    @XmlElement(name = "customer-name", required = true)
    public String customerName;
    @XmlElement(name = "customer-address")
    public BaseDataXml.CustomerAddressXml customerAddress;
    @XmlElement(name = "vin")
    public String vin;
    @XmlElement(name = "license-plate")
    public String licensePlate;
    @XmlElement(name = "order-type")
    public String orderType;
    @XmlElement
    public String comment;
    /**
     * Bound through the item class's own root element name, so items appear as repeated item
     * elements directly under the response, with no wrapper. The initial empty list means an order
     * without items yields an empty list, not null.
     */
    @XmlElementRef
    public List<OrderGetItemXml> items = new ArrayList<>();

    @XmlRootElement(name = "item")
    public static class OrderGetItemXml {

        @XmlElement(name = "item-id", required = true)
        public String itemId;
        @XmlElement(name = "article-id", required = true)
        public String articleId;
        @XmlElement
        public BaseDataXml.DescriptionXml description;
        /**
         * A boxed Integer. The required flag only marks the element as mandatory in a generated
         * schema, so a missing units element leaves this null.
         */
        @XmlElement(required = true)
        public Integer units;
        @XmlElement
        public BaseDataXml.PriceXml price;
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

}
