/*
 * JAXB binding for one article entry of an Item, read and written through its fields and emitted
 * in propOrder sequence, so reordering that list changes the element order in the XML. Only
 * article-id and units are required; any other element that is absent reads as null. Numbers
 * travel as XML text through adapters: units through Adapter1, price and tax-rate through
 * Adapter2.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "article-data", propOrder = {
    "articleId",
    "description",
    "units",
    "price",
    "retailPrice",
    "discount",
    "additionalDiscount",
    "taxRate",
    "category",
    "discountGroup",
    "vin",
    "customerComment"
})
public class ArticleData {

    @XmlElement(name = "article-id", required = true)
    protected String articleId;
    protected Description description;
    // Required; held as Integer but declared as a String element so that Adapter1 controls its
    // text, with @XmlSchemaType naming it integer for schema generation.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "integer")
    protected Integer units;
    // Optional; null when the element is absent, otherwise converted from text by Adapter2.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "float")
    protected Float price;
    // retail-price and discount are nested element types; additional-discount carries its amount
    // as an attribute converted by Adapter2.
    @XmlElement(name = "retail-price")
    protected RetailPrice retailPrice;
    protected Discount discount;
    @XmlElement(name = "additional-discount")
    protected AdditionalDiscount additionalDiscount;
    // Optional rate, handled like price: String element, Adapter2 conversion, float schema type.
    @XmlElement(name = "tax-rate", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "float")
    protected Float taxRate;
    protected String category;
    @XmlElement(name = "discount-group")
    protected String discountGroup;
    protected String vin;
    @XmlElement(name = "customer-comment")
    protected String customerComment;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String value) {
        this.articleId = value;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description value) {
        this.description = value;
    }

    public Integer getUnits() {
        return units;
    }

    public void setUnits(Integer value) {
        this.units = value;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float value) {
        this.price = value;
    }

    public RetailPrice getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(RetailPrice value) {
        this.retailPrice = value;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount value) {
        this.discount = value;
    }

    public AdditionalDiscount getAdditionalDiscount() {
        return additionalDiscount;
    }

    public void setAdditionalDiscount(AdditionalDiscount value) {
        this.additionalDiscount = value;
    }

    public Float getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(Float value) {
        this.taxRate = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        this.category = value;
    }

    public String getDiscountGroup() {
        return discountGroup;
    }

    public void setDiscountGroup(String value) {
        this.discountGroup = value;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String value) {
        this.vin = value;
    }

    public String getCustomerComment() {
        return customerComment;
    }

    public void setCustomerComment(String value) {
        this.customerComment = value;
    }

}
