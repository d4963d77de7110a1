/*
 * Splits the brand codes into configured and still-unconfigured groups for the client.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.BrandRegistry;
import de.obnefen.combox.connector.ConnectorContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BrandsConfig
    extends BasicMessage {
    @JsonProperty("configurable")
    public Set<String> configurable;

    @JsonProperty("unconfigured")
    public List<String> unconfigured;

    @JsonProperty("configured")
    public List<BrandState> configured;

    /**
     * Leaves all three collections null.
     */
    public BrandsConfig(){
        super();
    }

    /**
     * Collects every available brand code in a sorted TreeSet, then moves each configured brand
     * into configured with state "ok". For example, available A, B and C with B configured gives
     * configured [B ok] and unconfigured [A, C].
     */
    public BrandsConfig(ConnectorContext context) {
        this.configurable = new TreeSet<>();
        this.configured = new ArrayList<>();
        for (Brand b : BrandRegistry.getAvailableBrands(context)) {
            this.configurable.add(b.user24Code());
        }
        Set<Brand> configuredBrands = BrandRegistry.getConfiguredBrands(context);
        for (Brand b : configuredBrands) {
            this.configured.add(new BrandState(b.user24Code(), "ok"));
            this.configurable.remove(b.user24Code());
        }
        // Both are empty only when no brand is available and none is configured. In that case
        // "NoBrandsAvailable" goes to the message sink.
        if ((this.configurable.isEmpty()) && (configuredBrands.isEmpty())) {
            context.getComponents().getMessageSink().append("NoBrandsAvailable");
        }

        // Copied after the removals, so this list keeps the TreeSet's sorted order.
        this.unconfigured = new ArrayList<>(this.configurable);
    }
}
