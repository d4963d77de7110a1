/*
 * Holds the root order-create request. It carries the dealer, country, customer number and name,
 * and brand, plus optional vehicle identifiers and an optional order type.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.serviceinterface.mapping2.BrandAdapter;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = OrderCreateRequestXml.NAME)
public class OrderCreateRequestXml extends ServiceMessageXml {
  public static final String NAME = "order-create";

  @XmlElement(name = "dealer-id", required = true)
  public String dealerId;

  @XmlElement(name = "country", required = true)
  public String country;

  @XmlElement(name = "customer-number", required = true)
  public String customerNumber;

  @XmlElement(name = "customer-name", required = true)
  public String customerName;

  /**
   * The field holds a Brand value. BrandAdapter converts it to element text, and a generated
   * schema sees a plain string.
   */
  @XmlElement(name = "brand", required = true)
  @XmlJavaTypeAdapter(BrandAdapter.class)
  @XmlSchemaType(name = "string")
  public Brand brand;

  /**
   * Both vehicle identifiers are optional, so a request may send either one, both or neither.
   */
  @XmlElement(name = "vin")
  public String vin;

  @XmlElement(name = "license-plate")
  public String licensePlate;

  @XmlElement(name = "order-type")
  public OrderTypeXml orderType;
}
