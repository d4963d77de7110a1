/*
 * Builds VW DMS stock-information requests as XML and turns the XML answer into a StockResponse.
 * Both request builders add the common COUNTRY_CODE, DEALER, REGION and BRAND_ID params plus one
 * SPAREPART_NO per distinct article, then marshal with the instance's JAXB marshaller. The
 * response path unmarshals with external entities off, indexes the returned spareparts and errors
 * by article number, and builds one result item per requested item. It then divides each article's
 * ACTUAL stock among the items that asked for it. Any DMS error outside the known article codes or
 * the Information level aborts the conversion with a ConnectorException.
 */
package de.obnefen.combox.connector.dmsvw;

import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.dmsvw.message.ErrorType;
import de.obnefen.combox.connector.dmsvw.message.ParamType;
import de.obnefen.combox.connector.dmsvw.message.SparepartType;
import de.obnefen.combox.connector.dmsvw.message.StocksType;
import de.obnefen.combox.connector.dmsvw.message.TopicType;
import de.obnefen.combox.connector.dmsvw.message.request.getstockinfo.GetStockInformationRequest;
import de.obnefen.combox.connector.dmsvw.message.response.getstockinfo.GetStockInformationResponse;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.crypto.types.Severity;
import de.obnefen.combox.connector.dms.ConnectCheckInfo;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.StockEntry;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Konvertiert Daten fuer Lagerabfragen für VW.
 *
 */
public class StockConverter extends DmsContextBase {

    private static final Logger logger = LoggerFactory.getLogger(StockConverter.class);

    /**
     * Error codes treated as article-level problems. indexErrors matches them by substring, so a
     * code value that merely contains one of them also qualifies.
     */
    private static final String CODE_1114 = "1114";
    private static final String CODE_1115 = "1115";
    private static final String CODE_1116 = "1116";

    /**
     * Created once in the constructor and reused by both request builders. Each call marshals into
     * its own StringWriter.
     */
    private Marshaller marshaller;

    /**
     * Bound only to GetStockInformationResponse; parseStockResponse uses it.
     */
    private Unmarshaller unmarshaller;

    /**
     * Marshaller and unmarshaller are created once per converter. An init failure is logged and
     * rethrown as ConnectorException, so construction fails.
     */
    public StockConverter(ConnectorContext parent) {
        super(parent);

        // Init JAXB
        try {
            JAXBContext context = JAXBContext.newInstance(GetStockInformationRequest.class);
            marshaller = context.createMarshaller();
            // Sets the encoding named in the XML declaration. The output here is a Java String, so
            // UTF-8 is only declared, not applied as bytes.
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
            unmarshaller = JAXBContext.newInstance(GetStockInformationResponse.class).createUnmarshaller();
        } catch (JAXBException e) {
            logger.error("JAXB init error " + e);
            throw new ConnectorException("JAXB init error: " + e.getMessage());
        }

    }

    /**
     * Returns the request as XML with UTF-8 declared. Each distinct article id is sent once as
     * SPAREPART_NO, in first-seen order. The brand comes from the query, not from the connector
     * parameters. Marshalling errors surface as ConnectorException.
     */
    public String buildStockRequest(StockRequest query, ConnectCheckInfo connParams) {

        GetStockInformationRequest req = new GetStockInformationRequest();
        req.command.request.id = String.valueOf(System.currentTimeMillis());
        req.command.request.param.add(new ParamType("COUNTRY_CODE", getCountryCode()));
        req.command.request.param.add(new ParamType("DEALER", connParams.dealerNumber));
        req.command.request.param.add(new ParamType("REGION", connParams.clientCode));
        req.command.request.param.add(new ParamType("BRAND_ID", BrandCodes.getCode(query.brand)));

        // use HashSet to remove duplicates
        Set<String> paramUniqueness = new HashSet<>();

        for (StockItem itemIn : query.stockItems) {
            // add returns false for an id already seen, so each article appears once. A null
            // articleId is also sent at most once.
            if (paramUniqueness.add(itemIn.articleId)) {
                req.command.request.param.add(new ParamType("SPAREPART_NO", itemIn.articleId));
            }
        }

        try {
            StringWriter sw = new StringWriter();
            marshaller.marshal(req, sw);

            String ret = sw.toString();

            // Closing a StringWriter has no effect. The IOException branch exists only because
            // close declares that exception.
            sw.close();
            return ret;

        } catch (IOException | JAXBException e) {
            logger.error("convertStockInformation error " + e);
            throw new ConnectorException("convertStockInformation error");
        }
    }

