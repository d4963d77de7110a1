/*
 * JAXB binding for a spare part record. Its elements cover the part number, a description, an
 * invoice text, repeated stock entries, a price, a store, repeated tax codes, a category and a
 * group, and are written in propOrder sequence. Attributes carry ids, dealer context, origin, a
 * reference id and a VALUE.
 */
package de.obnefen.combox.connector.dmsvw.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SparepartType", propOrder = {
        "sparepartno",
        "description",
        "invoicetext",
        "stocks",
        "price",
        "store",
        "taxcode",
        "sparepartcategory",
        "sparepartgroup"
})
public class SparepartType {

    @XmlElement(name = "SPAREPART_NO")
    public String sparepartno;
    @XmlElement(name = "DESCRIPTION")

    public DescriptionType description;
    @XmlElement(name = "INVOICE_TEXT")
    public InvoiceTextType invoicetext;
    // Starts as an empty list so that parts without any STOCKS element still iterate safely. The
    // same holds for taxcode below.
    @XmlElement(name = "STOCKS")
    public List<StocksType> stocks = new ArrayList<>();
    @XmlElement(name = "PRICE")
    public PriceType price;
    @XmlElement(name = "STORE")
    public String store;
    @XmlElement(name = "TAXCODE")
    public List<TaxCodeType> taxcode = new ArrayList<>();
    @XmlElement(name = "SPAREPART_CATEGORY")
    public String sparepartcategory;
    @XmlElement(name = "SPAREPART_GROUP")
    public String sparepartgroup;

    @XmlAttribute(name = "SID")
    public String sid;
    @XmlAttribute(name = "COUNTRY_CODE")
    public String countrycode;
    @XmlAttribute(name = "DEALER")
    public String dealer;
    @XmlAttribute(name = "BRAND_ID")
    public String brandid;
    @XmlAttribute(name = "ORIGIN")
    public String origin;
    @XmlAttribute(name = "SID_REF")
    public String sidref;
    // Reads a VALUE attribute. It is not element text, because this type declares no XmlValue
    // field.
    @XmlAttribute(name = "VALUE")
    public String value;

}
