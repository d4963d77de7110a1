/*
 * JAXB binding for a code element: the text content lands in value and the optional SRC attribute
 * in src, with fields bound directly through FIELD access.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CodeType", propOrder = { "src" })
public class CodeType {
    @XmlAttribute(name = "SRC", required = false)
    public String src;

    @XmlValue
    public String value;

}
