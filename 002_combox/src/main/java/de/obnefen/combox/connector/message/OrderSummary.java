package de.obnefen.combox.connector.message;

import java.util.Date;
import java.util.List;

/**
 * List entry for one order. It mirrors the header fields of OrderDetail but has no items, payments
 * or extensions, and its lists start null.
 */
public class OrderSummary
{
    public String orderId;
    public String dmsOrderCategory;
    public Date orderDate;

    public Boolean editable;

    public String status;

    public String brand;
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
    public String orderType;
    public String customerContract;

    public String vehicleRegistration;
    public Integer mileage;
    public String mileageUnit;
}
