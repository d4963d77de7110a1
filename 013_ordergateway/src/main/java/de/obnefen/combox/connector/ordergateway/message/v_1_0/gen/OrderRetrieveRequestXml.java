/*
 * Binds the order-retrieve root element, which names one order by dealer-id, country and order-id,
 * written in that order as plain text children. All three are marked required, but the class holds
 * them as nullable strings and performs no checks, so a null field is simply left out of the
 * marshalled XML.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "order-retrieve", propOrder = {
    "dealerId",
    "country",
    "orderId"
})
@XmlRootElement(name = "order-retrieve")
public class OrderRetrieveRequestXml extends RequestXml {

    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;

    @XmlElement(name = "country", required = true)
    protected String country;

    @XmlElement(name = "order-id", required = true)
    protected String orderId;

    public String getDealerId() {
        return dealerId;
    }

    public void setDealerId(String value) {
        this.dealerId = value;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String value) {
        this.orderId = value;
    }
}
