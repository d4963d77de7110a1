/*
 * Postal and contact details for the billing or delivery address of an order-append request,
 * filled field by field from an Address bean. Every element is optional, so JAXB leaves any null
 * field out of the XML. Four fields use hyphenated element names, such as first-name.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class OrderAppendRequestXml$OrderAppendRequestAddressXml {

   @XmlElement
   public String gender;
   @XmlElement
   public String title;
   @XmlElement(name = "first-name")
   public String firstName;
   @XmlElement(name = "last-name")
   public String lastName;
   @XmlElement
   public String company;
   @XmlElement
   public String department;
   @XmlElement
   public String position;
   @XmlElement
   public String address1;
   @XmlElement
   public String address2;
   @XmlElement(name = "po-box")
   public String poBox;
   @XmlElement(name = "postal-code")
   public String postalCode;
   @XmlElement
   public String city;
   @XmlElement
   public String province;
   @XmlElement
   public String country;
   @XmlElement
   public String email;
   @XmlElement
   public String phone;
   @XmlElement
   public String fax;
}
