/*
 * Action carrying a set of message filter brands, each written as its own brand child element.
 */
package de.obnefen.combox.connector.messengerserver.message;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "available-message-filter")
public class AvailableMessageFilterAction extends AbstractAction {

    /**
     * Because this is a HashSet, the order of brand children in the output is unspecified.
     * MessageFilterBrand does not override equals, so only the same instance is deduplicated.
     */
    @XmlElementRef 
    public Set<MessageFilterBrand> brandSet = new HashSet<MessageFilterBrand>();
}
