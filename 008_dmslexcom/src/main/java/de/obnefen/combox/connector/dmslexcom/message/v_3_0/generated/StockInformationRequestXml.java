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
 * stock-information request message.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "",
        propOrder = {
                "dealerId",
                "country",
                "customerNumber",
                "orderType",
                "brand",
                "item"
        })
@XmlRootElement(name = "stock-information")
public class StockInformationRequestXml
        extends DmsMessageXml {

    // required=true makes the element mandatory in the schema built from these classes. Without
    // schema validation, a missing element simply leaves the field null.
    @XmlElement(name = "dealer-id",
            required = true)
    protected String dealerId;
    // The connector overwrites this value with the configured three-letter code before sending.
    @XmlElement(required = true)
    protected String country;
    // customer-number and order-type are optional. When they are null, no element is written.
    @XmlElement(name = "customer-number")
    protected String customerNumber;
    @XmlElement(name = "order-type")
    protected OrderType orderType;
    // Brand goes over the wire as plain text through BrandAdapter, and XmlSchemaType declares it
    // as xs:string in the schema.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    @XmlJavaTypeAdapter(BrandAdapter.class)
    protected Brand brand;
    // There is no annotation, so each list entry maps to a repeated element named "item".
    // propOrder puts these elements last, after brand.
    protected List<StockInformationRequestXml$Item> item;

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
     * Gets the value of the item property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the item property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link StockInformationRequestXml$Item }
     * 
     * 
     */
    public List<StockInformationRequestXml$Item> getItem() {
        // The list is created lazily, so both a new object and a message unmarshalled without
        // items return an empty list instead of null. Items are added through this live list
        // because there is no setter.
        if (item == null) {
            item = new ArrayList<StockInformationRequestXml$Item>();
        }
        return this.item;
    }

}
