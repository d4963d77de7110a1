/*
 * Describes a payment as XML: amount, currency, a transaction id, a status and a nested
 * payment-method element. Payment-method holds a required type, an optional scheme and a provider,
 * whose text content comes with a transaction-id attribute. Payment has no root annotation, so it
 * is only written inside another mapped element. Its own fields are all optional and are left out
 * when null.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "payment", propOrder = {
    "amount",
    "currency",
    "transactionId",
    "status",
    "paymentMethod"
})
public class Payment {

    // The Float amount is exchanged as a string through Adapter3, so its written form is whatever
    // that adapter produces.
    @XmlElement(name = "amount", type = String.class)
    @XmlJavaTypeAdapter(Adapter3.class)
    protected Float amount;

    @XmlElement(name = "currency")
    protected String currency;

    // This transaction id is an element of payment, separate from the transaction-id attribute on
    // Provider; nothing copies one into the other.
    @XmlElement(name = "transaction-id")
    protected String transactionId;

    @XmlElement(name = "status")
    protected String status;

    @XmlElement(name = "payment-method")
    protected PaymentMethod paymentMethod;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod value) {
        this.paymentMethod = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "type",
        "scheme",
        "provider"
    })
    public static class PaymentMethod {

        // Within payment-method only the type element is marked required, while scheme and
        // provider may stay null.
        @XmlElement(name = "type", required = true)
        protected String type;

        @XmlElement(name = "scheme")
        protected String scheme;

        @XmlElement(name = "provider")
        protected Provider provider;

        public String getType() {
            return type;
        }

        public void setType(String value) {
            this.type = value;
        }

        public String getScheme() {
            return scheme;
        }

        public void setScheme(String value) {
            this.scheme = value;
        }

        public Provider getProvider() {
            return provider;
        }

        public void setProvider(Provider value) {
            this.provider = value;
        }

        // Provider maps to one element whose text is value and whose transaction-id is an
        // attribute. propOrder lists only value because attributes have no element order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class Provider {

            @XmlValue
            protected String value;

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
