/*
 * JAXB binding for a vehicle reference: the element text is the reference, and country code, brand
 * id, dealer, region and origin come from attributes. A second constructor builds a reference with
 * origin OEM for one brand.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VehicleRefType", propOrder = {
        "countrycode",
        "brandid",
        "dealer",
        "origin"
})
public class VehicleRefType {

    @XmlAttribute(name = "COUNTRY_CODE")
    public String countrycode;
    @XmlAttribute(name = "BRAND_ID")
    public String brandid;
    @XmlAttribute(name = "DEALER")
    public String dealer;
    @XmlAttribute(name = "REGION")
    public String region;
    @XmlAttribute(name = "ORIGIN")
    public String origin;

    @XmlValue
    public String value;

    // JAXB needs this no-arg constructor to create instances when unmarshalling.
    public VehicleRefType() {
    }

    /**
     * Creates an OEM vehicle reference for the given brand.
     * 
     * @param brandid the brand id.
     */
    public VehicleRefType(String brandid) {
        // Only origin and brandid are set. The dealer, country, region and text value stay null
        // until the caller fills them.
        this.origin = "OEM";
        this.brandid = brandid;
    }

}
