/*
 * Carries an order change: dealer, country, customer, vehicle, shipping, dates, addresses, editor
 * and executer, comments, extensions, payments and items, plus the totals inherited from
 * PriceBase. Beside the OrderRequest fields it also holds customerName, vin and licensePlate, and
 * both country code forms. Its extension, payment and item lists all start empty, so they can be
 * filled or iterated without a null check.
 */
package de.obnefen.combox.connector.message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.support.Brand;

public class OrderEditRequest extends PriceBase
{
    /**
     * The dealer ID who owns the requested business object.
     */
    public String dealerId;
    public String countryISO2;
    public String countryISO3;
    public String customerNumber;
    public String customerName;
    /**
       Customers Reference.
     */
    public String customerReference;

    /**
     * Gutscheinnummer.
     */
    public String voucherId;
    public Brand brand;
    public String vin;
    public Integer mileage;
    public String mileageUnit;
    public String licensePlate;

    /**
     * Boxed, so null means the choice was not supplied, distinct from false.
     */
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
     * These addresses use the Address type from the api package, not the message package Address
     * that OrderDetail uses.
     */
    public de.obnefen.combox.connector.api.Address billingAddress;
    public de.obnefen.combox.connector.api.Address deliveryAddress;
    public de.obnefen.combox.connector.api.Address customerAddress;
    public String editor;
    public String executer;
    public String customerComment;

    public List<Extension> extensions = new ArrayList<Extension>();
    public List<Payment> payments = new ArrayList<Payment>();

    public String orderId;
    /**
     * The order-level discount as text; the totals are the Float fields inherited from PriceBase.
     */
    public String discountAmount;

    public Result2 primaryResult;
    public Result2 secondaryResult;

    public List<OrderItem> items = new ArrayList<OrderItem>();
}
