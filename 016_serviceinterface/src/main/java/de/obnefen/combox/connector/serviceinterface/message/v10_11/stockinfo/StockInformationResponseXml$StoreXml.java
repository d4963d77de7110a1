/*
 * Maps one store's stock figure for an item as a store element. The element has id and type
 * attributes and stock, storage and shipping-date children.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "storeXml-old")
@XmlRootElement(name = "store")
public class StockInformationResponseXml$StoreXml {
  /**
   * These are suggested values for the type attribute; the field is a plain String, so nothing
   * rejects other values.
   */
  public static final String TYPE_LOCAL = "local";
  public static final String TYPE_REMOTE = "remote";
  
  @XmlAttribute(name = "id", required = true)
  public String id;
  
  @XmlAttribute(name = "type", required = true)
  public String type;
  
  @XmlElement(name = "stock", required = true)
  public Integer stock;
  
  @XmlElement(name = "storage")
  public String storage;
  
  /**
   * The shipping date is kept as raw text; no date parsing happens here.
   */
  @XmlElement(name = "shipping-on")
  public String shippingOn;
}
