/*
 * JAXB binding for the named type address, a flat record of seventeen optional child elements
 * covering person, company, postal and contact data. Field access lets JAXB fill the fields
 * directly. Every field is optional: an absent element leaves its field null, and a null field is
 * not written. Being a named type, it can be referenced by other message types rather than only
 * used inline.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.connector.crypto.types.Gender;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the output order of all seventeen elements. Every mapped field must appear here,
 * and each entry must match a field name, or creating the JAXB context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "address", propOrder = {
    "gender",
    "title",
    "firstName",
    "lastName",
    "company",
    "department",
    "position",
    "address1",
    "address2",
    "poBox",
    "postalCode",
    "city",
    "province",
    "country",
    "email",
    "phone",
    "fax"
})
public class Address {

    // Bound to the Gender type, so the element text has to match that type's XML mapping. Like
    // every field here it has no required flag.
    @XmlElement(name = "gender")
    protected Gender gender;

    @XmlElement(name = "title")
    protected String title;

    // The XML names use hyphens, such as first-name, while the Java fields use camel case; the
    // @XmlElement name is what is read and written.
    @XmlElement(name = "first-name")
    protected String firstName;

    @XmlElement(name = "last-name")
    protected String lastName;

    @XmlElement(name = "company")
    protected String company;

    @XmlElement(name = "department")
    protected String department;

    @XmlElement(name = "position")
    protected String position;

    // address1 and address2 are two free-text lines with no structure or checks applied here.
    @XmlElement(name = "address1")
    protected String address1;

    @XmlElement(name = "address2")
    protected String address2;

    // The XML element is po-box.
    @XmlElement(name = "po-box")
    protected String poBox;

    // Kept as a String, so leading zeros and letters in postal codes survive unchanged.
    @XmlElement(name = "postal-code")
    protected String postalCode;

    @XmlElement(name = "city")
    protected String city;

    @XmlElement(name = "province")
    protected String province;

    // Free text; no country code list is enforced by this class.
    @XmlElement(name = "country")
    protected String country;

    // No format check is applied to email, phone or fax; whatever text arrives is kept.
    @XmlElement(name = "email")
    protected String email;

    @XmlElement(name = "phone")
    protected String phone;

    @XmlElement(name = "fax")
    protected String fax;

    // Getters return null for any element that was missing in the message.
    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender value) {
        this.gender = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String value) {
        this.company = value;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String value) {
        this.department = value;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String value) {
        this.position = value;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String value) {
        this.address1 = value;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String value) {
        this.address2 = value;
    }

    public String getPoBox() {
        return poBox;
    }

    public void setPoBox(String value) {
        this.poBox = value;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String value) {
        this.postalCode = value;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String value) {
        this.province = value;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String value) {
        this.phone = value;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String value) {
        this.fax = value;
    }
}
