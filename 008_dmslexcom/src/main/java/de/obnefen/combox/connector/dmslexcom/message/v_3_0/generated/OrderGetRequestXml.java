/*
 * Maps the root element order-get, a request that names one order by dealer-id, country and
 * order-id, written in that order as propOrder fixes. required only affects the schema JAXB
 * derives from the class. The setters accept null, and JAXB then omits that element, so a caller
 * must set all three before marshalling.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dealerId",
    "country",
    "orderId"
})
@XmlRootElement(name = "order-get")
public class OrderGetRequestXml extends DmsMessageXml {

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
