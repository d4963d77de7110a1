/*
 * Orders stock items by article id, then by requested quantity ascending. This lets
 * buildItemResult see repeated articles together, with the smaller requests first.
 */
package de.obnefen.combox.connector.dmsbmw;

import de.obnefen.combox.connector.message.StockItem;

import java.util.Comparator;

final class StockItemComparator implements Comparator {
    public int compareStockItems(StockItem item1, StockItem item2) {
        if (item1.articleId.equals(item2.articleId)) {
            return item1.stockRequested.compareTo(item2.stockRequested);
        }
        return item1.articleId.compareTo(item2.articleId);
    }

    @Override
    public int compare(Object stockItem1, Object stockItem2) {
        // Raw Comparator: any argument that is not a StockItem fails the cast.
        return this.compareStockItems((StockItem) stockItem1, (StockItem) stockItem2);
    }
}
