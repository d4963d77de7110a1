/*
 * Binds the empty list-settings request; its root element name is its entire content.
 */
package de.obnefen.combox.connector.relayclient.message;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "list-settings")
public class ListSettingsAction extends AbstractAction {

}
