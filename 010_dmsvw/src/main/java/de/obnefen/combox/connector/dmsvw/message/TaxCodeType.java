/*
 * JAXB binding for a tax code element: the code is the element text and the RATE attribute lands
 * in rate, both kept as strings.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaxCodeType", propOrder = { "rate" })
public class TaxCodeType {

    @XmlAttribute(name = "RATE")
    public String rate;
    @XmlValue
    public String value;

}
