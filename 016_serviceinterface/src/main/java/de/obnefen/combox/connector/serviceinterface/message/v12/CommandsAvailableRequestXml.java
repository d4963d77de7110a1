/*
 * Holds the root commands-available request, which adds only an optional brand to the shared
 * service message fields.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = CommandsAvailableRequestXml.NAME)
public class CommandsAvailableRequestXml extends ServiceMessageXml {
  public static final String NAME = "commands-available";

  /**
   * required = false is also the default; a missing brand element leaves the field null.
   */
  @XmlElement(name = "brand", required = false)
  public String brand;
}
