/*
 * Returns stock information per item with dealer, country, message and severity; items starts as
 * an empty list.
 */
package de.obnefen.combox.connector.message;

import java.util.ArrayList;
import java.util.List;
import de.obnefen.combox.connector.crypto.types.Severity;

public class StockResponse
{
    public String stockInfoId;
    public String version;
    public String dealerId;
    public String country;
    public String message;
    public Severity result;

    public List<StockResponseItem> items = new ArrayList<StockResponseItem>();

    @Override
    public String toString()
    {
        // Builds a multi-line dump with one "item=" line per entry and skips null entries without
        // a trace. For example, two items give the header, two lines, then "]".
        String dump = "StockInformationResponse\n[\n";
        for (StockResponseItem item : this.items)
            dump += item != null ? ("item=" + item + "\n") : "";
        dump += "]";
        return dump;
    }
}
