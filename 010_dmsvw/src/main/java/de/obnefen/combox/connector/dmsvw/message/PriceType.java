/*
 * JAXB binding for a price element. The amount is the element text and is kept as a string. The
 * optional CURRENCY and TYPE attributes go to currency and type.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PriceType", propOrder = {
        "currency",
        "value"
})
public class PriceType {

    @XmlValue
    public String value;
    @XmlAttribute(name = "CURRENCY", required = false)
    public String currency;

    @XmlAttribute(name = "TYPE")
    public String type;

}
