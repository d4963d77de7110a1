/*
 * Empty action that marshals as a bare alive-check element with no content.
 */
package de.obnefen.combox.connector.messengerserver.message;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "alive-check")
public class AliveCheckAction extends AbstractAction {
}
