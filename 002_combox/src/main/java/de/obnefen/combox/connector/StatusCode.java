package de.obnefen.combox.connector;

/**
 * Status codes with their severity.
 *
 */
public enum StatusCode {
    
    /** The ok. */
    OK(0),
    
    /** The warning. */
    WARNING(30),
    
    /** The error. */
    ERROR(100), 
    
    /** The relay connecting. */
    RELAY_CONNECTING(10), 
    
    /** The relay no credentials. */
    RELAY_NO_CREDENTIALS(95), 
    
    /** The relay authentication error. */
    RELAY_AUTHENTICATION_ERROR(90), 
    
    /** The relay corrupt password. */
    RELAY_CORRUPT_PASSWORD(90), 
    
    /** The relay no free license. */
    RELAY_NO_FREE_LICENSE(90), 
    
    /** The relay duplicate session. */
    RELAY_DUPLICATE_SESSION(80), 
    
    /** The relay no route to host. */
    RELAY_NO_ROUTE_TO_HOST(90), 
    
    /** The relay temporary io problem. */
    RELAY_TEMPORARY_IO_PROBLEM(100), 
    
    /** The order client not found. */
    ORDER_CLIENT_NOT_FOUND(60), 
    
    /** The order client not initialized. */
    ORDER_CLIENT_NOT_INITIALIZED(60), 
    
    /** The dms not connected. */
    DMS_NOT_CONNECTED(50), 
    
    /** The partslink24 not connected. */
    PARTSLINK24_NOT_CONNECTED(50), 
    
    /** The order location error. */
    ORDER_LOCATION_ERROR(35);

    /** The severity of this statuscode. */
    private int severity;

    /**
     * Instantiates a new status code.
     *
     * @param severity the severity
     */
    private StatusCode(int severity) {
        // Severities are not unique. Several codes share 90, and RELAY_TEMPORARY_IO_PROBLEM equals
        // ERROR at 100. Declaration order is not sorted by severity.
        this.severity = severity;
    }

    /**
     * Gets the severity.
     *
     * @return the severity
     */
    public int getSeverity() {
        // Compare this value, not ordinal(), when ranking codes.
        return this.severity;
    }
}
