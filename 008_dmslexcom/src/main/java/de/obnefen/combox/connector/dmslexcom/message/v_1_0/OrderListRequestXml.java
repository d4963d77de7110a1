/*
 * Maps the order-list request: orders are selected by dealer and brand, with the customer number
 * as an optional element.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-list")
public class OrderListRequestXml extends DMSMessageXml {

    @XmlElement(name = "dealer-id", required = true)
    public String dealerId;
    @XmlElement(name = "customer-number")
    public String customerNumber;
    @XmlElement(required = true)
    public String brand;

}
