/*
 * Gives JAXB one factory method for each bound type of the 3.1 message package, including nested
 * classes such as the payment, stock item and order entries. Each method returns a new empty
 * instance. The registry holds no state, so its methods can be called in any order.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * XmlRegistry marks this as the class JAXB scans for these factory methods when a context is
 * created from the package or from this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The public no-argument constructor lets JAXB create the registry by reflection.
     */
    public ObjectFactory() {
    }

    public OrderListLc31ResponseXml createOrderListLc31ResponseXml() {
        return new OrderListLc31ResponseXml();
    }

    public StockInformationLc31RequestXml createStockInformationLc31RequestXml() {
        return new StockInformationLc31RequestXml();
    }

    public StockInformationLc31ResponseXml createStockInformationLc31ResponseXml() {
        return new StockInformationLc31ResponseXml();
    }

    /**
     * This nested Item belongs to the stock response and is a separate type from the top-level
     * Item and from the request's nested Item.
     */
    public StockInformationLc31ResponseXml.Item createStockInformationLc31ResponseXmlItem() {
        return new StockInformationLc31ResponseXml.Item();
    }

    public Payments createPayments() {
        return new Payments();
    }

    /**
     * The payment types nest as Payments, Payment, PaymentMethod and Provider, and each level is
     * created here on its own.
     */
    public Payments.Payment createPaymentsPayment() {
        return new Payments.Payment();
    }

    public Payments.Payment.PaymentMethod createPaymentsPaymentPaymentMethod() {
        return new Payments.Payment.PaymentMethod();
    }

    public ErrorLc31ResponseXml createErrorLc31ResponseXml() {
        return new ErrorLc31ResponseXml();
    }

    /**
     * Creates the bare base message; each subclass has its own method below.
     */
    public DmsMessageLc31Xml createDmsMessageLc31Xml() {
        return new DmsMessageLc31Xml();
    }

    public CommandsAvailableLc31RequestXml createCommandsAvailableLc31RequestXml() {
        return new CommandsAvailableLc31RequestXml();
    }

    public CommandsAvailableLc31ResponseXml createCommandsAvailableLc31ResponseXml() {
        return new CommandsAvailableLc31ResponseXml();
    }

    public OrderAppendLc31RequestXml createOrderAppendLc31RequestXml() {
        return new OrderAppendLc31RequestXml();
    }

    public Mileage createMileage() {
        return new Mileage();
    }

    public OrderType createOrderType() {
        return new OrderType();
    }

    public Extension createExtension() {
        return new Extension();
    }

    public Address createAddress() {
        return new Address();
    }

    /**
     * Creates the top-level Item that fills the items list of order-append requests.
     */
    public Item createItem() {
        return new Item();
    }

    public Totals createTotals() {
        return new Totals();
    }

    public OrderAppendLc31ResponseXml createOrderAppendLc31ResponseXml() {
        return new OrderAppendLc31ResponseXml();
    }

    public OrderGetLc31RequestXml createOrderGetLc31RequestXml() {
        return new OrderGetLc31RequestXml();
    }

    public OrderGetLc31ResponseXml createOrderGetLc31ResponseXml() {
        return new OrderGetLc31ResponseXml();
    }

    /**
     * A new AddressLines has no list yet; getAddressLines creates it on the first call.
     */
    public AddressLines createAddressLines() {
        return new AddressLines();
    }

    public OrderListLc31RequestXml createOrderListLc31RequestXml() {
        return new OrderListLc31RequestXml();
    }

    public OrderListLc31ResponseXml.Order createOrderListLc31ResponseXmlOrder() {
        return new OrderListLc31ResponseXml.Order();
    }

    public OrderSubmitLc31RequestXml createOrderSubmitLc31RequestXml() {
        return new OrderSubmitLc31RequestXml();
    }

    public OrderSubmitLc31ResponseXml createOrderSubmitLc31ResponseXml() {
        return new OrderSubmitLc31ResponseXml();
    }

    public StockInformationLc31RequestXml.Item createStockInformationLc31RequestXmlItem() {
        return new StockInformationLc31RequestXml.Item();
    }

    public Description createDescription() {
        return new Description();
    }

    public Discount createDiscount() {
        return new Discount();
    }

    public Total createTotal() {
        return new Total();
    }

    public ArticleData createArticleData() {
        return new ArticleData();
    }

    /**
     * LabourData likewise creates its extension list on the first call to getExtensions.
     */
    public LabourData createLabourData() {
        return new LabourData();
    }

    public AdditionalDiscount createAdditionalDiscount() {
        return new AdditionalDiscount();
    }

    public RetailPrice createRetailPrice() {
        return new RetailPrice();
    }

    /**
     * Price and Store are nested inside the stock response's nested Item.
     */
    public StockInformationLc31ResponseXml.Item.Price createStockInformationLc31ResponseXmlItemPrice() {
        return new StockInformationLc31ResponseXml.Item.Price();
    }

    public StockInformationLc31ResponseXml.Item.Store createStockInformationLc31ResponseXmlItemStore() {
        return new StockInformationLc31ResponseXml.Item.Store();
    }

    /**
     * Provider is the innermost level of the payment nesting.
     */
    public Payments.Payment.PaymentMethod.Provider createPaymentsPaymentPaymentMethodProvider() {
        return new Payments.Payment.PaymentMethod.Provider();
    }

}
