/*
 * Maps the reply to order-list as a flat list of order summaries, each an OrderXml read from a
 * repeated order element directly under order-list-response. A summary carries the same header
 * fields as the order-get reply but has no items or comment.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-list-response")
public class OrderListResponseXml extends DMSMessageXml {

    /**
     * Starts as an empty list, so a reply without order elements gives an empty list rather than
     * null.
     */
    @XmlElementRef
    public List<OrderXml> orders = new ArrayList<>();

    @XmlRootElement(name = "order")
    public static class OrderXml {

        @XmlElement(name = "order-id", required = true)
        public String orderId;
        @XmlElement(name = "creation-date", required = true)
        public String creationDate;
        /**
         * A boxed Boolean, so it is null when the element is missing.
         */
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
        @XmlElement
        public String vin;
        @XmlElement(name = "license-plate")
        public String licensePlate;
        @XmlElement(name = "order-type")
        public String orderType;

    }

}
