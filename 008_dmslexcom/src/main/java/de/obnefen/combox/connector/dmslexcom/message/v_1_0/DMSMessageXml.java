/*
 * Base of every version 1.0 request and response, carrying the required version attribute.
 * @XmlSeeAlso registers all subclasses, so a JAXBContext built from this class alone can marshal
 * and unmarshal every message type.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;

/** Base type for all DMS messages. */
@XmlSeeAlso({
    StockInformationRequestXml.class,
    StockInformationResponseXml.class,
    OrderListRequestXml.class,
    OrderListResponseXml.class,
    OrderCreateRequestXml.class,
    OrderCreateResponseXml.class,
    OrderAppendRequestXml.class,
    OrderAppendResponseXml.class,
    OrderGetRequestXml.class,
    OrderGetResponseXml.class,
    ErrorResponseXml.class,
    CommandsAvailableRequestXml.class})
public class DMSMessageXml {

  /** Protocol version identifier. */
  @XmlAttribute(required = true)
  public String version;
}
