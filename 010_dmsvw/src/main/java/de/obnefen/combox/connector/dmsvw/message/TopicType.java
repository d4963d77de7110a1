/*
 * JAXB binding for an error topic: the topic text goes to value and the optional REF attribute to
 * ref, with fields bound directly.
 */
package de.obnefen.combox.connector.dmsvw.message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TopicType", propOrder = { "ref" })
public class TopicType {
    @XmlAttribute(name = "REF", required = false)
    public String ref;

    @XmlValue
    public String value;

}
