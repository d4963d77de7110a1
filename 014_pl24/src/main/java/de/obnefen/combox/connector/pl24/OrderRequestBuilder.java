/*
 * Builds the lock and retrieve request documents from classpath templates, filling in the
 * authentication element and the order-id attribute. Each build call loads its template through a
 * static cache shared by all instances and deep-copies it, so the cached original is never
 * modified. applyCredentials then writes either the order token or the configured account, user
 * and password. setOrderIdAttribute writes the order ID. The templates must hold exactly one
 * authentication element and one lock or retrieval element, with application and order-id
 * attributes already defined, because those are only updated, not created.
 */
package de.obnefen.combox.connector.pl24;

import de.obnefen.combox.support.Application;
import de.obnefen.combox.support.Validate;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.api.OrderHeader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OrderRequestBuilder {
    Logger logger = LoggerFactory.getLogger(getClass());
    private static final String LOCK_ORDER_TEMPLATE = "de/obnefen/combox/connector/pl24/template/LockOrderTemplate.xml";
    private static final String RETRIEVE_ORDER_TEMPLATE = "de/obnefen/combox/connector/pl24/template/RetrieveOrderTemplate.xml";
    private static final String AUTHENTICATION_TAG = "poi:authentication";
    private static final String ORDER_LOCK_TAG = "poi:order-lock";
    private static final String ORDER_RETRIEVAL_TAG = "poi:order-retrieval";
    private static final String ORDER_ID_ATTRIBUTE = "order-id";
    private static final String ACCOUNT_ATTRIBUTE = "account";
    private static final String PASSWORD_ATTRIBUTE = "password";
    private static final String USER_ATTRIBUTE = "user";
    private static final String TOKEN_ATTRIBUTE = "token";
    private static final String APPLICATION_ATTRIBUTE = "application";
    /**
     * Holds the parsed originals keyed by classpath location, with no eviction. Callers only ever
     * receive deep copies from loadTemplate.
     */
    private static Map<String, Document> documentCache = new HashMap<String, Document>();
    private ConnectorContext containerApi;
    /**
     * Created with default settings, so it is not namespace aware. Tags are then found by their
     * qualified names, such as "poi:authentication".
     */
    private DocumentBuilderFactory documentBuilderFactory;

    OrderRequestBuilder(ConnectorContext containerApi) {
        Validate.requireNotNull(containerApi, "ConnectorContext");
        this.containerApi = containerApi;
        this.documentBuilderFactory = DocumentBuilderFactory.newInstance();
    }

    /**
     * The order's destinationSystem is the application source here, so the lock request always
     * gets its application attribute set. Credentials are applied before the order ID, and each
     * step requires its single target element.
     */
    Document buildLockOrderDocument(OrderHeader orderInfo) {
        Validate.requireNotNull(orderInfo, "Order");

        Document doocument = loadTemplate(LOCK_ORDER_TEMPLATE);
        applyCredentials(doocument, orderInfo.destinationSystem, orderInfo);
        setOrderIdAttribute(doocument, orderInfo.orderId, ORDER_LOCK_TAG);

        return doocument;
    }

    Document buildRetrieveOrderDocument(OrderHeader orderInfo) {
        Document doocument = loadTemplate(RETRIEVE_ORDER_TEMPLATE);
        // Passing null as the application source leaves the template's application attribute value
        // untouched.
        applyCredentials(doocument, null, orderInfo);
        setOrderIdAttribute(doocument, orderInfo.orderId, ORDER_RETRIEVAL_TAG);

        return doocument;
    }

    /**
     * Loads the request template with the given location.
     *
     * @param templateLocation The location (classpath based) of the request template.
     * @return A copy of the loaded request template document.
     */
    private Document loadTemplate(String templateLocation) {

        Document template;

        // Each checked exception from parsing is logged and wrapped in a ConnectorException with
        // its own message, so callers see one exception type.
        try {
            template = this.getCachedTemplate(templateLocation);
        } catch (ParserConfigurationException e) {
            logger.error("Document builder could not be created.", e);
            throw new ConnectorException("Document builder could not be created.", e);
        } catch (SAXException e) {
            logger.error("Could not parse request template.", e);
            throw new ConnectorException("Could not parse request template.", e);
        } catch (IOException e) {
            logger.error("Errors while template file's processing.", e);
            throw new ConnectorException("Errors while template file's processing.", e);
        } catch (URISyntaxException e) {
            logger.error("Template file not found.", e);
            throw new ConnectorException("Template file not found.", e);
        }

        // getOwnerDocument returns null for a Document node, which is the case here because the
        // whole template is cloned. The clone itself is then cast and returned.
        Node clone = template.cloneNode(true);
        Document copy = clone.getOwnerDocument();
        if (copy == null) {
            copy = Document.class.cast(clone);
        }

        return copy;
    }

    /**
     * The tag must occur exactly once. Zero or several matches throw IllegalArgumentException,
     * which is not wrapped in a ConnectorException here.
     */
    private Node findSingleElement(Document document, String tagName) {

        Node authenticationNode;
        // The whole document is searched, so a matching tag anywhere counts toward the required
        // single match.
        NodeList result = document.getElementsByTagName(tagName);
        if (result != null && result.getLength() == 1) {
            authenticationNode = result.item(0);
        } else {
            throw new IllegalArgumentException("Invalid document structure. '" + tagName + "' element not found.");
        }
        return authenticationNode;
    }

    private Document getCachedTemplate(String templateLocation)
            throws IOException, ParserConfigurationException, SAXException, URISyntaxException {

        // On a cache miss, the template is read through the context class loader, parsed once and
        // stored, so later calls for the same location do no I/O. The stream is closed after
        // parsing.
        Document document = documentCache.get(templateLocation);

        if (document == null) {
            try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(templateLocation)) {
                document = this.documentBuilderFactory.newDocumentBuilder().parse(is);
            }
            documentCache.put(templateLocation, document);
        }

        return document;

    }

    /**
     * Sets the authentication attributes of the given request document: the order's token if present, else the
     * configured account, user and password. Sets the application attribute if an application source is given.
     *
     * @param document The request document.
     * @param applicationSource The source of the application attribute value, may be null.
     * @param orderInfo The order whose token is used.
     */
    private void applyCredentials(Document document, Application applicationSource, OrderHeader orderInfo) {

        // A null document is logged and skipped without throwing.
        if (document == null) {
            logger.error("Missing Document!?.");
            return;
        }

        Node authenticationNode = findSingleElement(document, AUTHENTICATION_TAG);

        NamedNodeMap attributes = authenticationNode.getAttributes();

        // A non-blank token takes precedence: the account, user and password settings are then not
        // read or written.
        if (StringUtils.isNotBlank(orderInfo.token)) {
            Attr tokenAttribute = document.createAttribute(TOKEN_ATTRIBUTE);
            tokenAttribute.setNodeValue(orderInfo.token);
            attributes.setNamedItem(tokenAttribute);
        } else {
            String account = containerApi.getValue(Setting.accountLogin);
            String user = containerApi.getValue(Setting.userLogin);
            String password = containerApi.getValue(Setting.userPassword);

            // All three values must be non-blank. Otherwise a ConnectorException is thrown before any
            // attribute is written.
            if (StringUtils.isBlank(account) || StringUtils.isBlank(user) || StringUtils.isBlank(password)) {
                throw new ConnectorException("Missing partslink24 credentials");
            }
            // setNamedItem replaces an existing attribute of the same name, so template
            // placeholders are overwritten rather than duplicated.
            Attr accountAttribute = document.createAttribute(ACCOUNT_ATTRIBUTE);
            accountAttribute.setNodeValue(account);
            attributes.setNamedItem(accountAttribute);

            Attr userAttribute = document.createAttribute(USER_ATTRIBUTE);
            userAttribute.setNodeValue(user);
            attributes.setNamedItem(userAttribute);

            Attr passwordAttribute = document.createAttribute(PASSWORD_ATTRIBUTE);
            passwordAttribute.setNodeValue(password);
            attributes.setNamedItem(passwordAttribute);
        }

        // The application attribute is looked up on the authentication element. It is changed only
        // when a source is given, so a lock template must define it.
        Node appNameAttributeNode = attributes.getNamedItem(APPLICATION_ATTRIBUTE);

        if (applicationSource != null) {
            appNameAttributeNode.setNodeValue(applicationSource.getPartslink24Application());
        }
    }

    /**
     * Sets the order ID attribute of the given tag.
     *
     * @param orderId The order ID to set.
     */
    private void setOrderIdAttribute(Document document, String orderId, String tagName) {
        // The single matching element must already carry an order-id attribute, whose value is
        // replaced with the given ID.
        Node orderLockNode = findSingleElement(document, tagName);
        Node orderIdAttributeNode = orderLockNode.getAttributes().getNamedItem(ORDER_ID_ATTRIBUTE);
        orderIdAttributeNode.setNodeValue(orderId);
    }
}
