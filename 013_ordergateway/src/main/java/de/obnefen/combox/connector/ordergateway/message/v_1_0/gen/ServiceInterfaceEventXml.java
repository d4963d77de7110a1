/*
 * Maps a service-interface-event record onto XML. It holds the request id as an attribute, and as
 * child elements the tracking and app ids, command, dealer login, country, brand, DMS name,
 * request and response timestamps, transaction status, error text and a list of article id and
 * units pairs. It extends MessageBaseXml directly rather than RequestXml, so it has no auth-token
 * attribute, and the app id travels as an element instead of an attribute. Every child element
 * here is optional and is left out when null.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-interface-event", propOrder = {
    "trackingId",
    "appId",
    "command",
    "dealerAccountLogin",
    "country",
    "brand",
    "dmsName",
    "requestTimestamp",
    "responseTimestamp",
    "transactionStatus",
    "errorMessage",
    "article"
})
@XmlRootElement(name = "service-interface-event")
public class ServiceInterfaceEventXml extends MessageBaseXml {

    // The request id is an attribute of the root element and, unlike in RequestXml, is not marked
    // required.
    @XmlAttribute(name = "request-id")
    protected String requestId;

    @XmlElement(name = "tracking-id")
    protected String trackingId;

    @XmlElement(name = "app-id")
    protected String appId;

    @XmlElement(name = "command")
    protected String command;

    @XmlElement(name = "dealer-account-login")
    protected String dealerAccountLogin;

    @XmlElement(name = "country")
    protected String country;

    @XmlElement(name = "brand")
    protected String brand;

    @XmlElement(name = "dms-name")
    protected String dmsName;

    // The Long timestamps are written as element text through Adapter1, and a null timestamp omits
    // its element.
    @XmlElement(name = "request-timestamp", type = String.class)
    @XmlJavaTypeAdapter(Adapter1.class)
    protected Long requestTimestamp;

    @XmlElement(name = "response-timestamp", type = String.class)
    @XmlJavaTypeAdapter(Adapter1.class)
    protected Long responseTimestamp;

    @XmlElement(name = "transaction-status")
    protected String transactionStatus;

    @XmlElement(name = "error-message")
    protected String errorMessage;

    // The field is named in the singular, but it is a list, and each entry becomes one article
    // element.
    @XmlElement(name = "article")
    protected List<Article> article;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String value) {
        this.requestId = value;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String value) {
        this.trackingId = value;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String value) {
        this.appId = value;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String value) {
        this.command = value;
    }

    public String getDealerAccountLogin() {
        return dealerAccountLogin;
    }

    public void setDealerAccountLogin(String value) {
        this.dealerAccountLogin = value;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String value) {
        this.brand = value;
    }

    public String getDmsName() {
        return dmsName;
    }

    public void setDmsName(String value) {
        this.dmsName = value;
    }

    public Long getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(Long value) {
        this.requestTimestamp = value;
    }

    public Long getResponseTimestamp() {
        return responseTimestamp;
    }

    public void setResponseTimestamp(Long value) {
        this.responseTimestamp = value;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String value) {
        this.transactionStatus = value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String value) {
        this.errorMessage = value;
    }

    // Returns the live list, created empty on the first call; entries are added through it since
    // no setter exists.
    public List<Article> getArticle() {
        if (article == null) {
            article = new ArrayList<Article>();
        }
        return article;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "id",
        "units"
    })
    public static class Article {

        // Each article needs an id in the mapping, while units may be null and then is not
        // written.
        @XmlElement(name = "id", required = true)
        protected String id;

        @XmlElement(name = "units", type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        protected Integer units;

        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }

        public Integer getUnits() {
            return units;
        }

        public void setUnits(Integer value) {
            this.units = value;
        }
    }
}
