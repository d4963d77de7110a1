package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import de.obnefen.combox.connector.crypto.types.ItemCategory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the child order on output: item-id, item-type, article-data, labour-data.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "item", propOrder = {
        "itemId",
        "itemType",
        "articleData",
        "labourData"
})
public class Item {
    @XmlElement(name = "item-id", required = true)
    protected String itemId;
    // The value is written as a plain string schema type and mapped to and from the ItemCategory enum.
    @XmlElement(name = "item-type", required = true)
    @XmlSchemaType(name = "string")
    protected ItemCategory itemType;
    // Both article-data and labour-data are optional and independent. This class does not tie
    // either one to the value of itemType.
    @XmlElement(name = "article-data")
    protected ArticleData articleData;
    @XmlElement(name = "labour-data")
    protected LabourData labourData;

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
     *     {@link ItemCategory }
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
     *     {@link ItemCategory }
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
     *     {@link ArticleData }
     *     
     */
    public ArticleData getArticleData() {
        return articleData;
    }

    /**
     * Sets the value of the articleData property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArticleData }
     *     
     */
    public void setArticleData(ArticleData value) {
        this.articleData = value;
    }

    /**
     * Gets the value of the labourData property.
     * 
     * @return
     *     possible object is
     *     {@link LabourData }
     *     
     */
    public LabourData getLabourData() {
        return labourData;
    }

    /**
     * Sets the value of the labourData property.
     * 
     * @param value
     *     allowed object is
     *     {@link LabourData }
     *     
     */
    public void setLabourData(LabourData value) {
        this.labourData = value;
    }

}
