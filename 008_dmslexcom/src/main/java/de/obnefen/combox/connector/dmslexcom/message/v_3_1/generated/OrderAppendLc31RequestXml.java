package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.BrandAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder fixes the child order on output, from dealer-id through total-all. The version
 * attribute is inherited from DmsMessageLc31Xml and is written as an attribute, so it sits outside
 * this order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "dealerId",
        "country",
        "orderId",
        "voucherId",
        "brand",
        "customerNumber",
        "customerRef",
        "mileage",
        "useRetailPrice",
        "orderSourceSystem",
        "orderType",
        "shippingType",
        "desiredShippingOn",
        "currency",
        "editor",
        "executer",
        "customerComment",
        "extensions",
        "payments",
        "billingAddress",
        "deliveryAddress",
        "items",
        "totalArticle",
        "totalLabour",
        "totalAll"
})
@XmlRootElement(name = "order-append")
public class OrderAppendLc31RequestXml
    extends DmsMessageLc31Xml
{
    // Only dealer-id, country, order-id and brand are marked required. Their setters still accept
    // null, and nothing in this class checks them.
    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;
    @XmlElement(required = true)
    protected String country;
    @XmlElement(name = "order-id", required = true)
    protected String orderId;
    @XmlElement(name = "voucher-id")
    protected String voucherId;
    // Brand is converted to and from its string form by BrandAdapter. It is declared as a plain
    // string in the schema.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    @XmlJavaTypeAdapter(value = BrandAdapter.class)
    protected Brand brand;
    @XmlElement(name = "customer-number")
    protected String customerNumber;
    @XmlElement(name = "customer-ref")
    protected String customerRef;
    // The element name defaults to the field name, mileage.
    protected Mileage mileage;
    // Boolean is used instead of boolean so that an absent element stays null rather than false.
    // This gives three states to handle.
    @XmlElement(name = "use-retail-price")
    protected Boolean useRetailPrice;
    @XmlElement(name = "order-source-system")
    protected String orderSourceSystem;
    @XmlElement(name = "order-type")
    protected OrderType orderType;
    @XmlElement(name = "shipping-type")
    protected String shippingType;
    // This value is kept as raw text. No date parsing or format check happens in this class.
    @XmlElement(name = "desired-shipping-on")
    protected String desiredShippingOn;
    // The element names for currency, editor and executer default to their field names.
    protected String currency;
    protected String editor;
    protected String executer;
    @XmlElement(name = "customer-comment")
    protected String customerComment;
    // Each entry is written as a repeated element named extension. The field name is plural, but
    // the XML name is singular.
    @XmlElement(name = "extension")
    protected List<Extension> extensions;
    protected Payments payments;
    // Billing and delivery use the same Address type. They are told apart only by the element
    // name.
    @XmlElement(name = "billing-address")
    protected Address billingAddress;
    @XmlElement(name = "delivery-address")
    protected Address deliveryAddress;
    // Each entry is written as a repeated element named item.
    @XmlElement(name = "item")
    protected List<Item> items;
    // The three totals share the Totals type. Only their element names, total-article,
    // total-labour and total-all, tell them apart.
    @XmlElement(name = "total-article")
    protected Totals totalArticle;
    @XmlElement(name = "total-labour")
    protected Totals totalLabour;
    @XmlElement(name = "total-all")
    protected Totals totalAll;

    /**
     * Gets the value of the dealerId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDealerId() {
        return dealerId;
    }

    /**
     * Sets the value of the dealerId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDealerId(String value) {
        this.dealerId = value;
    }

    /**
     * Gets the value of the country property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCountry() {
        return country;
    }

    /**
     * Sets the value of the country property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCountry(String value) {
        this.country = value;
    }

    /**
     * Gets the value of the orderId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Sets the value of the orderId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrderId(String value) {
        this.orderId = value;
    }

    /**
     * Gets the value of the voucherId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVoucherId() {
        return voucherId;
    }

    /**
     * Sets the value of the voucherId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVoucherId(String value) {
        this.voucherId = value;
    }

    /**
     * Gets the value of the brand property.
     * 
     * @return
     *     possible object is
     *     {@link Brand }
     *     
     */
    public Brand getBrand() {
        return brand;
    }

    /**
     * Sets the value of the brand property.
     * 
     * @param value
     *     allowed object is
     *     {@link Brand }
     *     
     */
    public void setBrand(Brand value) {
        this.brand = value;
    }

    /**
     * Gets the value of the customerNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerNumber() {
        return customerNumber;
    }

    /**
     * Sets the value of the customerNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerNumber(String value) {
        this.customerNumber = value;
    }

    /**
     * Gets the value of the customerRef property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerRef() {
        return customerRef;
    }

    /**
     * Sets the value of the customerRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerRef(String value) {
        this.customerRef = value;
    }

    /**
     * Gets the value of the mileage property.
     * 
     * @return
     *     possible object is
     *     {@link Mileage }
     *     
     */
    public Mileage getMileage() {
        return mileage;
    }

    /**
     * Sets the value of the mileage property.
     * 
     * @param value
     *     allowed object is
     *     {@link Mileage }
     *     
     */
    public void setMileage(Mileage value) {
        this.mileage = value;
    }

    /**
     * Gets the value of the useRetailPrice property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isUseRetailPrice() {
        return useRetailPrice;
    }

    /**
     * Sets the value of the useRetailPrice property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setUseRetailPrice(Boolean value) {
        this.useRetailPrice = value;
    }

    /**
     * Gets the value of the orderSourceSystem property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrderSourceSystem() {
        return orderSourceSystem;
    }

    /**
     * Sets the value of the orderSourceSystem property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrderSourceSystem(String value) {
        this.orderSourceSystem = value;
    }

    /**
     * Gets the value of the orderType property.
     * 
     * @return
     *     possible object is
     *     {@link OrderType }
     *     
     */
    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * Sets the value of the orderType property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrderType }
     *     
     */
    public void setOrderType(OrderType value) {
        this.orderType = value;
    }

    /**
     * Gets the value of the shippingType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getShippingType() {
        return shippingType;
    }

    /**
     * Sets the value of the shippingType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setShippingType(String value) {
        this.shippingType = value;
    }

    /**
     * Gets the value of the desiredShippingOn property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDesiredShippingOn() {
        return desiredShippingOn;
    }

    /**
     * Sets the value of the desiredShippingOn property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDesiredShippingOn(String value) {
        this.desiredShippingOn = value;
    }

    /**
     * Gets the value of the currency property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Sets the value of the currency property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCurrency(String value) {
        this.currency = value;
    }

    /**
     * Gets the value of the editor property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEditor() {
        return editor;
    }

    /**
     * Sets the value of the editor property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEditor(String value) {
        this.editor = value;
    }

    /**
     * Gets the value of the executer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExecuter() {
        return executer;
    }

    /**
     * Sets the value of the executer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExecuter(String value) {
        this.executer = value;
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

    /**
     * Gets the value of the payments property.
     * 
     * @return
     *     possible object is
     *     {@link Payments }
     *     
     */
    public Payments getPayments() {
        return payments;
    }

    /**
     * Sets the value of the payments property.
     * 
     * @param value
     *     allowed object is
     *     {@link Payments }
     *     
     */
    public void setPayments(Payments value) {
        this.payments = value;
    }

    /**
     * Gets the value of the billingAddress property.
     * 
     * @return
     *     possible object is
     *     {@link Address }
     *     
     */
    public Address getBillingAddress() {
        return billingAddress;
    }

    /**
     * Sets the value of the billingAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link Address }
     *     
     */
    public void setBillingAddress(Address value) {
        this.billingAddress = value;
    }

    /**
     * Gets the value of the deliveryAddress property.
     * 
     * @return
     *     possible object is
     *     {@link Address }
     *     
     */
    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    /**
     * Sets the value of the deliveryAddress property.
     * 
     * @param value
     *     allowed object is
     *     {@link Address }
     *     
     */
    public void setDeliveryAddress(Address value) {
        this.deliveryAddress = value;
    }

    /**
     * Gets the value of the items property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the items property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItems().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Item }
     * 
     * 
     */
    public List<Item> getItems() {
        // The list is created lazily. Item elements are always written after delivery-address and
        // before total-article, regardless of when they were added.
        if (items == null) {
            items = new ArrayList<Item>();
        }
        return this.items;
    }

    /**
     * Gets the value of the totalArticle property.
     * 
     * @return
     *     possible object is
     *     {@link Totals }
     *     
     */
    public Totals getTotalArticle() {
        return totalArticle;
    }

    /**
     * Sets the value of the totalArticle property.
     * 
     * @param value
     *     allowed object is
     *     {@link Totals }
     *     
     */
    public void setTotalArticle(Totals value) {
        this.totalArticle = value;
    }

    /**
     * Gets the value of the totalLabour property.
     * 
     * @return
     *     possible object is
     *     {@link Totals }
     *     
     */
    public Totals getTotalLabour() {
        return totalLabour;
    }

    /**
     * Sets the value of the totalLabour property.
     * 
     * @param value
     *     allowed object is
     *     {@link Totals }
     *     
     */
    public void setTotalLabour(Totals value) {
        this.totalLabour = value;
    }

    /**
     * Gets the value of the totalAll property.
     * 
     * @return
     *     possible object is
     *     {@link Totals }
     *     
     */
    public Totals getTotalAll() {
        return totalAll;
    }

    /**
     * Sets the value of the totalAll property.
     * 
     * @param value
     *     allowed object is
     *     {@link Totals }
     *     
     */
    public void setTotalAll(Totals value) {
        this.totalAll = value;
    }

}
