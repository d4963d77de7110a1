package de.obnefen.combox.connector.types;

/**
 * The status code of a partslink24 order, kept as its POI text (the status-code attribute of
 * poi:order-status).
 */
public final class StatusType {

    private final String poiValue;

    private StatusType(String poiValue) {
        this.poiValue = poiValue;
    }

    /**
     * Null gives null.
     */
    public static StatusType findByValue(String poiValue) {
        return poiValue == null ? null : new StatusType(poiValue);
    }

    public String getPoiValue() {
        return poiValue;
    }
}
