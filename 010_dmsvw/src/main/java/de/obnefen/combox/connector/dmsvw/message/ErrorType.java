/*
 * JAXB binding for one error entry: a required CODE element, an optional TEXT element and any
 * number of TOPIC elements, in that order when written, plus IDREFS and LEVEL attributes.
 */
package de.obnefen.combox.connector.dmsvw.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorType", propOrder = {
        "code",
        "text",
        "topic"
})
public class ErrorType {

    @XmlElement(name = "CODE", required = true)
    public CodeType code;
    @XmlElement(name = "TEXT", required = false)
    public TextType text;
    // The initializer runs when the unmarshaller calls the no-arg constructor, so this list is
    // empty rather than null when no TOPIC appears.
    @XmlElement(name = "TOPIC", required = false)
    public List<TopicType> topic = new ArrayList<>();

    @XmlAttribute(name = "IDREFS")
    public String idrefs;
    @XmlAttribute(name = "LEVEL", required = false)
    public String level;

}