    /**
     * Unlike buildStockRequest, the brand comes from the connection parameters. Every order item
     * is listed, whatever its item type.
     */
    public String buildStockRequestForOrder(OrderRequest updateQuery, ConnectCheckInfo connParams) {
        // same as buildStockRequest, but for another query class

        GetStockInformationRequest req = new GetStockInformationRequest();
        req.command.request.id = String.valueOf(System.currentTimeMillis());
        req.command.request.param.add(new ParamType("COUNTRY_CODE", getCountryCode()));
        req.command.request.param.add(new ParamType("DEALER", connParams.dealerNumber));
        req.command.request.param.add(new ParamType("REGION", connParams.clientCode));
        req.command.request.param.add(new ParamType("BRAND_ID", BrandCodes.getCode(connParams.brand)));

        // use HashSet to remove duplicates
        Set<String> paramUniqueness = new HashSet<>();

        for (OrderItem itemIn : updateQuery.items) {
            if (paramUniqueness.add(itemIn.articleId)) {
                // article not yet in request
                req.command.request.param.add(new ParamType("SPAREPART_NO", itemIn.articleId));
            }
        }

        try {
            StringWriter sw = new StringWriter();
            marshaller.marshal(req, sw);

            String ret = sw.toString();

            sw.close();
            return ret;

        } catch (IOException | JAXBException e) {
            logger.error("convertStockInformation error " + e);
            throw new ConnectorException("convertStockInformation error");
        }
    }

    public StockResponse parseStockResponse(String responseXml, StockRequest request) {
        // Antwort vom DMS aus XML konvertieren
        GetStockInformationResponse response;
        try {
            // The XML string is turned back into UTF-8 bytes for the stream reader.
            byte[] data = responseXml.getBytes(StandardCharsets.UTF_8);
            InputStream stream = new ByteArrayInputStream(data);
            // do not resolve external entities
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // With external entities disabled, the parser does not fetch or inline outside content
            // that the response refers to.
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader reader = inputFactory.createXMLStreamReader(stream);
            response = (GetStockInformationResponse)unmarshaller.unmarshal(reader);
        } catch (JAXBException | XMLStreamException e) {
            logger.error("JAXB unmarshall error " + e);
            throw new ConnectorException("JAXB unmarshall error", e);
        }

        return toStockResult(response, request);
    }

    /**
     * Produces one StockResponseItem per requested item, in request order, even if the DMS returned nothing
     * for it. Records sharing an article id are grouped first, because the article's stock can
     * only be split once all its records are known.
     */
    private StockResponse toStockResult(GetStockInformationResponse source, StockRequest request) {

        // index spareparts and errors by article number
        Map<String, SparepartType> sparepartIndex = indexSpareparts(source);
        Map<String, ErrorType> errorIndex = indexErrors(source);

        Map<String /*articleId*/, List<SortItem>> articlesToRecords = new HashMap<>();

        StockResponse result = new StockResponse();

        for (StockItem itemIn : request.stockItems) {

            StockResponseItem itemOut = new StockResponseItem();
            itemOut.itemId = itemIn.itemId;

            SparepartType sparepart = sparepartIndex.get(itemIn.articleId);
            fillItemFromSparepart(itemOut, sparepart, request.showDmsHousePrice);

            ErrorType error = errorIndex.get(itemIn.articleId);
            applyError(itemOut, error);

            // Items that request the same article share one list. Their stock is split together
            // instead of each item getting the full amount.
            List<SortItem> sortList = articlesToRecords.get(itemIn.articleId);

            if (sortList == null) {
                sortList = new ArrayList<>();
                articlesToRecords.put(itemIn.articleId, sortList);
            }

            SortItem sortItem = new SortItem();
            // A record with no positive requested stock still counts as 1 when the stock is split:
            // stockRequested 0 or null gives sortKey 1.
            if (itemIn.stockRequested == null || itemIn.stockRequested <= 0) {
                sortItem.sortKey = 1;
            } else {
                sortItem.sortKey = itemIn.stockRequested;
            }
            sortItem.payload = itemOut;
            sortList.add(sortItem);
            // The item is already in the result. assignStores later adds stores to this same
            // object through the payload reference.
            result.items.add(itemOut);
        }

        // Articles are independent of each other, so the HashMap's iteration order does not change
        // the outcome.
        for (String articleId : articlesToRecords.keySet()) {
            List<SortItem> sortList = articlesToRecords.get(articleId);
            SparepartType sparepart = sparepartIndex.get(articleId);
            assignStores(sortList, sparepart);
        }

        return result;
    }

