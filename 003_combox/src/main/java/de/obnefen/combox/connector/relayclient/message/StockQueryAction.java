package de.obnefen.combox.connector.relayclient.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "stock-query")
public class StockQueryAction extends AbstractAction {

    @XmlAttribute(required = true)
    public String            brand;

    @XmlAttribute()
    public String            market;

    @XmlAttribute(required = true, name = "dealer-account-login")
    public String            dealerAccountLogin;

    @XmlAttribute(name = "dealer-number")
    public String            dealerNumber;

    @XmlAttribute(name = "customer-number")
    public String            customerNumber;

    @XmlAttribute(name = "order-type")
    public String            orderType;

    @XmlAttribute(name = "customer-contract")
    public String           customerContract;

    /**
     * Each child element named "item" is bound to StockQueryItem through its root element name.
     */
    @XmlElementRef()
    public List<StockQueryItem> stockItems;
    
    /**
     * Starts as an empty list rather than null, so items can be added straight away.
     */
    public StockQueryAction() {
        stockItems = new ArrayList<StockQueryItem> ();
    }

    /**
     * The stock item represents single article entries for a stock query.
     * <p>
     * Item-ID is an optional value that may be filled by the sender to identify the item.
     * <p>
     * The Article-ID represents the manufacturer's ID number for the article.
     * <p>
     * The units define the number of units for a stock query.
     * 
     */
    @XmlRootElement(name = "item")
    public static class StockQueryItem {

        /**
         * Optional, so it may be null.
         */
        @XmlAttribute(name = "item-id")
        public String  itemId;

        @XmlAttribute(required = true, name = "article-id")
        public String  articleId;

        /**
         * Boxed, so a missing units attribute is null, not 0.
         */
        @XmlAttribute()
        public Integer units;

    }

}
