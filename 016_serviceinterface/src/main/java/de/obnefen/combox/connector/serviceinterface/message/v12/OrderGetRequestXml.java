/*
 * Holds the root order-get request, which names an order by dealer, country, brand and two order
 * ids. An optional category can be added.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.serviceinterface.mapping2.BrandAdapter;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = OrderGetRequestXml.NAME)
public class OrderGetRequestXml extends ServiceMessageXml {
  public static final String NAME = "order-get";

  @XmlElement(name = "dealer-id", required = true)
  public String dealerId;

  @XmlElement(name = "country", required = true)
  public String country;

  @XmlElement(name = "order-id", required = true)
  public String orderId;

  /**
   * This id is marked required alongside order-id, so a generated schema demands both ids; the
   * flag is not checked when unmarshalling without validation.
   */
  @XmlElement(name = "dms-order-id", required = true)
  public String dmsOrderId;

	/**
	 * The category is optional; when the element is absent, the field stays null.
	 */
	@XmlElement(name = "dms-order-category")
	public String dmsOrderCategory;

  @XmlElement(name = "brand", required = true)
  @XmlJavaTypeAdapter(BrandAdapter.class)
  @XmlSchemaType(name = "string")
  public Brand brand;
}