    private Map<String, SparepartType> indexSpareparts(GetStockInformationResponse response) {

        // Every missing level of the response yields an empty map. Lookups then return null and
        // the items stay without DMS data.
        if (response == null) {
            return Collections.emptyMap();
        }

        if (response.result == null) {
            return Collections.emptyMap();
        }

        if (response.result.response == null) {
            return Collections.emptyMap();
        }

        if (response.result.response.data == null) {
            return Collections.emptyMap();
        }

        if (response.result.response.data.sparepart == null) {
            return Collections.emptyMap();
        }

        Map<String, SparepartType> index = new HashMap<>();

        // If two entries share a sparepartno, the later one replaces the earlier. Entries without
        // a number could not be looked up, so they are skipped.
        for (SparepartType sparepart : response.result.response.data.sparepart) {
            if (sparepart.sparepartno != null) {
                index.put(sparepart.sparepartno, sparepart);
            }
        }

        return index;
    }

    private Map<String, ErrorType> indexErrors(GetStockInformationResponse response) {

        if (response == null) {
            return Collections.emptyMap();
        }

        if (response.exception == null) {
            return Collections.emptyMap();
        }

        if (response.exception.error == null) {
            return Collections.emptyMap();
        }

        Map<String, ErrorType> index = new HashMap<>();

        for (ErrorType error : response.exception.error) {

            // A single unaccepted error aborts the whole stock response. Example: a code
            // containing 1115 passes at any level; a code 2000 passes only at level Information; a
            // missing code fails even at Information.
            if (error.code == null || error.code.value == null || (!error.code.value.contains(CODE_1114)
                                       && !error.code.value.contains(CODE_1115)
                                       && !error.code.value.contains(CODE_1116)
                                       && !"Information".equals(error.level))) {
                // only the known article codes and information messages are accepted
                throw new ConnectorException("Unknown DMS error: " + (error.text != null ? error.text.value : null));
            }

            // An error is indexed under every SPAREPART_NO topic it names, and a later error for
            // the same article replaces the earlier one. Errors without such a topic are accepted
            // but reach no item.
            if (error.topic != null) {
                for (TopicType t : error.topic) {
                    if ("SPAREPART_NO".equals(t.ref) && t.value != null) {
                        index.put(t.value, error);
                    }
                }
            }

        }

        return index;
    }

    private void fillItemFromSparepart(StockResponseItem itemOut, SparepartType sparepart, Boolean showDmsHousePrice) {

        if (sparepart != null) {

            // Description and language are copied only as a pair.
            if (sparepart.description != null && sparepart.description.value != null && sparepart.description.lang != null) {
                itemOut.description = sparepart.description.value;
                itemOut.descriptionLanguage = sparepart.description.lang;
            }

            // The DMS price is shown only when showDmsHousePrice is TRUE; null counts as off. A
            // decimal comma such as "9,90" becomes 9.9.
            if (Boolean.TRUE.equals(showDmsHousePrice) && sparepart.price != null && StringUtils.isNotBlank(sparepart.price.value)) {
                itemOut.price = Float.valueOf(sparepart.price.value.replace(',', '.'));
                itemOut.priceCurrency = sparepart.price.currency;
            } else {
                logger.debug("Ignoring price for " + sparepart.sparepartno);
            }
        }
    }

