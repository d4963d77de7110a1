package de.obnefen.combox.connector;

/**
 * The report that returns from the combox connector.
 *
 */
 public class Result2 {

    /** Contains a result delivered without errors. */
    public static final Result2 okResult = new Result2(StatusCode.OK, null);

    /** The status. */
    private StatusCode status;

    /** The message. */
    private String message;

    /**
     * Instantiates a new result.
     *
     * @param status the status
     * @param message the message
     */
    public Result2(StatusCode status, String message) {
        // message may stay null, as in okResult.
        this.status = status;
        this.message = message;
        // A missing status is turned into ERROR, so getStatus never returns null.
        if (this.status == null) {
            this.status = StatusCode.ERROR;
        }
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public StatusCode getStatus() {
        return this.status;
    }

    /**
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage() {
        return this.message;
    }
}
