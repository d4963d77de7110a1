/*
 * Binds a get-article-data element describing one article: a required article-id, then an optional
 * description, manufacturer, unit count, price, two discounts, tax rate, classifying strings, vin,
 * customer comment and repeated extension entries, in propOrder sequence. The unit count passes
 * through Adapter2 and the tax rate through Adapter3, both as text on the wire. JAXB binds the
 * fields directly, so the accessors serve callers only, and extensions are reached only through a
 * lazily created list.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Each name in propOrder must match a bound field, or JAXB rejects the class when the context is
 * built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "get-article-data", propOrder = {
    "articleId",
    "description",
    "manufacturer",
    "units",
    "price",
    "discount",
    "additionalDiscount",
    "taxRate",
    "category",
    "discountGroup",
    "vin",
    "customerComment",
    "extensions"
})
public class GetArticleData {

    // required only marks the element as mandatory in the schema model; nothing here checks that
    // articleId is set before marshalling.
    @XmlElement(name = "article-id", required = true)
    protected String articleId;

    @XmlElement(name = "description")
    protected Description description;

    @XmlElement(name = "manufacturer")
    protected String manufacturer;

    @XmlElement(name = "units", type = String.class)
    @XmlJavaTypeAdapter(Adapter2.class)
    protected Integer units;

    @XmlElement(name = "price")
    protected PriceWithSource price;

    @XmlElement(name = "discount")
    protected Discount discount;

    // Uses the same Discount shape as discount but is a separate element, so both can be present
    // at once.
    @XmlElement(name = "additional-discount")
    protected Discount additionalDiscount;

    @XmlElement(name = "tax-rate", type = String.class)
    @XmlJavaTypeAdapter(Adapter3.class)
    protected Float taxRate;

    @XmlElement(name = "category")
    protected String category;

    @XmlElement(name = "discount-group")
    protected String discountGroup;

    @XmlElement(name = "vin")
    protected String vin;

    @XmlElement(name = "customer-comment")
    protected String customerComment;

    // Unwrapped list: each entry becomes its own extension element, and an empty or null list
    // writes none.
    @XmlElement(name = "extension")
    protected List<Extension> extensions;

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

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String value) {
        this.manufacturer = value;
    }

    public Integer getUnits() {
        return units;
    }

    public void setUnits(Integer value) {
        this.units = value;
    }

    public PriceWithSource getPrice() {
        return price;
    }

    public void setPrice(PriceWithSource value) {
        this.price = value;
    }

    public Discount getDiscount() {
        return discount;
    }

    public void setDiscount(Discount value) {
        this.discount = value;
    }

    public Discount getAdditionalDiscount() {
        return additionalDiscount;
    }

    public void setAdditionalDiscount(Discount value) {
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

    // Has no setter, so callers add to the returned live list. The first call replaces null with
    // an empty ArrayList, so the result is never null and later calls return the same instance.
    public List<Extension> getExtensions() {
        if (extensions == null) {
            extensions = new ArrayList<Extension>();
        }
        return extensions;
    }
}
