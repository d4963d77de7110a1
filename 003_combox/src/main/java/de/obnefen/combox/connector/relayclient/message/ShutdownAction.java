package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * Shutdown request sent as a "shutdown-request" action; it carries no further data.
 * 
 */

@XmlRootElement(name = "shutdown-request")
public class ShutdownAction extends AbstractAction {

}
