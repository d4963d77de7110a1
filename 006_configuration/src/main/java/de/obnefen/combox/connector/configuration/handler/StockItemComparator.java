package de.obnefen.combox.connector.configuration.handler;

import de.obnefen.combox.connector.stock.StockRequestItem;

import java.util.Comparator;

/**
 * Orders stock items by itemId in natural String order. Both ids must be non-null.
 */
class StockItemComparator implements Comparator {
    final StockQueryHandler handler;

    StockItemComparator(StockQueryHandler handler) {
        this.handler = handler;
    }

    public int compareItemIds(StockRequestItem stockItem1, StockRequestItem stockItem2) {
        return stockItem1.itemId.compareTo(stockItem2.itemId);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItemIds((StockRequestItem) o1, (StockRequestItem) o2);
    }
}
