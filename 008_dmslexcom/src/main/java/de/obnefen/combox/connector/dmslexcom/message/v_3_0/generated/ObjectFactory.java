package de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link OrderListResponseXml }
     * 
     */
    public OrderListResponseXml createOrderListResponseXml() {
        // Every factory method here only calls the public no-arg constructor and sets nothing on
        // the new object. When a JAXBContext is built from this package name, JAXB finds the bound
        // classes through the return types of these methods. A new bound class in the package
        // therefore needs a matching create method here, or it stays unknown to that context.
        return new OrderListResponseXml();
    }

    /**
     * Create an instance of {@link StockInformationRequestXml }
     * 
     */
    public StockInformationRequestXml createStockInformationRequestXml() {
        return new StockInformationRequestXml();
    }

    /**
     * Create an instance of {@link StockInformationResponseXml }
     * 
     */
    public StockInformationResponseXml createStockInformationResponseXml() {
        return new StockInformationResponseXml();
    }

    /**
     * Create an instance of {@link StockInformationResponseXml.Item }
     * 
     */
    public StockInformationResponseXml.Item createStockInformationResponseXmlItem() {
        // Item inside StockInformationResponseXml is a static nested class, created without an
        // outer instance. It is a different class from the top-level Item returned by createItem,
        // so the two must not be mixed in a list.
        return new StockInformationResponseXml.Item();
    }

    /**
     * Create an instance of {@link ErrorResponseXml }
     * 
     */
    public ErrorResponseXml createErrorResponseXml() {
        return new ErrorResponseXml();
    }

    /**
     * Create an instance of {@link DmsMessageXml }
     * 
     */
    public DmsMessageXml createDmsMessageXml() {
        return new DmsMessageXml();
    }

    /**
     * Create an instance of {@link CommandsAvailableRequestXml }
     * 
     */
    public CommandsAvailableRequestXml createCommandsAvailableRequestXml() {
        return new CommandsAvailableRequestXml();
    }

    /**
     * Create an instance of {@link CommandsAvailableResponseXml }
     * 
     */
    public CommandsAvailableResponseXml createCommandsAvailableResponseXml() {
        return new CommandsAvailableResponseXml();
    }

    /**
     * Create an instance of {@link OrderAppendRequestXml }
     * 
     */
    public OrderAppendRequestXml createOrderAppendRequestXml() {
        return new OrderAppendRequestXml();
    }

    /**
     * Create an instance of {@link OrderType }
     * 
     */
    public OrderType createOrderType() {
        // OrderType carries text content plus a customer-contract attribute. Both start null on
        // the instance returned here.
        return new OrderType();
    }

    /**
     * Create an instance of {@link Address }
     * 
     */
    public Address createAddress() {
        return new Address();
    }

    /**
     * Create an instance of {@link Item }
     * 
     */
    public Item createItem() {
        // This top-level Item is the element type of the items lists in OrderAppendRequestXml and
        // OrderSubmitRequestXml.
        return new Item();
    }

    /**
     * Create an instance of {@link Totals }
     * 
     */
    public Totals createTotals() {
        return new Totals();
    }

    /**
     * Create an instance of {@link OrderAppendResponseXml }
     * 
     */
    public OrderAppendResponseXml createOrderAppendResponseXml() {
        return new OrderAppendResponseXml();
    }

    /**
     * Create an instance of {@link OrderGetRequestXml }
     * 
     */
    public OrderGetRequestXml createOrderGetRequestXml() {
        return new OrderGetRequestXml();
    }

    /**
     * Create an instance of {@link OrderGetResponseXml }
     * 
     */
    public OrderGetResponseXml createOrderGetResponseXml() {
        return new OrderGetResponseXml();
    }

    /**
     * Create an instance of {@link AddressLines }
     * 
     */
    public AddressLines createAddressLines() {
        return new AddressLines();
    }

    /**
     * Create an instance of {@link OrderListRequestXml }
     * 
     */
    public OrderListRequestXml createOrderListRequestXml() {
        return new OrderListRequestXml();
    }

    /**
     * Create an instance of {@link OrderListResponseXml.Order }
     * 
     */
    public OrderListResponseXml.Order createOrderListResponseXmlOrder() {
        return new OrderListResponseXml.Order();
    }

    /**
     * Create an instance of {@link OrderSubmitRequestXml }
     * 
     */
    public OrderSubmitRequestXml createOrderSubmitRequestXml() {
        return new OrderSubmitRequestXml();
    }

    /**
     * Create an instance of {@link OrderSubmitResponseXml }
     * 
     */
    public OrderSubmitResponseXml createOrderSubmitResponseXml() {
        return new OrderSubmitResponseXml();
    }

    /**
     * Create an instance of {@link StockInformationRequestXml$Item }
     * 
     */
    public StockInformationRequestXml$Item createStockInformationRequestXmlItem() {
        return new StockInformationRequestXml$Item();
    }

    /**
     * Create an instance of {@link Description }
     * 
     */
    public Description createDescription() {
        // Description, Discount, AdditionalDiscount and RetailPrice are the types of LabourData
        // fields. Instances made here start empty and are filled by the caller before being set on
        // a LabourData.
        return new Description();
    }

    /**
     * Create an instance of {@link Discount }
     * 
     */
    public Discount createDiscount() {
        return new Discount();
    }

    /**
     * Create an instance of {@link ArticleData }
     * 
     */
    public ArticleData createArticleData() {
        return new ArticleData();
    }

    /**
     * Create an instance of {@link LabourData }
     * 
     */
    public LabourData createLabourData() {
        return new LabourData();
    }

    /**
     * Create an instance of {@link de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.AdditionalDiscount }
     * 
     */
    public AdditionalDiscount createAdditionalDiscount() {
        return new AdditionalDiscount();
    }

    /**
     * Create an instance of {@link RetailPrice }
     * 
     */
    public RetailPrice createRetailPrice() {
        return new RetailPrice();
    }

    /**
     * Create an instance of {@link Total }
     * 
     */
    public Total createTotal() {
        return new Total();
    }

    /**
     * Create an instance of {@link StockInformationResponseXml.Item.Price }
     * 
     */
    public StockInformationResponseXml.Item.Price createStockInformationResponseXmlItemPrice() {
        // Price and Store sit two levels deep, inside StockInformationResponseXml.Item. The method
        // name joins all three class names so it does not clash with other create methods.
        return new StockInformationResponseXml.Item.Price();
    }

    /**
     * Create an instance of {@link StockInformationResponseXml.Item.Store }
     * 
     */
    public StockInformationResponseXml.Item.Store createStockInformationResponseXmlItemStore() {
        return new StockInformationResponseXml.Item.Store();
    }

}
