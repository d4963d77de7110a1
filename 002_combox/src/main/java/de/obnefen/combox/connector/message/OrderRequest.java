/*
 * Carries an order to the DMS: dealer, country, order id and category, customer, mileage,
 * shipping, dates, addresses, editor and executer, comments, a text discount and a Float discount
 * value, extensions, payments and items, with totals inherited from PriceBase. Only items starts
 * as an empty list; extensions and payments stay null until assigned, so readers must check them
 * before iterating.
 */
package de.obnefen.combox.connector.message;

import java.util.ArrayList;
import java.util.Date;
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
    public Date deliveryDate;
    public Date orderDate;

    public String currency;
    /**
     * These addresses use the Address type from the api package, not the message package Address.
     */
    public de.obnefen.combox.connector.api.Address billingAddress;
    public de.obnefen.combox.connector.api.Address deliveryAddress;
    public de.obnefen.combox.connector.api.Address customerAddress;
    public String editor;
    public String executer;
    public String customerComment;
    @Deprecated public String comment;

    /**
     * The order-level discount as text; the totals are the Float fields inherited from PriceBase.
     */
    public String discountAmount;
    public Float discountValue;

    public List<Extension> extensions;
    public List<Payment> payments;

    public Result2 primaryResult;
    public Result2 secondaryResult;
    
    public List<OrderItem> items = new ArrayList<OrderItem>();
}
