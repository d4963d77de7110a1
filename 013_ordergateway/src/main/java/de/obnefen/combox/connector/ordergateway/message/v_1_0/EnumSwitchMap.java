package de.obnefen.combox.connector.ordergateway.message.v_1_0;

import de.obnefen.combox.connector.locality.enums.LocalityType;
import de.obnefen.combox.connector.model.enums.ItemType;

/**
 * Maps each enum constant's ordinal to a small case number. Constants not listed here keep 0.
 */
class EnumSwitchMap {
    static final int[] localityTypeOrdinals = new int[LocalityType.values().length];

    static {
        // If the constant is missing at runtime, NoSuchFieldError is swallowed and its slot stays
        // 0.
        try {
            localityTypeOrdinals[LocalityType.LOCAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
    static final int[] itemTypeOrdinals = new int[ItemType.values().length];

    static {
        try {
            itemTypeOrdinals[ItemType.ARTICLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemTypeOrdinals[ItemType.LABOUR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
