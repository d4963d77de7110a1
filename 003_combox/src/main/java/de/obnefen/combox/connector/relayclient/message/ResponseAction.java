/*
 * Binds a "response" action for JAXB, where the code attribute passes through ResponseCodeAdapter
 * and the optional message is a child element. The nested enum builds a name-to-constant map once,
 * when the class loads. findByValue uses that map and turns any name it does not know into ERROR.
 */
package de.obnefen.combox.connector.relayclient.message;

import de.obnefen.combox.common.ResponseCodeAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A general response indicating a status, given as a {@link ResponseCode} and an optional message.
 */
@XmlRootElement(name = "response")
public class ResponseAction extends AbstractAction {

    /**
     * Shared with the nested enum, which logs unknown code names through it.
     */
    final static Logger            logger = LoggerFactory.getLogger (ResponseAction.class);

    @XmlAttribute
    @XmlJavaTypeAdapter (ResponseCodeAdapter.class)
    public ResponseCode            code;

    @XmlElement()
    public String                  message;

    @XmlType(name = "code")
    @XmlEnum()
    public enum ResponseCode {

        OK, AUTHENTICATION_ERROR, SESSION_EXPIRED, SESSION_DUPLICATE, ERROR, PING,

        CREDENTIALS_INVALID,

        ACCOUNT_DISABLED,

        USER_DISABLED,

        USER_BLOCKED,

        NO_FREE_LICENSE;

        /**
         * Keyed by toString(), which is the constant name here because the enum does not override
         * it. The map is wrapped as unmodifiable after filling, so lookups cannot change it.
         */
        private static final Map<String, ResponseCode> NAME_TO_CODE;

        static {
            final Map<String, ResponseCode> m = new HashMap<String, ResponseCode>();
            for (final ResponseCode element : ResponseCode.values()) {
                m.put(element.toString(), element);
            }
            NAME_TO_CODE = Collections.unmodifiableMap(m);
        }

        /**
         * Looks up a code by its name; unknown names are logged and mapped to {@link #ERROR}.
         */
        public static ResponseCode findByValue(final String value) {
            // The lookup is case-sensitive, and a null value is also not found. For example, "OK"
            // gives OK, while "ok" is logged and gives ERROR.
            ResponseCode result = NAME_TO_CODE.get(value);
            if (null == result) {
                ResponseAction.logger.error("Unknown value '{}' for ResponseCode.", value);
                result = ERROR;
            }
            return result;
        }

    }

}
