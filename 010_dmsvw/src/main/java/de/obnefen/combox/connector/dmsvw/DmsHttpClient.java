/*
 * Posts XML request bodies to the VW dms over HTTP and returns the raw response body as a UTF-8
 * string. URL building, post creation, execution and release are inherited from the crypto
 * DmsHttpClient. The constructor also prepares a JAXB marshaller and unmarshaller per message
 * type. postToDms is the one request path: build the URL from the connect info, attach the body,
 * execute under the config id, read the body, and release the request in every case.
 */
package de.obnefen.combox.connector.dmsvw;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.crypto.DmsConfigManager;
import de.obnefen.combox.connector.dms.ConnectCheckInfo;
import de.obnefen.combox.connector.dmsvw.message.request.getorder.GetOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.request.getstockinfo.GetStockInformationRequest;
import de.obnefen.combox.connector.dmsvw.message.request.listorder.ListOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.request.updateorder.UpdateOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.response.getorder.GetOrderResponse;
import de.obnefen.combox.connector.dmsvw.message.response.getstockinfo.GetStockInformationResponse;
import de.obnefen.combox.connector.dmsvw.message.response.listorder.ListOrderResponse;
import de.obnefen.combox.connector.dmsvw.message.response.updateorder.UpdateOrderResponse;

import java.io.IOException;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to send (http post) requests to the VW dms and receive back the response.
 */
public class DmsHttpClient extends de.obnefen.combox.connector.crypto.DmsHttpClient {

    private static final Logger LOG = LoggerFactory.getLogger(DmsHttpClient.class);

    Marshaller getOrderMarshaller;
    Marshaller stockInfoMarshaller;
    Marshaller listOrderMarshaller;
    Marshaller updateOrderMarshaller;
    Unmarshaller getOrderUnmarshaller;
    Unmarshaller stockInfoUnmarshaller;
    Unmarshaller listOrderUnmarshaller;
    Unmarshaller updateOrderUnmarshaller;

    /**
     * Each message type gets its own marshaller and unmarshaller, and the marshallers write UTF-8.
     * A JAXBException is logged and rethrown as ConnectorException, so construction fails.
     */
    public DmsHttpClient(ConnectorContext connector, Set<String> files) {
        // The superclass receives the connector and the key file names first; the JAXB setup below
        // runs only if that constructor returns normally.
        super(connector, files);
        try {
            getOrderMarshaller = JAXBContext.newInstance(GetOrderRequest.class).createMarshaller();
            getOrderMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            stockInfoMarshaller = JAXBContext.newInstance(GetStockInformationRequest.class).createMarshaller();
            stockInfoMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            listOrderMarshaller = JAXBContext.newInstance(ListOrderRequest.class).createMarshaller();
            listOrderMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            updateOrderMarshaller = JAXBContext.newInstance(UpdateOrderRequest.class).createMarshaller();
            updateOrderMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

            getOrderUnmarshaller = JAXBContext.newInstance(GetOrderResponse.class).createUnmarshaller();
            stockInfoUnmarshaller = JAXBContext.newInstance(GetStockInformationResponse.class).createUnmarshaller();
            listOrderUnmarshaller = JAXBContext.newInstance(ListOrderResponse.class).createUnmarshaller();
            updateOrderUnmarshaller = JAXBContext.newInstance(UpdateOrderResponse.class).createUnmarshaller();

        }
        catch (JAXBException e) {
            LOG.error("JAXB-Initialisation error " + e);
            throw new ConnectorException("JAXB-Initialisation error: " + e.getMessage());
        }
    }

    public String postToDms(String xml, ConnectCheckInfo params, String defaultCommandDetail) {
        // The command detail and the ".bb" suffix go to the inherited buildUrl together with the
        // configured base URL; DmsVwPlugin passes ShopData for stock requests and the converted
        // order category for order requests.
        String url = buildUrl(params.url, defaultCommandDetail, ".bb");
        HttpPost post = createPost(url, params.configId, null, null);
        HttpEntity entity = null;
        try {
            // Request, response headers and response body are logged only when the inherited
            // isEnabledFor check on this xml and the two markers returns true; the flag is
            // computed once, so all three log points agree.
            boolean trace = isEnabledFor(xml, new String[] {"GetStockInformation", "056115561G"});
            if (trace) {
                LOG.debug("Sending to DMS {}: {}", url, xml);
            }
            // The body is sent as UTF-8, the same encoding the JAXB marshallers declare in their
            // output.
            post.setEntity(new StringEntity(xml, "UTF-8"));
            HttpResponse response = execute(post, params.configId);
            if (trace) {
                DmsConfigManager.logResponseHeaders(response);
            }
            entity = response.getEntity();
            // The whole response body is read into a string before the finally block hands the
            // entity to releaseRequest.
            String xmlResponse = IOUtils.toString(entity.getContent(), "UTF-8");
            if (trace) {
                LOG.debug("Received from DMS: {}", xmlResponse);
            }
            return xmlResponse;
        }
        catch (IOException ex) {
            LOG.error("Error sending DMS request " + ex);
            // IO failures reach the caller as ConnectorException with the cause attached. No partial
            // response is returned.
            throw new ConnectorException("Error sending DMS request ", ex);
        }
        finally {
            // Runs on success and on failure; entity is still null if execute threw, so
            // releaseRequest can receive a null entity.
            releaseRequest(entity, params.configId, post);
        }
    }

}
