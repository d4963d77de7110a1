/*
 * JAXB binding for one item: required item-id and item-type elements, then optional article-data
 * and labour-data elements in propOrder sequence. The two payload fields are independent, so an
 * item may hold either, both or neither, and nothing here ties that choice to itemType. Getters
 * return the fields as they are, so an absent optional element reads as null.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import de.obnefen.combox.connector.crypto.types.ItemCategory;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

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
    // ItemCategory is written and read as a string value.
    @XmlElement(name = "item-type", required = true)
    @XmlSchemaType(name = "string")
    protected ItemCategory itemType;
    // Nested article-data element described by ArticleData; null when the item has none.
    @XmlElement(name = "article-data")
    protected ArticleData articleData;
    @XmlElement(name = "labour-data")
    protected LabourData labourData;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String value) {
        this.itemId = value;
    }

    public ItemCategory getItemType() {
        return itemType;
    }

    public void setItemType(ItemCategory value) {
        this.itemType = value;
    }

    public ArticleData getArticleData() {
        return articleData;
    }

    public void setArticleData(ArticleData value) {
        this.articleData = value;
    }

    public LabourData getLabourData() {
        return labourData;
    }

    public void setLabourData(LabourData value) {
        this.labourData = value;
    }

}
