package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java-Klasse für labour-data complex type.
 * 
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
    "customerComment"
})
public class LabourData {

    // Fields are bound directly because of XmlAccessType.FIELD, so JAXB reads and writes them
    // without calling the setters, and logic added to a setter would not run on unmarshal. Every
    // field name must appear in the propOrder list above, which sets the element order on output.
    // A field left out of that list, or a listed name with no field, makes JAXB context creation
    // fail. operation-id is marked required, but that only shapes the schema; nothing in this
    // class rejects a null id.
    @XmlElement(name = "operation-id", required = true)
    protected String operationId;
    // With no XmlElement name, the element name comes from the field name, so renaming this field
    // renames the XML element. The same holds for mechanic, discount, category and vin.
    protected Description description;
    @XmlElement(name = "operation-type")
    protected String operationType;
    protected String mechanic;
    @XmlElement(name = "damage-code")
    protected String damageCode;
    // The value travels as text, and Adapter1 converts it to and from Integer. A null field means
    // the element is left out, not written as zero.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "integer")
    protected Integer units;
    // Adapter2 converts the text to and from Float. A float holds only about seven significant
    // digits, so a price such as 19.99 is kept as the nearest binary value rather than exactly.
    // Sums built from these fields can drift by small amounts.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "float")
    protected Float price;
    @XmlElement(name = "retail-price")
    protected RetailPrice retailPrice;
    protected Discount discount;
    // discount and additional-discount are separate optional elements. Either, both or neither may
    // be present, and each is null when absent.
    @XmlElement(name = "additional-discount")
    protected AdditionalDiscount additionalDiscount;
    // Uses the same text-to-Float conversion as price, through Adapter2, with the same precision
    // limit. A null field means no tax-rate element is written.
    @XmlElement(name = "tax-rate", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "float")
    protected Float taxRate;
    protected String category;
    @XmlElement(name = "discount-group")
    protected String discountGroup;
    protected String vin;
    @XmlElement(name = "customer-comment")
    protected String customerComment;

    /**
     * Ruft den Wert der operationId-Eigenschaft ab.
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
     * Legt den Wert der operationId-Eigenschaft fest.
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
     * Ruft den Wert der description-Eigenschaft ab.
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
     * Legt den Wert der description-Eigenschaft fest.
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
     * Ruft den Wert der operationType-Eigenschaft ab.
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
     * Legt den Wert der operationType-Eigenschaft fest.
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
     * Ruft den Wert der mechanic-Eigenschaft ab.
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
     * Legt den Wert der mechanic-Eigenschaft fest.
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
     * Ruft den Wert der damageCode-Eigenschaft ab.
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
     * Legt den Wert der damageCode-Eigenschaft fest.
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
     * Ruft den Wert der units-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getUnits() {
        // Returns null when the units element was absent, so unboxing the result to int without a
        // check throws NullPointerException.
        return units;
    }

    /**
     * Legt den Wert der units-Eigenschaft fest.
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
     * Ruft den Wert der price-Eigenschaft ab.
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
     * Legt den Wert der price-Eigenschaft fest.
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
     * Ruft den Wert der retailPrice-Eigenschaft ab.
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
     * Legt den Wert der retailPrice-Eigenschaft fest.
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
     * Ruft den Wert der discount-Eigenschaft ab.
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
     * Legt den Wert der discount-Eigenschaft fest.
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
     * Ruft den Wert der additionalDiscount-Eigenschaft ab.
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
     * Legt den Wert der additionalDiscount-Eigenschaft fest.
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
     * Ruft den Wert der taxRate-Eigenschaft ab.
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
     * Legt den Wert der taxRate-Eigenschaft fest.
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
     * Ruft den Wert der category-Eigenschaft ab.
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
     * Legt den Wert der category-Eigenschaft fest.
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
     * Ruft den Wert der discountGroup-Eigenschaft ab.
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
     * Legt den Wert der discountGroup-Eigenschaft fest.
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
     * Ruft den Wert der vin-Eigenschaft ab.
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
     * Legt den Wert der vin-Eigenschaft fest.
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
     * Ruft den Wert der customerComment-Eigenschaft ab.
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
     * Legt den Wert der customerComment-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerComment(String value) {
        this.customerComment = value;
    }

}
