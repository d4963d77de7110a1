/*
 * Converts an unmarshalled retrieve-order response into an OrderRequest and turns XML into text
 * with the first password attribute value masked. toOrderData copies order options, customer data,
 * status, the first comment, dates, up to three addresses and one ArticleItem per order line. It
 * takes the dealer login from the ConnectorContext and the dealer number from the OrderHeader. It
 * also keeps the raw response XML that PoiClient stored on the message. All methods are static and
 * share no state, and both serializers finish through maskPassword.
 */
package de.obnefen.combox.connector.pl24;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.Validate;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.api.Address;
import de.obnefen.combox.connector.api.ArticleItem;
import de.obnefen.combox.connector.api.OrderHeader;
import de.obnefen.combox.connector.api.OrderRequest;
import de.obnefen.combox.connector.api.OrderType;
import de.obnefen.combox.connector.pl24.message.RetrieveOrderResultMessage;
import de.obnefen.combox.connector.pl24.message.RetrieveOrderResultMessage.CustomerData;
import de.obnefen.combox.connector.pl24.message.RetrieveOrderResultMessage.Options;
import de.obnefen.combox.connector.pl24.message.RetrieveOrderResultMessage.OrderComment;
import de.obnefen.combox.connector.pl24.message.RetrieveOrderResultMessage.OrderItem;

import java.io.StringWriter;
import java.util.Iterator;

import javax.xml.bind.Marshaller;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

/**
 * Static mapping from a retrieve-order response to the connector's OrderRequest, plus helpers that
 * render XML with the password masked.
 */
public class OrderMapper {

    /**
     * The private constructor keeps the class static-only.
     */
    private OrderMapper() {}

    /**
     * catalog, orderStatus, orderComment and orderItem are read without null checks, so the
     * response must carry them. options, customerData, submissionData and both addresses may be
     * absent; their target fields are then not assigned here.
     */
    public static OrderRequest toOrderData(RetrieveOrderResultMessage message, OrderHeader orderInfo, ConnectorContext containerApi) {
        OrderRequest orderData = new OrderRequest();

        RetrieveOrderResultMessage.Order order = message.order;
        orderData.brand = Brand.getByUser24(order.catalog.brand);

        Options options = order.options;
        if (options != null) {
            orderData.customerContractNumber = options.customerContractNumber;
            orderData.orderType = OrderType.findByValue(options.orderType);
            orderData.dispatchType = options.dispatchType;
            orderData.discountAmount = options.discountAmount;
            orderData.currency = options.currency;
        }

        CustomerData customerData = order.customerData;

        if (customerData != null) {
            orderData.customerNumber = customerData.customerNumber;
            // customerName is filled from customerNumber, as written.
            orderData.customerName = customerData.customerNumber;
            orderData.externalReference = customerData.externalReference;

            // A new Address is created only when customer data exists. CustomerData is passed to
            // copyAddress, so it is a subtype of the response Address.
            orderData.contactAddress = new Address();
            copyAddress(customerData, orderData.contactAddress);
        }

        // The dealer login comes from the connector setting read at mapping time, not from the
        // response.
        orderData.dealerAccountLogin = containerApi.getValue(Setting.accountLogin);
        orderData.dealerNumber = orderInfo.dealerNumber;
        orderData.orderId = order.orderStatus.orderId;
        orderData.orderStatus = order.orderStatus.statusType;

        // Only the first comment is mapped and any further ones are ignored. An empty list leaves
        // comment unset.
        Iterator<RetrieveOrderResultMessage.OrderComment> iterator = order.orderComment.iterator();

        if (iterator.hasNext()) {
            OrderComment comment = iterator.next();
            orderData.comment = comment.text;
        }

        if (order.submissionData != null) {
            orderData.orderDate = order.submissionData.orderDate;
            orderData.deliveryDate = order.submissionData.deliveryDate;
        }

        if (order.shippingAddress != null) {
            orderData.deliveryAddress = new Address();
            copyAddress(order.shippingAddress, orderData.deliveryAddress);
        }

        if (order.billingAddress != null) {
            orderData.invoiceAddress = new Address();
            copyAddress(order.billingAddress, orderData.invoiceAddress);
        }

        for (OrderItem orderItem : order.orderItem) {
            ArticleItem item = new ArticleItem();
            item.articleId = orderItem.articleId;
            item.articleName = orderItem.articleName;

            // Currency and tax rate are order-wide options copied onto each item. Without options,
            // both are null on every item.
            item.currency = options != null ? options.currency : null;
            // Position and sub-position are joined with a dot. For example, pos 3 with subPos 2
            // gives "3.2", and pos 3 with no subPos gives "3".
            item.externalReference = String.valueOf(orderItem.pos);
            if (orderItem.subPos != null) {
                item.externalReference += "." + String.valueOf(orderItem.subPos);
            }

            item.retailPrice = orderItem.retailPrice;
            item.recommendedRetailPrice = orderItem.recommendedRetailPrice;
            item.discount = orderItem.discount;
            item.taxRate = options != null ? options.taxRate : null;

            item.units = orderItem.units;
            item.vin = orderItem.vin;
            item.comment = orderItem.comment;

            // Items are appended to the list already held by orderData; the list itself is not
            // replaced.
            orderData.items.add(item);
        }

        // poiOrder receives the raw response text that PoiClient attached to the message after
        // unmarshalling.
        orderData.poiOrder = message.poiOrder;
        return orderData;
    }

