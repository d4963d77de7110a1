/*
 * Order header with ids, type, date, dealer, brand, market, an auth token, description and
 * destination system. equals and hashCode both cover the same nine fields and leave out token, so
 * two headers that differ only in their token are equal and hash alike. toString prints all ten
 * fields, token included, under the label OrderHeaderDTO. The token is mapped as an optional XML
 * attribute named auth-token, not as an element.
 */
package de.obnefen.combox.connector.api;

import de.obnefen.combox.support.Application;
import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.Market;

import javax.xml.bind.annotation.XmlAttribute;

public class OrderHeader
{
  public String orderId;
  public OrderType orderType;
  public String orderDate;
  public String dealerAccountLogin;
  public String dealerNumber;
  public Brand brand;
  public Market market;
  /**
   * Maps to the optional XML attribute auth-token; equals and hashCode ignore it.
   */
  @XmlAttribute(name = "auth-token", required = false)
  public String token;
  public String description;
  public Application destinationSystem;

  @Override
  public int hashCode()
  {
    // Folds each field with multiplier 31 in a fixed order; a null field adds 0, so two all-null
    // headers hash the same.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((brand == null) ? 0 : brand.hashCode());
    result = prime * result + ((dealerAccountLogin == null) ? 0 : dealerAccountLogin.hashCode());
    result = prime * result + ((dealerNumber == null) ? 0 : dealerNumber.hashCode());
    result = prime * result + ((description == null) ? 0 : description.hashCode());
    result = prime * result + ((destinationSystem == null) ? 0 : destinationSystem.hashCode());
    result = prime * result + ((market == null) ? 0 : market.hashCode());
    result = prime * result + ((orderDate == null) ? 0 : orderDate.hashCode());
    result = prime * result + ((orderId == null) ? 0 : orderId.hashCode());
    result = prime * result + ((orderType == null) ? 0 : orderType.hashCode());
    return result;
  }

  @Override
  public String toString()
  {
    return "OrderHeaderDTO [orderId=" + orderId + ", orderType=" + orderType + ", orderDate=" + orderDate
        + ", dealerAccountLogin=" + dealerAccountLogin + ", dealerNumber=" + dealerNumber + ", brand=" + brand
        + ", market=" + market + ", token=" + token + ", description=" + description + ", destinationSystem="
        + destinationSystem + "]";
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class match, so an instance of a subclass is never equal to a plain OrderHeader.
    if (getClass() != obj.getClass())
      return false;
    OrderHeader other = (OrderHeader) obj;
    // brand, destinationSystem, market and orderType are compared by reference with !=, while the
    // String fields use equals with explicit null checks.
    if (brand != other.brand)
      return false;
    if (dealerAccountLogin == null)
    {
      if (other.dealerAccountLogin != null)
        return false;
    }
    else if (!dealerAccountLogin.equals(other.dealerAccountLogin))
      return false;
    if (dealerNumber == null)
    {
      if (other.dealerNumber != null)
        return false;
    }
    else if (!dealerNumber.equals(other.dealerNumber))
      return false;
    if (description == null)
    {
      if (other.description != null)
        return false;
    }
    else if (!description.equals(other.description))
      return false;
    if (destinationSystem != other.destinationSystem)
      return false;
    if (market != other.market)
      return false;
    if (orderDate == null)
    {
      if (other.orderDate != null)
        return false;
    }
    else if (!orderDate.equals(other.orderDate))
      return false;
    if (orderId == null)
    {
      if (other.orderId != null)
        return false;
    }
    else if (!orderId.equals(other.orderId))
      return false;
    if (orderType != other.orderType)
      return false;
    return true;
  }

}
