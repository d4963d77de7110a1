/*
 * Groups small value types for the 2.0 message package. The abstract outer class has no members
 * and only serves as their enclosing scope.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlValue;

public abstract class BaseDataXml {

    public static class AddressLineXml {

        @XmlElement(name = "address-line")
        public List<String> addressLine = new ArrayList<>();
    }

    public static class DescriptionXml {

        @XmlAttribute
        public String lang;
        @XmlValue
        public String value;

    }

    public static class MessageXml {

        @XmlAttribute(required = true)
        public String level;
        @XmlValue
        public String message;

    }

    public static class PriceXml {

        @XmlAttribute(required = true)
        public String currency;
        /**
         * The element text is parsed as a float. For example, a price element with currency EUR
         * and text 12.50 gives currency "EUR" and value 12.5.
         */
        @XmlValue
        public Float value;

    }

}
