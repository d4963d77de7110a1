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
 * 订单 请求报文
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
@XmlRootElement(name = "order-submit")
public class OrderSubmitLc31RequestXml
    extends DmsMessageLc31Xml
{

    // Fields are bound directly and written in the propOrder order of the class. Adding or
    // renaming a field needs a matching propOrder entry, or creating the JAXB context fails. Every
    // plain field that is null is left out of the output.
    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;
    @XmlElement(required = true)
    protected String country;
    @XmlElement(name = "customer-number")
    protected String customerNumber;
    @XmlElement(name = "customer-name")
    protected String customerName;
    @XmlElement(name = "customer-ref")
    protected String customerRef;
    @XmlElement(name = "voucher-id")
    protected String voucherId;
    // Brand is converted to and from element text by BrandAdapter. The schema type is declared as
    // string so the schema matches that text form.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    @XmlJavaTypeAdapter(BrandAdapter.class)
    protected Brand brand;
    // Unannotated fields such as vin, mileage, currency, editor and executer use the field name as
    // the element name.
    protected String vin;
    @XmlElement(name = "license-plate")
    protected String licensePlate;
    protected Mileage mileage;
    // The wrapper type keeps three states: null leaves the element out, which is not the same as
    // writing false. JAXB reads the field, so the "is" getter name does not affect the mapping.
    @XmlElement(name = "use-retail-price")
    protected Boolean useRetailPrice;
    @XmlElement(name = "order-source-system")
    protected String orderSourceSystem;
    // orderType carries text content plus an optional customer-contract attribute, not a plain
    // string.
    @XmlElement(name = "order-type")
    protected OrderType orderType;
    @XmlElement(name = "shipping-type")
    protected String shippingType;
    // Kept as a String: no date parsing or formatting happens here, and the text is passed through
    // as given.
    @XmlElement(name = "desired-shipping-on")
    protected String desiredShippingOn;
    protected String currency;
    protected String editor;
    protected String executer;
    @XmlElement(name = "customer-comment")
    protected String customerComment;
    // Each list entry becomes a sibling "extension" element with no wrapper element. A null list
    // and an empty list both produce no elements.
    @XmlElement(name = "extension")
    protected List<Extension> extensions;
    protected Payments payments;
    @XmlElement(name = "billing-address")
    protected Address billingAddress;
    @XmlElement(name = "delivery-address")
    protected Address deliveryAddress;
    // Each entry becomes a sibling "item" element, in list order, with no wrapper element.
    @XmlElement(name = "item")
    protected List<Item> items;
    // The three totals share the Totals type and differ only by element name, so propOrder alone
    // decides their output order: article, labour, all.
    @XmlElement(name = "total-article")
    protected Totals totalArticle;
    @XmlElement(name = "total-labour")
    protected Totals totalLabour;
    @XmlElement(name = "total-all")
    protected Totals totalAll;

    /**
     * Gets the value of the dealerId property.
     * 
     */
    public String getDealerId() {
        return dealerId;
    }

    /**
     * Sets the value of the dealerId property.
     * 
     */
    public void setDealerId(String value) {
        this.dealerId = value;
    }

    /**
     * Gets the value of the country property.
     * 
     */
    public String getCountry() {
        return country;
    }

    /**
     * Sets the value of the country property.
     * 
     */
    public void setCountry(String value) {
        this.country = value;
    }

    /**
     * Gets the value of the customerNumber property.
     * 
     */
    public String getCustomerNumber() {
        return customerNumber;
    }

    /**
     * Sets the value of the customerNumber property.
     * 
     */
    public void setCustomerNumber(String value) {
        this.customerNumber = value;
    }

    /**
     * Gets the value of the customerName property.
     * 
     */
    public String getCustomerName() {
        return customerName;
    }

    /**
     * Sets the value of the customerName property.
     * 
     */
    public void setCustomerName(String value) {
        this.customerName = value;
    }

    /**
     * Gets the value of the customerRef property.
     * 
     */
    public String getCustomerRef() {
        return customerRef;
    }

    /**
     * Sets the value of the customerRef property.
     * 
     */
    public void setCustomerRef(String value) {
        this.customerRef = value;
    }

    /**
     * Gets the value of the voucherId property.
     * 
     */
    public String getVoucherId() {
        return voucherId;
    }

    /**
     * Sets the value of the voucherId property.
     * 
     */
    public void setVoucherId(String value) {
        this.voucherId = value;
    }

    /**
     * Gets the value of the brand property.
     * 
     */
    public Brand getBrand() {
        return brand;
    }

    /**
     * Sets the value of the brand property.
     * 
     */
    public void setBrand(Brand value) {
        this.brand = value;
    }

    /**
     * Gets the value of the vin property.
     * 
     */
    public String getVin() {
        return vin;
    }

    /**
     * Sets the value of the vin property.
     * 
     */
    public void setVin(String value) {
        this.vin = value;
    }

    /**
     * Gets the value of the licensePlate property.
     * 
     */
    public String getLicensePlate() {
        return licensePlate;
    }

    /**
     * Sets the value of the licensePlate property.
     * 
     */
    public void setLicensePlate(String value) {
        this.licensePlate = value;
    }

    /**
     * Gets the value of the mileage property.
     * 
     */
    public Mileage getMileage() {
        return mileage;
    }

    /**
     * Sets the value of the mileage property.
     * 
     */
    public void setMileage(Mileage value) {
        this.mileage = value;
    }

    /**
     * Gets the value of the useRetailPrice property.
     * 
     */
    public Boolean isUseRetailPrice() {
        return useRetailPrice;
    }

    /**
     * Sets the value of the useRetailPrice property.
     * 
     */
    public void setUseRetailPrice(Boolean value) {
        this.useRetailPrice = value;
    }

    /**
     * Gets the value of the orderSourceSystem property.
     * 
     */
    public String getOrderSourceSystem() {
        return orderSourceSystem;
    }

    /**
     * Sets the value of the orderSourceSystem property.
     * 
     */
    public void setOrderSourceSystem(String value) {
        this.orderSourceSystem = value;
    }

    /**
     * Gets the value of the orderType property.
     * 
     */
    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * Sets the value of the orderType property.
     * 
     */
    public void setOrderType(OrderType value) {
        this.orderType = value;
    }

    /**
     * Gets the value of the shippingType property.
     * 
     */
    public String getShippingType() {
        return shippingType;
    }

    /**
     * Sets the value of the shippingType property.
     * 
     */
    public void setShippingType(String value) {
        this.shippingType = value;
    }

    /**
     * Gets the value of the desiredShippingOn property.
     * 
     */
    public String getDesiredShippingOn() {
        return desiredShippingOn;
    }

    /**
     * Sets the value of the desiredShippingOn property.
     * 
     */
    public void setDesiredShippingOn(String value) {
        this.desiredShippingOn = value;
    }

    /**
     * Gets the value of the currency property.
     * 
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Sets the value of the currency property.
     * 
     */
    public void setCurrency(String value) {
        this.currency = value;
    }

    /**
     * Gets the value of the editor property.
     * 
     */
    public String getEditor() {
        return editor;
    }

    /**
     * Sets the value of the editor property.
     * 
     */
    public void setEditor(String value) {
        this.editor = value;
    }

    /**
     * Gets the value of the executer property.
     * 
     */
    public String getExecuter() {
        return executer;
    }

    /**
     * Sets the value of the executer property.
     * 
     */
    public void setExecuter(String value) {
        this.executer = value;
    }

    /**
     * Gets the value of the customerComment property.
     * 
     */
    public String getCustomerComment() {
        return customerComment;
    }

    /**
     * Sets the value of the customerComment property.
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
        // Created on first access so callers can add without a null check. After this call the
        // field is never null, but an empty list marshals the same as null.
        if (extensions == null) {
            extensions = new ArrayList<Extension>();
        }
        return this.extensions;
    }

    /**
     * Gets the value of the payments property.
     * 
     */
    public Payments getPayments() {
        return payments;
    }

    /**
     * Sets the value of the payments property.
     * 
     */
    public void setPayments(Payments value) {
        this.payments = value;
    }

    /**
     * Gets the value of the billingAddress property.
     * 
     */
    public Address getBillingAddress() {
        return billingAddress;
    }

    /**
     * Sets the value of the billingAddress property.
     * 
     */
    public void setBillingAddress(Address value) {
        this.billingAddress = value;
    }

    /**
     * Gets the value of the deliveryAddress property.
     * 
     */
    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    /**
     * Sets the value of the deliveryAddress property.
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
        // Created on first access, as with getExtensions. Replacing the list is only possible
        // through the field itself.
        if (items == null) {
            items = new ArrayList<Item>();
        }
        return this.items;
    }

    /**
     * Gets the value of the totalArticle property.
     * 
     */
    public Totals getTotalArticle() {
        return totalArticle;
    }

    /**
     * Sets the value of the totalArticle property.
     * 
     */
    public void setTotalArticle(Totals value) {
        this.totalArticle = value;
    }

    /**
     * Gets the value of the totalLabour property.
     * 
     */
    public Totals getTotalLabour() {
        return totalLabour;
    }

    /**
     * Sets the value of the totalLabour property.
     * 
     */
    public void setTotalLabour(Totals value) {
        this.totalLabour = value;
    }

    /**
     * Gets the value of the totalAll property.
     * 
     */
    public Totals getTotalAll() {
        return totalAll;
    }

    /**
     * Sets the value of the totalAll property.
     * 
     */
    public void setTotalAll(Totals value) {
        this.totalAll = value;
    }

}
