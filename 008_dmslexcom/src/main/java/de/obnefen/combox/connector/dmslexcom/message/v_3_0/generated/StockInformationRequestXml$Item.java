package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java-Klasse für anonymous complex type.
 * 
 * <p>Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="item-id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="article-id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="stock-requested" type="{http://www.w3.org/2001/XMLSchema}string" default="1"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "",
        propOrder = {
                "itemId",
                "articleId",
                "stockRequested"
        })
public class StockInformationRequestXml$Item {

    // item-id and article-id are mandatory in the schema. They are plain strings and are not
    // checked for format.
    @XmlElement(name = "item-id",
                required = true)
    protected String itemId;
    @XmlElement(name = "article-id",
                required = true)
    protected String articleId;
    // On the wire the count is text (type = String.class), and Adapter1 converts it to Integer.
    // Under schema default rules, "1" applies only to an element that is present but empty. An
    // absent element leaves the field null.
    @XmlElement(name = "stock-requested",
                required = true,
                type = String.class,
                defaultValue = "1")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected Integer stockRequested;

    /**
     * Ruft den Wert der itemId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * Legt den Wert der itemId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setItemId(String value) {
        this.itemId = value;
    }

    /**
     * Ruft den Wert der articleId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArticleId() {
        return articleId;
    }

    /**
     * Legt den Wert der articleId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArticleId(String value) {
        this.articleId = value;
    }

    /**
     * Ruft den Wert der stockRequested-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getStockRequested() {
        // This can be null when stock-requested was missing from the parsed XML.
        return stockRequested;
    }

    /**
     * Legt den Wert der stockRequested-Eigenschaft fest.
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
