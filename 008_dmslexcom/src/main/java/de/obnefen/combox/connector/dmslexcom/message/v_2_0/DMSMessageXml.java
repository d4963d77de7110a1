/*
 * Common JAXB base for every ObneFen 2.0 message root: @XmlSeeAlso lets a context built from this
 * class alone also bind all listed request, response and error classes, and each message carries
 * its protocol version as a required XML attribute.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Base class for XML message elements in ObneFen DMS protocol.
 */
@XmlSeeAlso({
    CommandsAvailableRequestXml.class,
    CommandsAvailableResponseXml.class,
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
    ErrorResponseXml.class
})
public class DMSMessageXml {
    @XmlAttribute(required=true)
    public String version;
}
