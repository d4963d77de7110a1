/*
 * Serves as the JAXB registry for this message package. Each no-argument create method returns a
 * new, empty instance of one bound class, and nested classes get their own methods whose names
 * join the outer and inner class names. The one-argument createMessage wraps any MessageBaseXml
 * payload in the global element named "message". This matches the @XmlElementRef payload field of
 * OrderGatewayMessageXml, which is how the payload gets its element name during marshalling.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * The element name has an empty namespace URI, so the "message" element is unqualified, like
     * the other element names in these classes.
     */
    private final static QName _Message_QNAME = new QName("", "message");

    
    /**
     * JAXB creates the registry through this public no-argument constructor, so it must stay.
     */
    public ObjectFactory() {
    }

    
    /**
     * Returns a bare object with every field null; callers set the required elements themselves
     * before marshalling.
     */
    public OrderGetResultRequestXml createOrderGetResultRequestXml() {
        return new OrderGetResultRequestXml();
    }

    
    public OrderListResultRequestXml createOrderListResultRequestXml() {
        return new OrderListResultRequestXml();
    }

    
    public OrderRetrieveResponseXml createOrderRetrieveResponseXml() {
        return new OrderRetrieveResponseXml();
    }

    
    public OrderTransferredRequestXml createOrderTransferredRequestXml() {
        return new OrderTransferredRequestXml();
    }

    
    public StockInformationResultRequestXml createStockInformationResultRequestXml() {
        return new StockInformationResultRequestXml();
    }

    
    public ServiceInterfaceEventXml createServiceInterfaceEventXml() {
        return new ServiceInterfaceEventXml();
    }

    
    public Payment createPayment() {
        return new Payment();
    }

    
    /**
     * For nested types the method name is the outer class name followed by the inner one, for
     * example Payment plus PaymentMethod.
     */
    public Payment.PaymentMethod createPaymentPaymentMethod() {
        return new Payment.PaymentMethod();
    }

    
    public StockInformationResultRequestXml.Item createStockInformationResultRequestXmlItem() {
        return new StockInformationResultRequestXml.Item();
    }

    
    public OrderGatewayMessageXml createOrderGatewayMessageXml() {
        return new OrderGatewayMessageXml();
    }

    
    public Analytics createAnalytics() {
        return new Analytics();
    }

    
    public CommandsAvailableResultRequestXml createCommandsAvailableResultRequestXml() {
        return new CommandsAvailableResultRequestXml();
    }

    
    /**
     * This overload returns the Message type, which holds text plus a level attribute; it is not
     * the payload element that the createMessage(MessageBaseXml) overload builds.
     */
    public Message createMessage() {
        return new Message();
    }

    
    public OrderGetResultRequestXml.Order createOrderGetResultRequestXmlOrder() {
        return new OrderGetResultRequestXml.Order();
    }

    
    public OrderListResultRequestXml.Order createOrderListResultRequestXmlOrder() {
        return new OrderListResultRequestXml.Order();
    }

    
    public OrderRetrieveRequestXml createOrderRetrieveRequestXml() {
        return new OrderRetrieveRequestXml();
    }

    
    public OrderRetrieveResponseXml.Order createOrderRetrieveResponseXmlOrder() {
        return new OrderRetrieveResponseXml.Order();
    }

    
    public OrderTransferredRequestXml.Item createOrderTransferredRequestXmlItem() {
        return new OrderTransferredRequestXml.Item();
    }

    
    public OrderNotifyResultXml createOrderNotifyResultXml() {
        return new OrderNotifyResultXml();
    }

    
    public StockInformationResultRequestXml.NoraSettings createStockInformationResultRequestXmlNoraSettings() {
        return new StockInformationResultRequestXml.NoraSettings();
    }

    
    public ServiceInterfaceEventXml.Article createServiceInterfaceEventXmlArticle() {
        return new ServiceInterfaceEventXml.Article();
    }

    
    public Description createDescription() {
        return new Description();
    }

    
    public Discount createDiscount() {
        return new Discount();
    }

    
    public OrderType createOrderType() {
        return new OrderType();
    }

    
    public Extension createExtension() {
        return new Extension();
    }

    
    public Mileage createMileage() {
        return new Mileage();
    }

    
    public PriceWithSource createPriceWithSource() {
        return new PriceWithSource();
    }

    
    public Address createAddress() {
        return new Address();
    }

    
    public Totals createTotals() {
        return new Totals();
    }

    
    public Total createTotal() {
        return new Total();
    }

    
    public GetItem createGetItem() {
        return new GetItem();
    }

    
    public GetArticleData createGetArticleData() {
        return new GetArticleData();
    }

    
    public GetLabourData createGetLabourData() {
        return new GetLabourData();
    }

    
    public RetrieveItem createRetrieveItem() {
        return new RetrieveItem();
    }

    
    public RetrieveArticleData createRetrieveArticleData() {
        return new RetrieveArticleData();
    }

    
    public RetrieveLabourData createRetrieveLabourData() {
        return new RetrieveLabourData();
    }

    
    /**
     * Three levels of nesting give the name Payment, PaymentMethod and Provider joined together.
     */
    public Payment.PaymentMethod.Provider createPaymentPaymentMethodProvider() {
        return new Payment.PaymentMethod.Provider();
    }

    
    public StockInformationResultRequestXml.Item.Price createStockInformationResultRequestXmlItemPrice() {
        return new StockInformationResultRequestXml.Item.Price();
    }

    
    public StockInformationResultRequestXml.Item.Store createStockInformationResultRequestXmlItemStore() {
        return new StockInformationResultRequestXml.Item.Store();
    }

    
    @XmlElementDecl(namespace = "", name = "message")
    public JAXBElement<MessageBaseXml> createMessage(MessageBaseXml value) {
        // The scope argument is null, which makes this a global declaration rather than one tied
        // to a containing class; the value is stored as given, without copying.
        return new JAXBElement<MessageBaseXml>(_Message_QNAME, ((Class) MessageBaseXml.class), null, ((MessageBaseXml) value));
    }

}
