/*
 * Root type of every DMS message: each request and response class extends it and so carries the
 * required version attribute.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_1;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Listing the subclasses lets a JAXB context created from this class alone bind each of them as
 * well.
 */
@XmlSeeAlso({ CommandsAvailableRequestXml.class, CommandsAvailableResponseXml.class,
              StockInformationRequestXml.class, StockInformationResponseXml.class,
              OrderListRequestXml.class, OrderListResponseXml.class,
              OrderCreateRequestXml.class, OrderCreateResponseXml.class,
              OrderAppendRequestXml.class, OrderAppendResponseXml.class,
              OrderGetRequestXml.class, OrderGetResponseXml.class,
              ErrorResponseXml.class })
public class DMSMessageXml {

   @XmlAttribute(required = true)
   public String version;
}
