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
 * 库存信息 请求报文
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dealerId",
    "country",
    "customerNumber",
    "orderType",
    "brand",
    "extensions",
    "items"
})
@XmlRootElement(name = "stock-information")
public class StockInformationLc31RequestXml
    extends DmsMessageLc31Xml
{

    // Fields are bound directly and written in propOrder order. The request reuses the same
    // element names as order-submit for dealer, country, customer and brand.
    @XmlElement(name = "dealer-id", required = true)
    protected String dealerId;
    @XmlElement(required = true)
    protected String country;
    @XmlElement(name = "customer-number")
    protected String customerNumber;
    @XmlElement(name = "order-type")
    protected OrderType orderType;
    // Brand is converted to and from element text by BrandAdapter. required only marks it
    // mandatory in the schema, so null is omitted, not rejected.
    @XmlElement(required = true)
    @XmlSchemaType(name = "string")
    @XmlJavaTypeAdapter(BrandAdapter.class)
    protected Brand brand;
    // Each entry becomes a sibling "extension" element with no wrapper. Empty and null lists both
    // write nothing.
    @XmlElement(name = "extension")
    protected List<Extension> extensions;
    // Item here resolves to the nested StockInformationLc31RequestXml.Item below, not to the
    // package-level Item used by order-submit. Its elements carry only id, article and quantity.
    @XmlElement(name = "item")
    protected List<Item> items;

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
        // Created on first access so callers can add directly. The field is non-null from then on,
        // which marshals the same as null while empty.
        if (extensions == null) {
            extensions = new ArrayList<Extension>();
        }
        return this.extensions;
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
        // Created on first access, as with getExtensions. Entries must be the nested Item type.
        if (items == null) {
            items = new ArrayList<Item>();
        }
        return this.items;
    }


    /**
     * <p>
     * Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="&lt;http://www.w3.org/2001/XMLSchema>anyType">
     *       &lt;sequence>
     *         &lt;element name="item-id" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="article-id" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;element name="stock-requested" type="{http://www.w3.org/2001/XMLSchema}int"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "itemId",
        "articleId",
        "stockRequested"
    })
    public static class Item {

        // Nested so its name shadows the package-level Item inside this class. Moving it out would
        // clash with that class.
        @XmlElement(name = "item-id", required = true)
        protected String itemId;
        @XmlElement(name = "article-id", required = true)
        protected String articleId;
        // The XML value is handled as String and converted to Integer by Adapter1. defaultValue
        // feeds the schema default only: a new Item keeps stockRequested null until it is set.
        @XmlElement(name = "stock-requested", required = true, type = String.class, defaultValue = "1")
        @XmlJavaTypeAdapter(Adapter1 .class)
        protected Integer stockRequested;

        /**
         * Gets the value of the itemId property.
         * 
         */
        public String getItemId() {
            return itemId;
        }

        /**
         * Sets the value of the itemId property.
         * 
         */
        public void setItemId(String value) {
            this.itemId = value;
        }

        /**
         * Gets the value of the articleId property.
         * 
         */
        public String getArticleId() {
            return articleId;
        }

        /**
         * Sets the value of the articleId property.
         * 
         */
        public void setArticleId(String value) {
            this.articleId = value;
        }

        /**
         * Gets the value of the stockRequested property.
         * 
         * @return
         *     possible object is
         *     {@link Integer }
         *     
         */
        public Integer getStockRequested() {
            return stockRequested;
        }

        /**
         * Sets the value of the stockRequested property.
         * 
         * @param value
         *     allowed object is
         *     {@link Integer }
         *     
         */
        public void setStockRequested(Integer value) {
            this.stockRequested = value;
        }

    }

}
