/*
 * Pairs a stock response item with the int key HsComparator sorts by.
 */
package de.obnefen.combox.connector.dmsvw;

import de.obnefen.combox.connector.message.StockResponseItem;

class SortItem {
    public int sortKey;
    public StockResponseItem payload;
}
