/*
 * Registration request from a client, carrying the software version with update level, host name
 * and user, locale, notification email addresses and a brand message filter. Two nested static
 * classes bind the version and message-filter child elements, each referenced by its root element
 * name.
 */
package de.obnefen.combox.connector.messengerserver.message;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name = "register-client")
public class RegisterClientAction extends AbstractAction {

    /**
     * Written as a version element whose update-level attribute and text come from
     * SoftwareVersion.
     */
    @XmlElementRef
    public SoftwareVersion version;
    
    @XmlElement
    public String hostname;
    
    @XmlElement
    public String hostuser;

    @XmlElement
    public String locale;
    
    /**
     * Each address becomes its own notification-email element, with no wrapper element around
     * them.
     */
    @XmlElement(name = "notification-email")
    public Set<String> notificationEmails = new HashSet<String>();

    @XmlElementRef
    public MessageFilter messageFilter;

    /**
     * This class must stay static so JAXB can instantiate it without an enclosing instance.
     */
    @XmlRootElement(name = "version")
    public static class SoftwareVersion {
        
        @XmlAttribute(name = "update-level")
        public Integer updateLevel;
        
        @XmlValue
        public String version;
    }

    @XmlRootElement(name = "message-filter")
    public static class MessageFilter {
        
        /**
         * Boolean wrapper, so an absent include-all attribute stays null rather than false.
         */
        @XmlAttribute(name = "include-all")
        public Boolean includeAll;    
        
        @XmlElementRef
        public Set<MessageFilterBrand> brandSet = new HashSet<MessageFilterBrand>();    
    }
}
