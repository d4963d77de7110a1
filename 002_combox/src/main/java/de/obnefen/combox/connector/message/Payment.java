package de.obnefen.combox.connector.message;

public class Payment
{
    /**
     * <p>Payment status.
     */
    public String status;

    /**
     * Amount.
     */
    public Float amount;

    /**
     * <p>Currency.
     */
    public String currency;

    /**
     * The transaction number.
     */
    public String transactionId;
    public String method;
    /**
     * The customer's payment reference.
     */
    public String reference;
    public String provider;
    /**
     * The provider's transaction number and the scheme of the payment method.
     */
    public String providerTransactionId;
    public String scheme;
    public String bank;
}
