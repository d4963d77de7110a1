/*
 * Holds the criteria for finding a customer: dealer, customer number, contract or name, brand,
 * vehicle by VIN or plate, order type, model code and order number.
 */
package de.obnefen.combox.connector.message;

import de.obnefen.combox.support.Brand;

public class CustomerLookup
{
    public String dealerId;
    public String customerNumber;

    public String customerContract;
    public String customerName;

    public Brand brand;
    public String vin;
    public String licensePlate;

    public String orderType;

    public String modelCode;
    public String orderNumber;
}