    private void applyError(StockResponseItem itemOut, ErrorType error) {

        if (error != null) {
            // Only level Error sets the error flag. A Warning sets result to WARNING but leaves
            // error false.
            itemOut.error = "Error".equals(error.level);
            if (error.text != null) {
                itemOut.message = error.text.value;
            }
            // A null level leaves result unset, although the message may already be set.
            if (error.level != null) {
                switch (error.level) {
                    case "Error":
                        itemOut.result = Severity.ERROR;
                        break;
                    case "Warning":
                        itemOut.result = Severity.WARNING;
                        break;
                    case "Information":
                    default:
                        itemOut.result = Severity.INFO;
                        break;
                }
            }
        }
    }

    /**
     * Sorts an article's records with HsComparator, then splits its ACTUAL stock among them.
     * If several ACTUAL entries exist, the last one counts. A missing sparepart, stock list or
     * ACTUAL value leaves every record without stores.
     */
    private void assignStores(List<SortItem> sortList, SparepartType sparepart) {

        if (sortList == null || sparepart == null) {
            return;
        }

        // Sorting happens before the stock checks, so records are reordered even when nothing gets
        // assigned.
        Collections.sort(sortList, new HsComparator(this));

        if (sparepart.stocks == null) {
            return;
        }

        Integer actual = null;
        for (StocksType stock : sparepart.stocks) {
            // Entries of any other type are ignored. An unparsable ACTUAL yields null and, if it
            // comes last, cancels the split.
            if ("ACTUAL".equals(stock.type)) {
                actual = parseStockValue(stock.value);
            }
        }

        if (actual == null) {
            return;
        }

        if (actual > 0) {

            for (int i = 0 ; i < sortList.size() ; i++) {
                // distribute the actual stock over the items of this article

                SortItem si = sortList .get(i);

                if (i < sortList.size() - 1) {
                    // Every record but the last takes its sortKey only while that key is strictly
                    // below the remaining stock; otherwise it gets no store. Example: ACTUAL 10
                    // with keys 3, 4, 5 gives 3 and 4, and the last record takes the remaining 3.
                    // ACTUAL 4 with keys 4, 2 gives the first record nothing and the last all 4.
                    if (si.sortKey < actual) {
                        si.payload.stores.add(createStore(si.sortKey, sparepart.store));
                        // actual only shrinks by a smaller key, so it stays positive and the last
                        // record always gets a store.
                        actual -= si.sortKey;
                    }
                } else {
                    // last element
                    if (actual > 0) {
                        // Last article gets the rest
                        si.payload.stores.add(createStore(actual, sparepart.store));
                        // no need to decrement
                    }
                }
            }

        } else {

            // A zero or negative ACTUAL is passed unchanged to every record, so each shows the
            // same non-positive stock.
            for (int i = 0 ; i < sortList.size() ; i++) {
               sortList.get(i).payload.stores.add(createStore(actual, sparepart.store));
            }
        }

    }

    /**
     * Cuts at the first dot, then at the first comma, keeping the integer part, so "-3.5" gives
     * -3. Blank input gives null. A part that is not an integer also gives null, such as ".5",
     * which leaves an empty string.
     */
    private Integer parseStockValue(String value) {

        // Values as "4.00" or "2,05" must be accepted
        if (StringUtils.isBlank(value)) {
            return null;
        }

        String number = value.trim();

        int dotIndex = number.indexOf('.');
        if (dotIndex >= 0) {
            number = number.substring(0, dotIndex);
        }

        int comaIndex = number.indexOf(',');
        if (comaIndex >= 0) {
            number = number.substring(0, comaIndex);
        }

        try {
            return Integer.parseInt(number);
        } catch(NumberFormatException e) {
            logger.error("Could not parse the number value '{}'.", number);
        }

        return null;
    }

    /**
     * A blank store id falls back to "store", and each entry is marked as local stock.
     */
    private StockEntry createStore(int stock, String storeId) {
        StockEntry s = new StockEntry();
        s.id = storeId;
        if (StringUtils.isBlank(s.id)) {
            // fall back to a default id
            s.id = "store";
        }
        s.location = StockSource.LOCAL;
        s.stock = stock;
        return s;
    }

}
