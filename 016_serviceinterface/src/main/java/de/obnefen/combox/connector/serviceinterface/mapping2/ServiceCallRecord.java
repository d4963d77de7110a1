package de.obnefen.combox.connector.serviceinterface.mapping2;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.serviceinterface.message.v12.ErrorXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.ServiceMessageXml;

/**
 * Data record to hold request and corresponding response of all relevant service calls. Used for event handling.
 */
class ServiceCallRecord {

    /** Instance data fields */
    private ServiceMessageXml request;
    /**
     * Times are in epoch milliseconds from System.currentTimeMillis(). endTime stays 0 until a
     * response is recorded.
     */
    private long startTime;
    private ServiceMessageXml response;
    private long endTime;
    /**
     * This is package-visible because the publisher reads it directly. It stays null until
     * setBrand is called.
     */
    Brand brand;

    /**
     * Both fields stay null until recordResponse or their setters run.
     */
    private String transactionStatus;
    private String errorMessage;

    /**
     * Creates a record of the service call with the data given. Sets start time.
     * 
     * @param request request object sent to OG
     */
    public ServiceCallRecord(ServiceMessageXml request) {
        this.request = request;
        // The start time is taken at construction, so the record should be created right before
        // the request is sent.
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Records a response message, together with a status to indicate success or failure and error message, if
     * available. Sets end time.
     * 
     * @param response message from Order Gateway
     */
    public void recordResponse(ServiceMessageXml response) {
        this.response = response;
        this.endTime = System.currentTimeMillis();

        // record status and error message, if any
        if (this.response instanceof ErrorXml) {
            // Any ErrorXml response counts as a failure, and its message becomes the error
            // message.
            transactionStatus = "ERROR";
            errorMessage = ((ErrorXml) this.response).message;
        } else {
            // A null response also ends up here, because instanceof is false for null.
            // errorMessage is left unchanged.
            transactionStatus = "SUCCESS";
        }
    }

    /**
     * @return request
     */
    ServiceMessageXml getRequest() {
        return request;
    }

    /**
     * @param startTime new value of {@link #startTime}.
     */
    void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @return startTime
     */
    long getStartTime() {
        return startTime;
    }

    /**
     * @param endTime new value of {@link #endTime}.
     */
    void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * @return endTime
     */
    long getEndTime() {
        return endTime;
    }

    /**
     * @param status new value of {@link #transactionStatus}.
     */
    void setTransactionStatus(String status) {
        this.transactionStatus = status;
    }

    /**
     * @return transactionStatus
     */
    String getTransactionStatus() {
        return transactionStatus;
    }

    /**
     * @param message new value of {@link #errorMessage}.
     */
    void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    /**
     * @return errorMessage
     */
    String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param brand new value of {@link #brand}.
     */
    void setBrand(Brand brand) {
        this.brand = brand;
    }
}
