package de.obnefen.combox.connector.dmslexcom.message.v_1_0;

import javax.xml.bind.annotation.XmlRootElement;

/** Request for commands-available. */
@XmlRootElement(name = "commands-available")
public class CommandsAvailableRequestXml extends DMSMessageXml {
  // empty message
}
