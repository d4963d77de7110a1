/*
 * Maps the commands-available root element, which has no content of its own apart from the version
 * attribute inherited from DmsMessageLc31Xml.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "commands-available")
public class CommandsAvailableLc31RequestXml
    extends DmsMessageLc31Xml
{


}
