/*
 * Maps the order-create XML message, which asks for a new order for a dealer and customer. JAXB
 * reads and writes the public fields directly, one child element per field, under the root element
 * named on the class.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-create")
public class OrderCreateRequestXml extends DMSMessageXml {

    @XmlElement(name = "dealer-id", required = true)
    public String dealerId;
    @XmlElement(name = "customer-number", required = true)
    public String customerNumber;
    @XmlElement(name = "customer-contract")
    public String customerContract;
    @XmlElement(name = "customer-name", required = true)
    public String customerName;
    @XmlElement(required = true)
    public String brand;
    @XmlElement
    public String vin;
    @XmlElement(name = "license-plate")
    public String licensePlate;
    @XmlElement(name = "order-type")
    public String orderType;

}
