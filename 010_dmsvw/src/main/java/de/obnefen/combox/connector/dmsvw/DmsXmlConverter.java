package de.obnefen.combox.connector.dmsvw;

import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.dmsvw.message.request.getorder.GetOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.request.listorder.ListOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.request.updateorder.UpdateOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.response.getorder.GetOrderResponse;
import de.obnefen.combox.connector.dmsvw.message.response.listorder.ListOrderResponse;
import de.obnefen.combox.connector.dmsvw.message.response.updateorder.UpdateOrderResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to unmarshall (or marshall) the different xml messages.
 */
public class DmsXmlConverter {

    private static final Logger LOG = LoggerFactory.getLogger(DmsXmlConverter.class);

    /**
     * Marshaller is not necessarily thread safe, we will need none for parallel requests.
     */
    private Marshaller getOrderMarshaller;
    private Marshaller listOrderMarshaller;
    private Marshaller updateOrderMarshaller;

    /**
     * Unmarshaller is not necessarily thread safe, we will need none for parallel requests.
     */
    private Unmarshaller getOrderUnmarshaller;
    private Unmarshaller listOrderUnmarshaller;
    private Unmarshaller updateOrderUnmarshaller;

    /**
     * Each message type has its own JAXB context. A JAXBException is logged and rethrown as
     * ConnectorException, so construction fails.
     */
    public DmsXmlConverter() {
        try {
            this.getOrderMarshaller = JAXBContext.newInstance(GetOrderRequest.class).createMarshaller();
            this.getOrderMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            this.listOrderMarshaller = JAXBContext.newInstance(ListOrderRequest.class).createMarshaller();
            this.listOrderMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            this.updateOrderMarshaller = JAXBContext.newInstance(UpdateOrderRequest.class).createMarshaller();
            this.updateOrderMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            this.getOrderUnmarshaller = JAXBContext.newInstance(GetOrderResponse.class).createUnmarshaller();
            this.listOrderUnmarshaller = JAXBContext.newInstance(ListOrderResponse.class).createUnmarshaller();
            this.updateOrderUnmarshaller = JAXBContext.newInstance(UpdateOrderResponse.class).createUnmarshaller();
        }
        catch (JAXBException e) {
            LOG.error("JAXB init error " + e);
            throw new ConnectorException("JAXB init error: " + e.getMessage());
        }
    }


    public String toXml(ListOrderRequest listOrderRequest) {
        return marshal(listOrderRequest, this.listOrderMarshaller);
    }

    public ListOrderResponse parseListOrderResponse(String getOrderResponseXml) {
        // The cast expects the unmarshalled root to be a ListOrderResponse. Any other root raises
        // ClassCastException, not ConnectorException.
        return (ListOrderResponse) unmarshal(getOrderResponseXml, this.listOrderUnmarshaller);
    }

    public String toXml(GetOrderRequest getOrderRequest) {
        return marshal(getOrderRequest, this.getOrderMarshaller);
    }

    public GetOrderResponse parseGetOrderResponse(String getOrderResponseXml) {
        return (GetOrderResponse) unmarshal(getOrderResponseXml, this.getOrderUnmarshaller);
    }

    public String toXml(UpdateOrderRequest updateOrderRequest) {
        return marshal(updateOrderRequest, this.updateOrderMarshaller);
    }

    public UpdateOrderResponse parseUpdateOrderResponse(String updateOrderResponseXml) {
        return (UpdateOrderResponse) unmarshal(updateOrderResponseXml, this.updateOrderUnmarshaller);
    }

    /**
     * A fresh StringWriter per call means no output buffer is shared between messages. JAXB and IO
     * errors become ConnectorException carrying the failing class name and the cause's message, but not
     * the cause itself.
     */
    public String marshal(Object xmlObject, Marshaller marshaller) {
        String rtr = "";
        StringWriter stringWriter;
        try {
            stringWriter = new StringWriter();
            marshaller.marshal(xmlObject, stringWriter);
            rtr = stringWriter.toString();
            stringWriter.close();
        }
        catch (IOException | JAXBException e) {
            String message = "Error converting '" + xmlObject.getClass().getSimpleName() + "' to xml string";
            LOG.error(message + ": " + e);
            throw new ConnectorException(message + ": " + e.getMessage());
        }
        return rtr;
    }

    /**
     * The string is turned into UTF-8 bytes and read through a StAX reader. The external-entity
     * setting therefore applies before JAXB sees the input.
     */
    private Object unmarshal(String xml, Unmarshaller unmarshaller) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            // external entities in the DMS response are not resolved
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader reader = inputFactory.createXMLStreamReader(inputStream);
            return unmarshaller.unmarshal(reader);
        }
        catch (JAXBException | XMLStreamException e) {
            LOG.error("JAXB unmarshall error: " + e);
            // Parse failures reach the caller as ConnectorException with only the cause's message. No
            // partial object is returned.
            throw new ConnectorException("JAXB unmarshall error: " + e.getMessage());
        }
    }
}
