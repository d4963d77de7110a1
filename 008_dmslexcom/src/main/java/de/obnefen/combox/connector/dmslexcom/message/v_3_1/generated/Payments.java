/*
 * Binds a payments wrapper that contains repeated payment elements, each unmarshalled into the
 * nested Payment class. A Payment holds a status, amount, currency, transaction id and
 * PaymentMethod. The method holds a type, an optional scheme and an optional Provider, whose text
 * names the provider and whose attribute carries another transaction id. All three nested classes
 * are anonymous XML types, so they exist only inside this structure.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The payments made for an order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "payments", propOrder = {
    "payments"
})
public class Payments {

    // required = true asks for at least one payment in a schema. Java still accepts an empty list,
    // which then marshals to an empty payments element.
    @XmlElement(name = "payment", required = true)
    protected List<Payment> payments;

    // A lazy list with no setter: the first call creates it, and later calls return the same live
    // list for callers to fill.
    public List<Payment> getPayments() {
        if (payments == null) {
            payments = new ArrayList<Payment>();
        }
        return this.payments;
    }

    // One payment entry. Its five children are all marked required, but none is checked on
    // parsing, so any of them can be null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "status",
        "amount",
        "currency",
        "transactionId",
        "paymentMethod"
    })
    public static class Payment {

        @XmlElement(name = "status", required = true)
        protected String status;
        // Held as a Float and converted by FloatAdapter, so a payment of 0.1 is stored as about
        // 0.100000001. Totals summed over many payments should allow for that rounding.
        @XmlElement(name = "amount", required = true, type = String.class)
        @XmlJavaTypeAdapter(FloatAdapter .class)
        @XmlSchemaType(name = "float")
        protected Float amount;
        @XmlElement(name = "currency", required = true)
        protected String currency;
        // This is the payment's own transaction id. Provider carries a separate transaction-id
        // attribute, and nothing here ties the two together.
        @XmlElement(name = "transaction-id", required = true)
        protected String transactionId;
        // Marked required only; a missing payment-method element leaves this null, so readers must
        // check it before calling getType.
        @XmlElement(name = "payment-method", required = true)
        protected PaymentMethod paymentMethod;

        public String getStatus() {
            return status;
        }

        public void setStatus(String value) {
            this.status = value;
        }

        public Float getAmount() {
            return amount;
        }

        public void setAmount(Float value) {
            this.amount = value;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String value) {
            this.currency = value;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String value) {
            this.transactionId = value;
        }

        public PaymentMethod getPaymentMethod() {
            return paymentMethod;
        }

        public void setPaymentMethod(PaymentMethod value) {
            this.paymentMethod = value;
        }

        // Another anonymous nested type. Only type is marked required; provider and scheme are
        // optional children.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "type",
            "provider",
            "scheme"
        })
        public static class PaymentMethod {

            @XmlElement(name = "type", required = true)
            protected String type;
            // Null when the provider element is absent; scheme behaves the same way.
            @XmlElement(name = "provider")
            protected Provider provider;
            @XmlElement(name = "scheme")
            protected String scheme;

            public String getType() {
                return type;
            }

            public void setType(String value) {
                this.type = value;
            }

            public Provider getProvider() {
                return provider;
            }

            public void setProvider(Provider value) {
                this.provider = value;
            }

            public String getScheme() {
                return scheme;
            }

            public void setScheme(String value) {
                this.scheme = value;
            }

            // Maps the provider element: the XmlValue field takes its text, and the attribute sits
            // on the same tag.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Provider {

                @XmlValue
                protected String value;
                /**
                 * Bound as an attribute, not an element, so it appears on the provider tag next to
                 * the text returned by getValue.
                 */
                @XmlAttribute(name = "transaction-id")
                protected String transactionId;

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                public String getTransactionId() {
                    return transactionId;
                }

                public void setTransactionId(String value) {
                    this.transactionId = value;
                }
            }
        }
    }
}
