/*
 * Brand configuration message: the selectable DMS types, the configured connectors, and a
 * connector limit.
 */
package de.obnefen.combox.connector.configuration.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.obnefen.combox.support.ConnectorType;

import java.util.ArrayList;
import java.util.List;

public class BrandConfig
    extends BasicMessage {
    @JsonProperty("dmsTypes")
    public List<Dms> dmsTypes = new ArrayList<>();

    @JsonProperty("connectors")
    public List<Connector> connectors;

    @JsonProperty("maxConnectors")
    public int maxConnectors;

    /**
     * Adds four DMS choices in display order, with only DMS-BB marked primaryOnly. The instance
     * starts with an empty connector list and a limit of 2.
     */
    public BrandConfig() {
        this.dmsTypes.add(new de.obnefen.combox.connector.configuration.message.Dms(ConnectorType.DMSBB, "DMS-BB", true));
        this.dmsTypes.add(new de.obnefen.combox.connector.configuration.message.Dms(ConnectorType.PASS22, "PaSS 2.2", false));
        this.dmsTypes.add(new de.obnefen.combox.connector.configuration.message.Dms(ConnectorType.PASS20, "PaSS 2.0", false));
        this.dmsTypes.add(new de.obnefen.combox.connector.configuration.message.Dms(ConnectorType.OBNEFEN, "ObneFen", false));
        this.connectors = new ArrayList<>();
        this.maxConnectors = 2;
    }
}
