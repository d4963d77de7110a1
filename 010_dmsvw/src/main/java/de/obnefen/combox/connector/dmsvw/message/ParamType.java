package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * One request parameter: the NAME attribute with the value as element text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParamType", propOrder = { "name" })
public class ParamType {

    @XmlAttribute(name = "NAME")
    public String name;

    @XmlValue
    public String value;

    // JAXB needs a no-arg constructor.
    public ParamType() {
    }

    public ParamType(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
