/*
 * Binds a "stock-query-result" action holding "item" elements, each describing one article's
 * availability, units, net price, currency and delivery. @XmlElementRef resolves each item through
 * its own root element name.
 */
package de.obnefen.combox.connector.relayclient.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "stock-query-result")
public class StockQueryResultAction extends AbstractAction {

    @XmlElementRef()
    public List <StockResultItem> stockItems;
    
    /**
     * Starts with an empty list, so items can be added without a null check.
     */
    public StockQueryResultAction () {
        stockItems = new ArrayList <StockResultItem> ();
    }

    @XmlRootElement(name = "item")
    public static class StockResultItem {

        @XmlAttribute(name = "item-id")
        public String    itemId;

        @XmlAttribute(required = true, name="article-id")
        public String    articleId;

        /**
         * The boxed types Boolean, Integer and Float leave a missing attribute as null rather than
         * false or 0.
         */
        @XmlAttribute()
        public Boolean   available;

        @XmlAttribute()
        public Integer   units;

        @XmlAttribute(name = "price-per-unit-net")
        public Float     pricePerUnitNet;

        @XmlAttribute()
        public String currency;

        @XmlAttribute()
        public String    comment;

        @XmlAttribute()
        public Boolean   immediately;

        @XmlAttribute (name = "expected-delivery-on")
        public String    expectedDeliveryOn;
    }
    
}
