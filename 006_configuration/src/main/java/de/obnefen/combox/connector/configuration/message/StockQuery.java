/*
 * Jackson-mapped stock query message with two part number and quantity pairs, customer and order
 * fields, and two separately keyed lists of StockQueryResult.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class StockQuery extends BasicMessage{

    @JsonProperty("partnumber0")
    public String partnumber0;
    @JsonProperty("quantity0")
    public Integer quantity0;
    @JsonProperty("partnumber1")
    public String partnumber1;
    @JsonProperty("quantity1")
    public Integer quantity1;

    @JsonProperty("customerNumber")
    public String customerNumber;
    @JsonProperty("orderType")
    public String orderType;
    @JsonProperty("customerContract")
    public String customerContract;

    @JsonProperty("result")
    public List<StockQueryResult> result;

    @JsonProperty("results")
    public List<StockQueryResult> results;

    /**
     * Both lists start empty, so when the JSON leaves out "result" or "results" that list stays
     * empty rather than null.
     */
    public StockQuery()
    {
        this.result = new ArrayList<>();
        this.results = new ArrayList<>();
    }
}
