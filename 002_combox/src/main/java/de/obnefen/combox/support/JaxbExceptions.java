/*
 * Turns a JAXBException into a thrown ConnectorException that keeps the original exception as its
 * cause.
 */
package de.obnefen.combox.support;

import javax.xml.bind.JAXBException;

import org.xml.sax.SAXParseException;

import de.obnefen.combox.connector.ConnectorException;

public class JaxbExceptions {
    public static void toConnectorException(JAXBException jaxbEx) throws ConnectorException {
        String message;
        // A linked SAXParseException carries the parser's own message, which is more specific than
        // the generic fallback text.
        if (jaxbEx.getLinkedException() != null && jaxbEx.getLinkedException() instanceof SAXParseException) {
            message = jaxbEx.getLinkedException().getMessage();
        } else {
            message = "Error generating or parsing XML";
        }
        throw new ConnectorException(message, jaxbEx);
    }
}
