package de.obnefen.combox.connector.message;

/**
 * The order totals shared by order requests: subtotal, additional discount and total for
 * articles, labour and all items. Every field is a boxed Float, so null means not
 * supplied rather than zero.
 */
public abstract class PriceBase
{
    /**
     * A Float holds about seven significant digits, so large amounts lose cents: 1234567.89 is
     * stored as 1234567.875.
     */
    public Float articleSubtotalPrice;
    public Float articleSubtotalRetailPrice;
    public Float articleSubtotalDiscountAmount;
    public Float articleSubtotalDiscountPercent;
    public Float articleAdditionalDiscountAmount;
    public Float articleAdditionalDiscountPercent;
    public Float articleTotalPrice;
    public Float articleTotalRetailPrice;
    public Float articleTotalDiscountAmount;
    public Float articleTotalDiscountPercent;

    public Float labourSubtotalPrice;
    public Float labourSubtotalRetailPrice;
    public Float labourSubtotalDiscountAmount;
    public Float labourSubtotalDiscountPercent;
    public Float labourAdditionalDiscountAmount;
    public Float labourAdditionalDiscountPercent;
    public Float labourTotalPrice;
    public Float labourTotalRetailPrice;
    public Float labourTotalDiscountAmount;
    public Float labourTotalDiscountPercent;

    public Float allSubtotalPrice;
    public Float allSubtotalRetailPrice;
    public Float allSubtotalDiscountAmount;
    public Float allSubtotalDiscountPercent;
    public Float allAdditionalDiscountAmount;
    public Float allAdditionalDiscountPercent;
    public Float allTotalPrice;
    public Float allTotalRetailPrice;
    public Float allTotalDiscountAmount;
    public Float allTotalDiscountPercent;
}
