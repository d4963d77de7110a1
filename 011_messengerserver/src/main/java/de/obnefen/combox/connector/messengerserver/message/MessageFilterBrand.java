/*
 * Binds one brand element: its code attribute and its text content map to two public fields.
 */
package de.obnefen.combox.connector.messengerserver.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "brand")
public class MessageFilterBrand {
    
    @XmlAttribute
    public String code;
    
    @XmlValue   
    public String name;
    
    /**
     * JAXB uses this no-arg constructor to create instances when unmarshalling.
     */
    public MessageFilterBrand() {        
    }
    
    /**
     * Builds a brand in code; both values are stored as given, including null.
     */
    public MessageFilterBrand( String code, String name ) {
        this.code = code;
        this.name = name;        
    }
}
