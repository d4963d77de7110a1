/*
 * Stock answer for one item: description and language, price with currency and divisor, a comment,
 * stock entries per store, and an error flag with message and severity.
 */
package de.obnefen.combox.connector.message;

import java.util.ArrayList;
import java.util.List;
import de.obnefen.combox.connector.crypto.types.Severity;

public class StockResponseItem
{
    public String  itemId;
    public String  description;
    public String descriptionLanguage;

    public Float   price;
    public String  priceCurrency;
    public Integer divisor;

    public String comment;

    public List<StockEntry> stores = new ArrayList<StockEntry>();

    public boolean error;
    public String  message;
    public Severity result;

    @Override
    public String toString()
    {
        // Each optional field is appended only when it is non-null, followed by ", ", and error
        // always comes last, so there is no trailing comma. Divisor, comment, message and result
        // are left out. With only itemId "A1" and the empty stores list set, this gives
        // "StockResponseItem [itemId=A1, stores=[], error=false]".
        return "StockResponseItem ["
            + (this.itemId != null ? "itemId=" + this.itemId + ", " : "")
            + (this.description != null ? "description=" + this.description + ", " : "")
            + (this.descriptionLanguage != null ? "descriptionLanguage=" + this.descriptionLanguage + ", " : "")
            + (this.price != null ? "price=" + this.price + ", " : "")
            + (this.priceCurrency != null ? "priceCurrency=" + this.priceCurrency + ", " : "")
            + (this.stores != null ? "stores=" + this.stores + ", " : "")
            + "error=" + this.error
        + "]";
    }
}
