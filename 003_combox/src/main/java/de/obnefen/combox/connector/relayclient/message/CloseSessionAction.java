/*
 * Binds the empty close-session message; the element name alone carries its meaning.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "close-session")
public class CloseSessionAction extends AbstractAction {
}
