/*
 * Holds small value types shared by message classes of both packages: a message text with a level
 * attribute, repeated address lines, a price with a currency, and a description with an optional
 * language.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlValue;

public abstract class BaseDataXml {

    public static class MessageXml {
    	
    	@XmlAttribute(required = true)
    	public String level;
    	
    	@XmlValue
        public String message;
        
    }
    
    public static class AddressLineXml {
    	
        /**
         * Each line becomes its own address-line element inside the enclosing address.
         */
        @XmlElement(name = "address-line")
    	public List<String> addressLine = new ArrayList<String>();
    	
    }
    
    public static class PriceXml {
    	
    	@XmlAttribute(required = true)
    	public String currency;
    	
    	@XmlValue
        public Float value;
        
    }
    
    public static class DescriptionXml {
    	
    	@XmlAttribute
    	public String lang;
    	
    	@XmlValue
        public String value;
        
    }
}
