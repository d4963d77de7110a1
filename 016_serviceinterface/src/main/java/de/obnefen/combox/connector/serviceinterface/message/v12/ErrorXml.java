/*
 * Holds a root error element that carries a message text and the version field inherited from the
 * shared base.
 */
package de.obnefen.combox.connector.serviceinterface.message.v12;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "error")
public class ErrorXml extends ServiceMessageXml {
  @XmlElement(name = "message")
  public String message;

  /**
   * JAXB needs this no-argument constructor to create instances when unmarshalling.
   */
  public ErrorXml() {
  }

  public ErrorXml(String version, String message) {
    this.message = message;
    this.version = version;
  }
}
