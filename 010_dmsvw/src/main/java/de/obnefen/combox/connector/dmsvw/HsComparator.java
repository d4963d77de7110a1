package de.obnefen.combox.connector.dmsvw;

import java.util.Comparator;

/**
 * Orders sort items by ascending sort key.
 */
class HsComparator implements Comparator {

    final StockConverter stockConverter;

    /**
     * @param stockConverter a
     *            {@link de.obnefen.combox.connector.dmsvw.StockConverter} object.
     */
    HsComparator(StockConverter stockConverter) {
        super();
        this.stockConverter = stockConverter;
    }

    public int compareItems(SortItem item1, SortItem item2) {
        // Integer.compare cannot overflow the way subtraction can: MIN_VALUE minus 1 wraps to a
        // positive number, but compare still returns a negative one.
        return Integer.compare(item1.sortKey, item2.sortKey);
    }

    /** {@inheritDoc} */
    @Override
    public int compare(Object p_item1, Object p_item2) {
        return compareItems((SortItem) p_item1, (SortItem) p_item2);
    }
}
