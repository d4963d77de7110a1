/*
 * Orders stock items by comparing their itemId strings in natural String order, for example "Pos.
 * 1" before "Pos. 2".
 */
package de.obnefen.combox.connector.configuration.handler;

import de.obnefen.combox.connector.api.StockItem;

import java.util.Comparator;

class StockItemComparator implements Comparator {
    final StockQueryHandler handler;

    StockItemComparator(StockQueryHandler handler) {
        this.handler = handler;
    }

    public int compareItemIds(StockItem stockItem1, StockItem stockItem2) {
        return stockItem1.itemId.compareTo(stockItem2.itemId);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast, so passing anything other than a StockItem throws
        // ClassCastException.
        return compareItemIds((StockItem) o1, (StockItem) o2);
    }
}
