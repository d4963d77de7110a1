/*
 * Software update notice giving an update level, plus the HTTP host, port and path as separate
 * child elements.
 */
package de.obnefen.combox.connector.messengerserver.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "software-update")
public class SoftwareUpdateAction extends AbstractAction {
    
    /**
     * The Integer wrapper lets the attribute be absent; null is omitted rather than written as 0.
     */
    @XmlAttribute(name = "update-level")
    public Integer updateLevel;

    @XmlElement(name = "http-host")
    public String httpHost;

    /**
     * The port is a string, so no numeric check happens here.
     */
    @XmlElement(name = "http-port")
    public String httpPort;

    @XmlElement(name = "http-path")
    public String httpPath;
}
