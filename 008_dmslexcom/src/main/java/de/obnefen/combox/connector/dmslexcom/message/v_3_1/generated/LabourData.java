package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder fixes the output order of the child elements. Reordering this list, or renaming a
 * field without updating it, changes the XML produced.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "labour-data", propOrder = {
        "operationId",
        "description",
        "operationType",
        "mechanic",
        "damageCode",
        "units",
        "price",
        "retailPrice",
        "discount",
        "additionalDiscount",
        "taxRate",
        "category",
        "discountGroup",
        "vin",
        "customerComment",
        "extensions"
})
public class LabourData {
    // This is the only element marked required in this type. Every other child may be absent,
    // which leaves its field null.
    @XmlElement(name = "operation-id", required = true)
    protected String operationId;
    // This field has no @XmlElement, so the element name defaults to the field name, description.
    protected Description description;
    @XmlElement(name = "operation-type")
    protected String operationType;
    // The element name defaults to the field name, mechanic.
    protected String mechanic;
    @XmlElement(name = "damage-code")
    protected String damageCode;
    // The XML text is converted by IntegerAdapter. type = String.class tells JAXB the adapter's
    // value type. The element name defaults to units.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(IntegerAdapter.class)
    @XmlSchemaType(name = "integer")
    protected Integer units;
    // The XML text is converted by FloatAdapter. The element name defaults to price. A missing
    // element leaves the field null rather than zero.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(FloatAdapter.class)
    @XmlSchemaType(name = "float")
    protected Float price;
    // This is a nested element type, not a number. Its contents are defined by RetailPrice.
    @XmlElement(name = "retail-price")
    protected RetailPrice retailPrice;
    protected Discount discount;
    // AdditionalDiscount carries its amount as an attribute of this element.
    @XmlElement(name = "additional-discount")
    protected AdditionalDiscount additionalDiscount;
    // The value is converted by FloatAdapter, like price. It is written as tax-rate.
    @XmlElement(name = "tax-rate", type = String.class)
    @XmlJavaTypeAdapter(FloatAdapter.class)
    @XmlSchemaType(name = "float")
    protected Float taxRate;
    // The element names for category and vin default to their field names.
    protected String category;
    @XmlElement(name = "discount-group")
    protected String discountGroup;
    protected String vin;
    @XmlElement(name = "customer-comment")
    protected String customerComment;
    // Each entry is written as a repeated element named extension. The field name is plural, but
    // the XML name is singular.
    @XmlElement(name = "extension")
    protected List<Extension> extensions;

    /**
     * Gets the value of the operationId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOperationId() {
        return operationId;
    }

    /**
     * Sets the value of the operationId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOperationId(String value) {
        this.operationId = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link Description }
     *     
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link Description }
     *     
     */
    public void setDescription(Description value) {
        this.description = value;
    }

    /**
     * Gets the value of the operationType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOperationType() {
        return operationType;
    }

    /**
     * Sets the value of the operationType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOperationType(String value) {
        this.operationType = value;
    }

    /**
     * Gets the value of the mechanic property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMechanic() {
        return mechanic;
    }

    /**
     * Sets the value of the mechanic property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMechanic(String value) {
        this.mechanic = value;
    }

    /**
     * Gets the value of the damageCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDamageCode() {
        return damageCode;
    }

    /**
     * Sets the value of the damageCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDamageCode(String value) {
        this.damageCode = value;
    }

    /**
     * Gets the value of the units property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getUnits() {
        return units;
    }

    /**
     * Sets the value of the units property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setUnits(Integer value) {
        this.units = value;
    }

    /**
     * Gets the value of the price property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getPrice() {
        return price;
    }

    /**
     * Sets the value of the price property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setPrice(Float value) {
        this.price = value;
    }

    /**
     * Gets the value of the retailPrice property.
     * 
     * @return
     *     possible object is
     *     {@link RetailPrice }
     *     
     */
    public RetailPrice getRetailPrice() {
        return retailPrice;
    }

    /**
     * Sets the value of the retailPrice property.
     * 
     * @param value
     *     allowed object is
     *     {@link RetailPrice }
     *     
     */
    public void setRetailPrice(RetailPrice value) {
        this.retailPrice = value;
    }

    /**
     * Gets the value of the discount property.
     * 
     * @return
     *     possible object is
     *     {@link Discount }
     *     
     */
    public Discount getDiscount() {
        return discount;
    }

    /**
     * Sets the value of the discount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Discount }
     *     
     */
    public void setDiscount(Discount value) {
        this.discount = value;
    }

    /**
     * Gets the value of the additionalDiscount property.
     * 
     * @return
     *     possible object is
     *     {@link AdditionalDiscount }
     *     
     */
    public AdditionalDiscount getAdditionalDiscount() {
        return additionalDiscount;
    }

    /**
     * Sets the value of the additionalDiscount property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdditionalDiscount }
     *     
     */
    public void setAdditionalDiscount(AdditionalDiscount value) {
        this.additionalDiscount = value;
    }

    /**
     * Gets the value of the taxRate property.
     * 
     * @return
     *     possible object is
     *     {@link Float }
     *     
     */
    public Float getTaxRate() {
        return taxRate;
    }

    /**
     * Sets the value of the taxRate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Float }
     *     
     */
    public void setTaxRate(Float value) {
        this.taxRate = value;
    }

    /**
     * Gets the value of the category property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCategory() {
        return category;
    }

    /**
     * Sets the value of the category property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCategory(String value) {
        this.category = value;
    }

    /**
     * Gets the value of the discountGroup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDiscountGroup() {
        return discountGroup;
    }

    /**
     * Sets the value of the discountGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDiscountGroup(String value) {
        this.discountGroup = value;
    }

    /**
     * Gets the value of the vin property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVin() {
        return vin;
    }

    /**
     * Sets the value of the vin property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVin(String value) {
        this.vin = value;
    }

    /**
     * Gets the value of the customerComment property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerComment() {
        return customerComment;
    }

    /**
     * Sets the value of the customerComment property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerComment(String value) {
        this.customerComment = value;
    }

    /**
     * Gets the value of the extensions property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the extensions property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExtensions().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Extension }
     * 
     * 
     */
    public List<Extension> getExtensions() {
        // The list is created lazily so callers can add to it directly. An empty list writes no
        // extension elements.
        if (extensions == null) {
            extensions = new ArrayList<Extension>();
        }
        return this.extensions;
    }
}