    /**
     * Every field is copied one to one except country, where only its code is kept. A null country
     * leaves addressData.country as it was.
     */
    private static void copyAddress(RetrieveOrderResultMessage.Address address, Address addressData) {

        addressData.gender = address.gender;
        addressData.title = address.title;
        addressData.firstName = address.firstName;
        addressData.lastName = address.lastName;
        addressData.company = address.company;
        addressData.department = address.department;
        addressData.position = address.position;
        addressData.phone = address.phone;
        addressData.fax = address.fax;
        addressData.email = address.email;
        addressData.address1 = address.address1;
        addressData.address2 = address.address2;
        addressData.poBox = address.poBox;
        addressData.postalCode = address.postalCode;
        addressData.city = address.city;
        addressData.province = address.province;

        if (address.country != null) {
            addressData.country = address.country.code;
        }

    }

    @SneakyThrows
    public static final String nodeToString(Node node, Transformer transformer) {
        Validate.requireNotNull(node, "Node");
        Validate.requireNotNull(transformer, "Transformer");

        DOMSource domSource = new DOMSource(node);
        StringWriter stringWriter = new StringWriter();
        Result result = new StreamResult(stringWriter);
        transformer.transform(domSource, result);
        return maskPassword(stringWriter.toString());
    }

    /**
     * A null message yields the empty string. Otherwise the caller's marshaller is set to UTF-8
     * encoding, which stays set after the call, and the marshalled text is masked.
     */
    @SneakyThrows
    public static final String messageToString(RetrieveOrderResultMessage message, Marshaller marshaller) {
        if (message == null) {
            return "";
        }

        Validate.requireNotNull(marshaller, "marshaller");

        marshaller.setProperty("jaxb.encoding", "UTF-8");
        StringWriter writer = new StringWriter();
        marshaller.marshal(message, writer);
        return maskPassword(writer.toString());
    }

    /**
     * substringBetween takes the text between the first password=" and the next quote. replace
     * then swaps every occurrence of that text anywhere in the message: with password="abc" and
     * user="abc", both values become *******. With no password attribute, substringBetween returns
     * null and replace returns the message unchanged.
     */
    public static final String maskPassword(String message) {
        String passwordValue = StringUtils.substringBetween(message, "password=\"", "\"");
        return StringUtils.replace(message, passwordValue, "*******");
    }

}
