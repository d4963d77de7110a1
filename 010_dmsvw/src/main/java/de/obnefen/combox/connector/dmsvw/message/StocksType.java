/*
 * JAXB binding for one stock entry: the quantity is the element text and is kept as a string, with
 * TYPE and UNIT attributes qualifying it.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StocksType", propOrder = {
        "type",
        "unit"
})
public class StocksType {

    @XmlValue
    public String value;
    @XmlAttribute(name = "TYPE")
    public String type;
    @XmlAttribute(name = "UNIT")
    public String unit;

}
