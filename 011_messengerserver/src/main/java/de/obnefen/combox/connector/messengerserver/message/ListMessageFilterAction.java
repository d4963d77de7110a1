/*
 * Empty action marshalled as a bare list-message-filter element, carrying no data.
 */
package de.obnefen.combox.connector.messengerserver.message;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "list-message-filter")
public class ListMessageFilterAction extends AbstractAction {
}
