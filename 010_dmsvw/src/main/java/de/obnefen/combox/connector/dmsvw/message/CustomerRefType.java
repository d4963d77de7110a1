/*
 * JAXB binding for a customer reference element. The element text is the reference itself, while
 * country code, brand id and dealer are read from attributes. Fields are bound directly, with no
 * getters.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerRefType", propOrder = { "countrycode", "brandid", "dealer" })
public class CustomerRefType {

    @XmlAttribute(name = "COUNTRY_CODE")
    public String countrycode;
    @XmlAttribute(name = "BRAND_ID")
    public String brandid;
    @XmlAttribute(name = "DEALER")
    public String dealer;

    /**
     * The customer reference.
     */
    @XmlValue
    public String value;

}
