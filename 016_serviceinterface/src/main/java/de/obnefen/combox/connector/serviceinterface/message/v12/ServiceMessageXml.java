package de.obnefen.combox.connector.serviceinterface.message.v12;

import de.obnefen.combox.connector.serviceinterface.message.ServiceMessage;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * An abstract service interface message.
 *
 */
@XmlSeeAlso({CommandsAvailableRequestXml.class,CommandsAvailableResponseXml.class,
             OrderAppendRequestXml.class,OrderAppendResponseXml.class,
             OrderCreateRequestXml.class,OrderCreateResponseXml.class,
             OrderGetRequestXml.class,OrderGetResponseXml.class,
             OrderListRequestXml.class,OrderListResponseXml.class,
             OrderSubmitRequestXml.class,OrderSubmitResponseXml.class,
             StockInformationRequestXml.class,StockInformationResponseXml.class,
             ErrorXml.class
})
public abstract class ServiceMessageXml 
	implements ServiceMessage 
{
	
	
	//--- Attributes --------------------------------------------------
	@XmlAttribute(name="version")
	public String version;
}
