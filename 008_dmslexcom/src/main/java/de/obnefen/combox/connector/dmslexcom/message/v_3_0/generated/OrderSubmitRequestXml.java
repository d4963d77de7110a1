package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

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
 * <p>Java-Klasse für anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dealerId",
    "country",
    "customerNumber",
    "customerName",
    "customerRef",
    "voucherId",
    "brand",
    "vin",
    "licensePlate",
    "useRetailPrice",
    "orderSourceSystem",
    "orderType",
    "shippingType",
    "currency",
    "editor",
    "customerComment",
    "billingAddress",
    "deliveryAddress",
    "items",
    "totalArticle",
    "totalLabour",
    "totalAll"
})
@XmlRootElement(name = "order-submit")
public class OrderSubmitRequestXml
    extends DmsMessageXml
{

    // The type name is empty, so this is an anonymous type tied to the order-submit root element,
    // and that root name maps an incoming document to this class. Unlike OrderAppendRequestXml, it
    // has no order-id element, and its customer fields come before voucher-id and brand in
    // propOrder. Every field name must appear there exactly, or JAXB context creation fails.
    // dealer-id, country and brand are marked required only for the schema; this class does not
    // reject null values.
    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;
    @XmlElement(required = true)
    protected String country;
    // customerNumber, customerName and customerRef are all optional. As far as this class is
    // concerned, a submit may carry none of them.
    @XmlElement(name = "customer-number")
    protected String customerNumber;
    @XmlElement(name = "customer-name")
    protected String customerName;
    @XmlElement(name = "customer-ref")
    protected String customerRef;
    @XmlElement(name = "voucher-id")
    protected String voucherId;
    // BrandAdapter converts between Brand and its string form, and XmlSchemaType declares the
    // element as a plain string in the schema. When the field is null, no brand element is
    // written.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    @XmlJavaTypeAdapter(BrandAdapter.class)
    protected Brand brand;    
    // vin, currency and editor have no XmlElement, so their element names are the field names.
    // Renaming any of these fields changes the XML.
    protected String vin;
    @XmlElement(name = "license-plate")
    protected String licensePlate;
    // This is a Boolean rather than a boolean, so three states exist: null when the element is
    // absent, and true or false when present. isUseRetailPrice can return null, and unboxing it in
    // a condition without a null check throws NullPointerException.
    @XmlElement(name = "use-retail-price")
    protected Boolean useRetailPrice;
    @XmlElement(name = "order-source-system")
    protected String orderSourceSystem;
    // OrderType carries text plus an optional customer-contract attribute, so the order type is an
    // element with structure, not a bare string.
    @XmlElement(name = "order-type")
    protected OrderType orderType;
    @XmlElement(name = "shipping-type")
    protected String shippingType;
    protected String currency;
    protected String editor;
    @XmlElement(name = "customer-comment")
    protected String customerComment;
    // Billing and delivery addresses share the Address type and differ only by element name.
    // Either may be absent and then stays null.
    @XmlElement(name = "billing-address")
    protected Address billingAddress;
    @XmlElement(name = "delivery-address")
    protected Address deliveryAddress;
    // Each Item is written as its own repeated item element, with no wrapper element around the
    // list. An empty or never-created list produces no item elements.
    @XmlElement(name = "item")
    protected List<Item> items;
    // The three totals share the Totals type and are told apart only by element name. Nothing here
    // checks that total-all agrees with the other two or with the items.
    @XmlElement(name = "total-article")
    protected Totals totalArticle;
    @XmlElement(name = "total-labour")
    protected Totals totalLabour;
    @XmlElement(name = "total-all")
    protected Totals totalAll;

    /**
     * Ruft den Wert der dealerId-Eigenschaft ab.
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
     * Legt den Wert der dealerId-Eigenschaft fest.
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
     * Ruft den Wert der country-Eigenschaft ab.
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
     * Legt den Wert der country-Eigenschaft fest.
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
     * Ruft den Wert der customerNumber-Eigenschaft ab.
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
     * Legt den Wert der customerNumber-Eigenschaft fest.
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
     * Ruft den Wert der customerName-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerName() {
        return customerName;
    }

    /**
     * Legt den Wert der customerName-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerName(String value) {
        this.customerName = value;
    }

    /**
     * Ruft den Wert der customerRef-Eigenschaft ab.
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
     * Legt den Wert der customerRef-Eigenschaft fest.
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
     * Ruft den Wert der voucherId-Eigenschaft ab.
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
     * Legt den Wert der voucherId-Eigenschaft fest.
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
     * Ruft den Wert der brand-Eigenschaft ab.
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
     * Legt den Wert der brand-Eigenschaft fest.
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
     * Ruft den Wert der licensePlate-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLicensePlate() {
        return licensePlate;
    }

    /**
     * Legt den Wert der licensePlate-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLicensePlate(String value) {
        this.licensePlate = value;
    }

    /**
     * Ruft den Wert der useRetailPrice-Eigenschaft ab.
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
     * Legt den Wert der useRetailPrice-Eigenschaft fest.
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
     * Ruft den Wert der orderSourceSystem-Eigenschaft ab.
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
     * Legt den Wert der orderSourceSystem-Eigenschaft fest.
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
     * Ruft den Wert der orderType-Eigenschaft ab.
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
     * Legt den Wert der orderType-Eigenschaft fest.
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
     * Ruft den Wert der shippingType-Eigenschaft ab.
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
     * Legt den Wert der shippingType-Eigenschaft fest.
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
     * Ruft den Wert der currency-Eigenschaft ab.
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
     * Legt den Wert der currency-Eigenschaft fest.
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
     * Ruft den Wert der editor-Eigenschaft ab.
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
     * Legt den Wert der editor-Eigenschaft fest.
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

    /**
     * Ruft den Wert der billingAddress-Eigenschaft ab.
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
     * Legt den Wert der billingAddress-Eigenschaft fest.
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
     * Ruft den Wert der deliveryAddress-Eigenschaft ab.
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
     * Legt den Wert der deliveryAddress-Eigenschaft fest.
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
        // The list is created on first access, so this getter never returns null. After
        // unmarshalling a document without item elements, the field may stay null until this runs.
        if (items == null) {
            items = new ArrayList<Item>();
        }
        // This returns the field itself, and the same instance on every call. There is no setter,
        // so replacing the items means clearing and refilling this list.
        return this.items;
    }

    /**
     * Ruft den Wert der totalArticle-Eigenschaft ab.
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
     * Legt den Wert der totalArticle-Eigenschaft fest.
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
     * Ruft den Wert der totalLabour-Eigenschaft ab.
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
     * Legt den Wert der totalLabour-Eigenschaft fest.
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
     * Ruft den Wert der totalAll-Eigenschaft ab.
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
     * Legt den Wert der totalAll-Eigenschaft fest.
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
