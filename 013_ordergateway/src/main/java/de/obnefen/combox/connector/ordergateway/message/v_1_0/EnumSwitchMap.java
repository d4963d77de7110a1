/*
 * Maps StockSource and ItemCategory constants to small case numbers by ordinal; a slot that is
 * never assigned keeps the array default 0.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0;

import de.obnefen.combox.connector.message.StockSource;
import de.obnefen.combox.connector.crypto.types.ItemCategory;

class EnumSwitchMap {
    static final int[] localityTypeOrdinals = new int[StockSource.values().length];

    static {
        // A missing constant throws NoSuchFieldError here, which is caught so the class still
        // loads and that slot stays 0.
        try {
            localityTypeOrdinals[StockSource.LOCAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
    static final int[] itemTypeOrdinals = new int[ItemCategory.values().length];

    static {
        try {
            itemTypeOrdinals[ItemCategory.ARTICLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Example: LABOUR gives 2, ARTICLE gives 1, and any other ItemCategory gives 0.
            itemTypeOrdinals[ItemCategory.LABOUR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
