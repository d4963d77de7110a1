/*
 * Maps a postal and contact address as a flat set of optional string child elements. The order
 * append request uses it for both the billing address and the delivery address.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlElement;

public class AddressXml {

	/**
	 * No field is required and none is validated, so a missing element just leaves its field null.
	 */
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
