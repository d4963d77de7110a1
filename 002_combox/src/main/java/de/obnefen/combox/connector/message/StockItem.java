/*
 * One article asked for in a stock query, with its requested quantity.
 */
package de.obnefen.combox.connector.message;

public class StockItem
{
    public String itemId;
    public String articleId;
    public Integer stockRequested;
}
