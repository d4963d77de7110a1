/*
 * One line of a stock query, holding requested and available units, net unit price, currency,
 * immediacy and a shipping date whose time part may or may not count. The comment is mapped as an
 * XML attribute.
 */
package de.obnefen.combox.connector.api;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;

public class StockItem
{
  public String itemId;
  public String articleId;
  public Integer unitsRequested;
  public Boolean available;
  public Integer units;
  public Float pricePerUnitNet;
  public String currency;
  @XmlAttribute
  public String comment;
  public Boolean immediately;
  public Date shippingOn;
  /**
   * Primitive flag, so it is never null and toString always prints it.
   */
  public boolean shippingOnIncludesTime;
  
  @Override
  public String toString()
  {
    // Null fields and comment are left out; for example articleId "A1", units 3 and all else null
    // gives "Item [articleId=A1, units=3, shippingOnIncludesTime=false]".
    return "Item ["+
        (itemId!=null?"itemId="+itemId+", ":"")+
        (articleId!=null?"articleId="+articleId+", ":"")+
        (unitsRequested!=null?"unitsRequested="+unitsRequested+", ":"")+
        (available!=null?"available="+available+", ":"")+
        (units!=null?"units="+units+", ":"")+
        (pricePerUnitNet!=null?"pricePerUnitNet="+pricePerUnitNet+", ":"")+
        (currency!=null?"currency="+currency+", ":"")+
        (immediately!=null?"immediately="+immediately+", ":"")+
        (shippingOn!=null?"shippingOn="+shippingOn+", ":"")+
        "shippingOnIncludesTime="+shippingOnIncludesTime+
        "]";
  }
}
