/*
 * Binds one key/value element: the key attribute names the entry and the element text holds its
 * value. These appear as lists in ArticleData and OrderGetLc31ResponseXml, and a key may repeat
 * because nothing enforces uniqueness.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A free key/value pair.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extension")
public class Extension {

    @XmlValue
    protected String value;
    @XmlAttribute(name = "key", required = true)
    protected String key;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String value) {
        this.key = value;
    }
}
