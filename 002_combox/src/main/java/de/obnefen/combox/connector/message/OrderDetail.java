/*
 * Carries a full order as read back: request header fields, order identity, date and status,
 * customer and vehicle data, shipping, comments, an outcome message with severity, and lists of
 * extensions, payments and items. The extension, payment and item lists start empty rather than
 * null, so they can be iterated without a check. The customer address appears once as a structured
 * Address, while billing and delivery addresses are free text with one string per line.
 */
package de.obnefen.combox.connector.message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import de.obnefen.combox.connector.crypto.types.Severity;

public class OrderDetail
{
    public String requestId;
    public String appId;
    public String authToken;
    public String dealerId;
    public String country;

    public String orderId;
    public String dmsOrderCategory;
    /**
     * The original order date
     */
    public Date orderDate;

    /**
     * Boxed, so null leaves editability unknown rather than false.
     */
    public Boolean editable;

    public String status;

    public String brand;
    /**
     * Gutscheinnummer.
     */
    public String voucherId;
    public String customerNumber;
    public String customerReference;
    public String customerName;

    public Address address;
    /**
     * <p>Billing address.
     * <p>Each string element represents a line of the complete address.
     */
    public List<String> billingAddress;
    /**
     * <p>Delivery address.
     * <p>Each string element represents a line of the complete address.
     */
    public List<String> deliveryAddress;

    public String vin;
    public String licensePlate;
    public String vehicleRegistration;
    /**
     * Boxed, so null means no mileage was given; its unit is held separately in mileageUnit.
     */
    public Integer mileage;
    public String mileageUnit;

    public String orderType;
    public String customerContract;

    public String shippingType;
    public String desiredShippingOn;

    public String currency;
    public String editor;
    public String executer;
    public String customerComment;
    @Deprecated public String comment;

    public String message;
    public Severity result;

    public List<Extension> extensions = new ArrayList<Extension>();
    public List<Payment> payments = new ArrayList<Payment>();

    public List<OrderItem> items = new ArrayList<OrderItem>();
}
