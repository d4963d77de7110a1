/*
 * Maps the order-client-config XML document to user24 credentials, proxy credentials and a set of
 * brand entries, each a nested class with its own root element name. toDebugString renders the
 * same data as XML-like text for logging, with passwords masked.
 */
package de.obnefen.combox.connector.orderclient.message;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "order-client-config")
@XmlAccessorType(XmlAccessType.FIELD)
public class OrderClientConfig {
    @XmlElementRef
    public User24Settings user24Settings;

    @XmlElementRef
    public ProxySettings proxySettings;

    /**
     * BrandSettings does not override equals or hashCode, so identical brand entries are all kept,
     * and iteration order in toDebugString is not fixed.
     */
    @XmlElementRef
    public Set<BrandSettings> brandIdentity = new HashSet<BrandSettings>();

    public String toDebugString() {
        StringBuilder result = new StringBuilder();

        result.append("<order-client-config>");
        if (user24Settings != null) {
            // The password is always printed as eight asterisks, whatever its value or even if
            // null, so its length and presence are not revealed.
            result.append("<user24 account=\"" + user24Settings.accountLogin + "\" user=\"" +
                    user24Settings.userLogin + "\" password=\"********\"></user24>");
        }

        if (proxySettings != null) {
            result.append("<proxy user=\"" + proxySettings.user + "\" password=\"********\"></proxy>");
        }

        // Each brand produces its own element, so an empty set yields just the opening and closing
        // tags.
        for (BrandSettings b : brandIdentity) {
            result.append("<brand code=\"" + b.code + "\" dealer=\"" + b.dmsDealer + "\" region=\"" +
                    b.dmsRegion + "\"></brand>");
        }

        result.append("</order-client-config>");

        return result.toString();
    }

    @XmlRootElement(name = "user24")
    public static class User24Settings {
        @XmlAttribute(name = "account")
        public String accountLogin;

        @XmlAttribute(name = "user")
        public String userLogin;

        @XmlAttribute(name = "password")
        public String userPassword;
    }

    @XmlRootElement(name = "proxy")
    public static class ProxySettings {
        @XmlAttribute
        public String user;

        @XmlAttribute
        public String password;
    }

    @XmlRootElement(name = "brand")
    public static class BrandSettings {
        @XmlAttribute(required = true)
        public String code;

        @XmlAttribute(name = "dealer")
        public String dmsDealer;

        @XmlAttribute(name = "region")
        public String dmsRegion;
    }
}
