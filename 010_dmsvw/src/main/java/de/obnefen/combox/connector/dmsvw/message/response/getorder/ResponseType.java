/*
 * Receives the RESPONSE element of a GetOrder reply. It reads the DATA payload plus the attributes
 * echoed back. JAXB does not enforce required when it unmarshals without a schema, so data can
 * still be null.
 */
package de.obnefen.combox.connector.dmsvw.message.response.getorder;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseType", propOrder = {
    "data"
})
public class ResponseType {

    @XmlElement(name = "DATA", required = true)
    public DataType data;

    @XmlAttribute(name = "NAME")
    public String name;

    @XmlAttribute(name = "DTD")
    public String dtd;

    @XmlAttribute(name = "VERSION")
    public String version;

    @XmlAttribute(name = "ID")
    public String id;

}
