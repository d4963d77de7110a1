package de.obnefen.combox.connector.message;

import java.util.ArrayList;
import java.util.List;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.support.Brand;

public class OrderRequest extends PriceBase
{
    /**
     * The dealer ID who owns the requested business object.
     */
    public String dealerId;
    public String countryISO3;
    public String orderId;
    public String dmsOrderCategory;
    /**
     * Gutscheinnummer.
     */
    public String voucherId;
    public Brand brand;
    public String customerNumber;
    public String customerReference;
    public Integer mileage;
    public String mileageUnit;

    public Boolean useRetailPrice;

    public String orderSourceSystem;

    public String orderType;

    public String customerContract;

    public String shippingType;
    public String desiredShippingOn;

    public String currency;
    public String editor;
    public String executer;
    public String customerComment;
    @Deprecated public String comment;

    /**
     * Declared as String, this hides the Float discountAmount inherited from PriceBase; access
     * through a PriceBase reference reaches the inherited field.
     */
    public String discountAmount;

    /**
     * Extensions and payments start null, while items starts empty.
     */
    public List<Extension> extensions;
    public List<Payment> payments;

    public Result2 primaryResult;
    public Result2 secondaryResult;
    
    public List<OrderItem> items = new ArrayList<OrderItem>();
}
