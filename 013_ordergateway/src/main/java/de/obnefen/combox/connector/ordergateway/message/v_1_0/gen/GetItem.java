package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import de.obnefen.combox.connector.crypto.types.ItemCategory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * One item of a get result. itemType is meant to pair with articleData or labourData. Both
 * payloads are optional and independent, and nothing here enforces the pairing or stops both being
 * set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "get-item", propOrder = {
    "itemId",
    "itemType",
    "articleData",
    "labourData"
})
public class GetItem {

    // item-id and item-type are required by the schema, but the setters accept null and nothing in
    // this class checks them.
    @XmlElement(name = "item-id", required = true)
    protected String itemId;
    // Bound by the enum's XML names. Renaming an ItemType constant changes the accepted text
    // unless the enum maps it explicitly.
    @XmlElement(name = "item-type", required = true)
    @XmlSchemaType(name = "string")
    protected ItemCategory itemType;
    @XmlElement(name = "article-data")
    protected GetArticleData articleData;
    @XmlElement(name = "labour-data")
    protected GetLabourData labourData;

    /**
     * Gets the value of the itemId property.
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
     * Sets the value of the itemId property.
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
     * Gets the value of the itemType property.
     * 
     * @return
     *     possible object is
     *     {@link ItemType }
     *     
     */
    public ItemCategory getItemType() {
        return itemType;
    }

    /**
     * Sets the value of the itemType property.
     * 
     * @param value
     *     allowed object is
     *     {@link ItemType }
     *     
     */
    public void setItemType(ItemCategory value) {
        this.itemType = value;
    }

    /**
     * Gets the value of the articleData property.
     * 
     * @return
     *     possible object is
     *     {@link GetArticleData }
     *     
     */
    public GetArticleData getArticleData() {
        return articleData;
    }

    /**
     * Sets the value of the articleData property.
     * 
     * @param value
     *     allowed object is
     *     {@link GetArticleData }
     *     
     */
    public void setArticleData(GetArticleData value) {
        this.articleData = value;
    }

    /**
     * Gets the value of the labourData property.
     * 
     * @return
     *     possible object is
     *     {@link GetLabourData }
     *     
     */
    public GetLabourData getLabourData() {
        return labourData;
    }

    /**
     * Sets the value of the labourData property.
     * 
     * @param value
     *     allowed object is
     *     {@link GetLabourData }
     *     
     */
    public void setLabourData(GetLabourData value) {
        this.labourData = value;
    }

}
