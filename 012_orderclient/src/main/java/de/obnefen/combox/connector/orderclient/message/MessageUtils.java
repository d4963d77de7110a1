/*
 * Converts message objects to and from XML strings using one shared JAXB context built from
 * Registry when the class loads. Each call creates its own marshaller or unmarshaller from that
 * context.
 */
package de.obnefen.combox.connector.orderclient.message;

import java.io.StringReader;
import java.io.StringWriter;

public final class MessageUtils {
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory
            .getLogger(MessageUtils.class);
    /**
     * Built once during class initialization, so a failure here surfaces as
     * ExceptionInInitializerError on first use of the class.
     */
    private static final javax.xml.bind.JAXBContext context = createJaxbContext();

    private static javax.xml.bind.JAXBContext createJaxbContext() {
        try {
            logger.info("Initializing JAXB Context");
            return javax.xml.bind.JAXBContext.newInstance(Registry.class);
        } catch (javax.xml.bind.JAXBException e) {
            logger.error("Failed to initialize JAXB Context. Exception was {}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public static javax.xml.bind.JAXBContext getContext() {
        return context;
    }

    public static String marshal(Object o) throws javax.xml.bind.JAXBException {
        // A new Marshaller is made for each call because JAXB marshallers are not thread-safe,
        // while the shared context is.
        javax.xml.bind.Marshaller m = context.createMarshaller();
        StringWriter sw = new StringWriter();
        m.marshal(o, sw);

        return sw.toString();
    }

    public static <T> T unmarshal(String xml, Class<T> expectedType) throws javax.xml.bind.JAXBException {
        StringReader r = new StringReader(xml);
        Object result = context.createUnmarshaller().unmarshal(r);
        // These checks run only with assertions enabled; otherwise a mismatched root type fails at
        // cast with ClassCastException.
        assert result != null;
        assert expectedType.isInstance(result);
        return expectedType.cast(result);
    }
}
