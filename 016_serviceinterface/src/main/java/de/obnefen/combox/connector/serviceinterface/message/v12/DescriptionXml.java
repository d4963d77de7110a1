/*
 * Maps a description as element text with an optional lang attribute. A class with @XmlValue may
 * not also have child elements.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class DescriptionXml {
    @XmlValue
    public String text;
    
    @XmlAttribute(name = "lang")
    public String lang;
}
