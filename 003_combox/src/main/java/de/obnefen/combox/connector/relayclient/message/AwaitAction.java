/*
 * Binds the await-request message, whose only data is an integer timeout attribute; left unset it
 * is written as 0.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "await-request")
public class AwaitAction extends AbstractAction {
	
	@XmlAttribute(name = "timeout")
	public int timeout;

}
