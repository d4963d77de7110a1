package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Binding is by field, so JAXB reads and writes these fields directly. The getters and setters are
 * not used for XML and carry no conversion or checks.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "retrieve-labour-data", propOrder = {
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
public class RetrieveLabourData {

    // required only marks the element as mandatory in the schema. Without schema validation, a
    // null value is simply left out on marshal rather than rejected.
    @XmlElement(name = "operation-id", required = true)
    protected String operationId;
    // Fields with no @XmlElement name use the Java field name as the element name, so renaming
    // them changes the XML.
    protected Description description;
    @XmlElement(name = "operation-type")
    protected String operationType;
    protected String mechanic;
    @XmlElement(name = "damage-code")
    protected String damageCode;
    // The XML text is converted by Adapter2. The schema type is declared as integer while the Java
    // side holds a nullable Integer.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "integer")
    protected Integer units;
    // price and taxRate share Adapter3, so any change to that adapter alters both elements the
    // same way.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter3 .class)
    @XmlSchemaType(name = "float")
    protected Float price;
    @XmlElement(name = "retail-price")
    protected PriceWithSource retailPrice;
    // discount and additionalDiscount have the same type and are told apart only by element name.
    // Swapping the names silently swaps the values.
    protected Discount discount;
    @XmlElement(name = "additional-discount")
    protected Discount additionalDiscount;
    @XmlElement(name = "tax-rate", type = String.class)
    @XmlJavaTypeAdapter(Adapter3 .class)
    @XmlSchemaType(name = "float")
    protected Float taxRate;
    protected String category;
    @XmlElement(name = "discount-group")
    protected String discountGroup;
    protected String vin;
    @XmlElement(name = "customer-comment")
    protected String customerComment;
    // The element name is singular because each list entry becomes one repeated extension element.
    // An empty or null list writes none.
    @XmlElement(name = "extension")
    protected List<Extension> extensions;

    /**
     * Identifies the labour data.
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
     * Labour data textual description.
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
     * Labour operation type.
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
     * Mechanic name.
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
     * Damage type code.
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
     * Amount of labour units.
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
     * Labour unit price.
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
     * Optional labour unit retail price.
     * 
     * @return
     *     possible object is
     *     {@link PriceWithSource }
     *     
     */
    public PriceWithSource getRetailPrice() {
        return retailPrice;
    }

    /**
     * Sets the value of the retailPrice property.
     * 
     * @param value
     *     allowed object is
     *     {@link PriceWithSource }
     *     
     */
    public void setRetailPrice(PriceWithSource value) {
        this.retailPrice = value;
    }

    /**
     * Optional discount information that applies to this labour
     * data operation only.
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
     * Optional additional discount information that applies to this labour
     * data operation only.
     * 
     * @return
     *     possible object is
     *     {@link Discount }
     *     
     */
    public Discount getAdditionalDiscount() {
        return additionalDiscount;
    }

    /**
     * Sets the value of the additionalDiscount property.
     * 
     * @param value
     *     allowed object is
     *     {@link Discount }
     *     
     */
    public void setAdditionalDiscount(Discount value) {
        this.additionalDiscount = value;
    }

    /**
     * Optional tax rate.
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
     * Labour operation category.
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
     * Labour operation discount group.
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
     * Labour operation VIN.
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
     * Optional customer comment for labour.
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
     * To provide arbitrary data as part of the message. A message may contain more than one extension.
     * The live list is created on first access.
     * 
     * @return
     *     the list of {@link Extension } objects
     *     
     */
    public List<Extension> getExtensions() {
        // Until first access the field may be null. This getter never returns null, and there is
        // no setter, so callers add or remove entries on the returned list itself.
        if (extensions == null) {
            extensions = new ArrayList<Extension>();
        }
        return extensions;
    }

}
