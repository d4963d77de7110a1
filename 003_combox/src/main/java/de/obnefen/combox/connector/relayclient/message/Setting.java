/*
 * Binds a "setting" element with a required name attribute. The optional changed and value
 * attributes stay null when absent.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "setting")
public class Setting {

    @XmlAttribute(required = true)
    public String  name;

    @XmlAttribute()
    public Boolean changed;

    @XmlAttribute()
    public String  value;

}
