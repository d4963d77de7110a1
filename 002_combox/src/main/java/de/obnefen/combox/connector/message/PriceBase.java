package de.obnefen.combox.connector.message;

/**
 * Price and tax fields shared by order requests. Every field is a boxed Float, so null means not
 * supplied rather than zero.
 */
public abstract class PriceBase
{
    /**
     * A Float holds about seven significant digits, so large amounts lose cents: 1234567.89 is
     * stored as 1234567.875.
     */
    public Float netPrice;
    public Float grossPrice;
    public Float taxAmount;
    public Float taxRate;
    public Float discountAmount;
    public Float discountPercent;
    public Float surcharge;

    public Float surchargeAmount;
    public Float basePrice;
    public Float retailPrice;
    public Float retailPriceNet;
    public Float listPrice;
    public Float purchasePrice;

    public Float marginAmount;
    public Float marginPercent;

    public Float freight;
    public Float freightTax;
    public Float insurance;
    public Float handlingFee;
    public Float handlingTax;
    public Float deposit;
    public Float depositTax;
    public Float rebate;
    public Float rebateTax;
    public Float credit;
    public Float creditTax;
    public Float subtotal;
    public Float total;
    public Float totalTax;
    public Float roundingAmount;
}
