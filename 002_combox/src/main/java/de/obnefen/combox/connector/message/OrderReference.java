/*
 * Refers to an order by id, together with request header, order list type, brand, description and
 * application context. Equality and hashing depend on orderId alone.
 */
package de.obnefen.combox.connector.message;

import de.obnefen.combox.connector.api.OrderType;
import de.obnefen.combox.support.Application;
import de.obnefen.combox.support.Brand;

public class OrderReference
{
    public String requestId;
    public String appId;
    public String authToken;
    public String dealerId;
    /**
     * Optional.
     */
    public String countryISO3;

    public String orderId;
    public OrderType orderList;
    public Brand brand;

    public String description;
    public Application context;

    @Override
    public int hashCode()
    {
        // Hashes by orderId when it is set, so references equal by id share a hash; otherwise the
        // identity hash matches the identity-only equality.
        if (orderId != null)
            return orderId.hashCode();
        return super.hashCode();
    }

    /**
     * Orders with the same orderId are equal; without an orderId, only the same instance is equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof OrderReference))
            return false;
        OrderReference other = (OrderReference) obj;
        // A null orderId never matches, even against another null, so two id-less references
        // differ; brand and every other field are ignored.
        return orderId != null && orderId.equals(other.orderId);
    }
}
