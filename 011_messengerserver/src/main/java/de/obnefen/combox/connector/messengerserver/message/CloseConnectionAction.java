/*
 * Empty action that marshals as a bare close-connection element with no data.
 */
package de.obnefen.combox.connector.messengerserver.message;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "close-connection")
public class CloseConnectionAction extends AbstractAction {
}
