/*
 * Maps one entry of the older command list as a command element with the command's name and
 * version as child elements.
 */
package de.obnefen.combox.connector.serviceinterface.message.v10_11.v10;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "command")
public class CommandsAvailableResponseXml10$CommandXml {
  @XmlElement(name = "name", required = true)
  public String name;
  
  @XmlElement(name = "version", required = true)
  public String version;
}
