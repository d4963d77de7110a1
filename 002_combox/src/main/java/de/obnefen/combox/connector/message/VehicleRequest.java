/*
 * Asks for vehicle data for a dealer by customer, order, name, VIN, plate, creation date or
 * registration, with request header, country and brand.
 */
package de.obnefen.combox.connector.message;

import de.obnefen.combox.support.Brand;

public class VehicleRequest
{
    public String requestId;
    public String appId;
    public String authToken;
    public String dealerId;
    public String countryISO3;
    /**
     * Optional
     */
    public String customerNumber;

    public Brand brand;
    public String dmsOrderId;

    public String customerName;

    public String vin;
    public String licensePlate;
    public String creationDate;
    public String vehicleRegistration;
}
