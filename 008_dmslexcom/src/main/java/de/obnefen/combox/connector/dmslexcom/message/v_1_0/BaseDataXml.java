/*
 * Small JAXB value types that the DMS message classes reuse. DescriptionXml, PriceXml and
 * MessageXml each pair text or a number with one attribute: a language, a currency or a level.
 * CustomerAddressXml maps each address field to its own child element.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlValue;

/** Base data types for the ObneFen DMS interface. */
public class BaseDataXml {

  // --- inner classes

  public static class DescriptionXml {
    @XmlAttribute public String lang;
    @XmlValue public String value;
  }


  public static class PriceXml {
    @XmlAttribute(required = true) public String currency;
    @XmlValue public Float value;
  }


  public static class MessageXml {
    @XmlAttribute(required = true) public String level;
    @XmlValue public String message;
  }


  public static class CustomerAddressXml {
    @XmlElement public String address1;
    @XmlElement public String address2;
    /**
     * This is the only address field with a hyphenated element name. The other fields use their
     * Java names as element names.
     */
    @XmlElement(name = "postal-code") public String postalCode;
    @XmlElement public String city;
    @XmlElement public String province;
    @XmlElement public String country;
  }
}
