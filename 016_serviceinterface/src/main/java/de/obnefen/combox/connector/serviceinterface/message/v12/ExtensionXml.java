/*
 * Maps one key and value pair as element text with a required key attribute; the order append
 * request uses it for its extension entries.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class ExtensionXml {
    @XmlValue
    public String value;

    @XmlAttribute(name = "key", required = true)
    public String key;
}
