/*
 * JAXB root element commands-available; it carries nothing beyond the version attribute inherited
 * from DmsMessageXml.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "commands-available")
public class CommandsAvailableRequestXml
    extends DmsMessageXml
{


}
