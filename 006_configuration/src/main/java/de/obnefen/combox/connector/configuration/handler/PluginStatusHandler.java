package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginInfo;
import de.obnefen.combox.connector.PluginStatus;
import de.obnefen.combox.connector.SettingKey;
import de.obnefen.combox.connector.Severity;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.connector.configuration.message.PluginState;
import de.obnefen.combox.connector.configuration.message.PluginStates;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for the plugin status.
 */
public class PluginStatusHandler {
    private static final Logger LOG = LoggerFactory.getLogger(PluginStatusHandler.class);

    private ConnectorContext context;

    public PluginStatusHandler(final ConnectorContext context) {
        this.context = context;
    }

    /**
     * GET returns the plugin status JSON. Other methods and any failure while building the status
     * get "{}".
     */
    public void handle(HttpExchange exchange) {
        String json = "{}";

        try {
            if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                json = buildStatusJson();
            }
        } catch (Exception e) {
            LOG.debug("Error in settings", e);
        } finally {
            ResponseWriter.sendJson(exchange, json);
        }
    }

    /**
     * Das eigentliche Status-JSON.
     */
    private String buildStatusJson() throws IOException {
        List<PluginRow> rows = collectPluginRows();

        ObjectMapper m = new ObjectMapper();
        PluginStates states = new PluginStates();

        for (PluginRow row : rows) {
            // Severity 10 or below shows as OK, anything higher as DANGER. A status without a
            // message shows the translated OK text in the configured locale.
            PluginState pstate = new PluginState(row.name, (row.status.getSeverity().getSeverity() <= 10) ? MessageType.OK : MessageType.DANGER, row.version,
                row.status.getMessage() == null ? context.translate(context.getSetting(SettingKey.LOCALE), "component.status.OK") : row.status.getMessage());
            states.pluginStates.add(pstate);
        }

        StringWriter out = new StringWriter();
        m.writeValue(out, states);
        return out.toString();
    }

    /**
     * This will break hierarchical structures in plugins down to individual rows.
     */
    private List<PluginRow> collectPluginRows() {
        // An info with no plugins gives one OK row. Otherwise each plugin gives one row with the
        // info's name and version, so names can repeat.
        List<PluginRow> result = new ArrayList<>();
        Set<PluginInfo> infos = context.getPluginInfos();

        for (PluginInfo info : infos) {
            if (info.plugins.isEmpty()) {
                PluginRow row = new PluginRow();
                row.name = info.name;
                row.version = info.version;
                row.status = PluginStatus.OK;
                result.add(row);
            } else {
                for (Plugin plugin : info.plugins) {
                    PluginRow row = new PluginRow();
                    row.name = info.name;
                    row.version = info.version;
                    row.status = normalizeStatus(plugin.getStatus());
                    result.add(row);
                }
            }
        }

        // Collections.sort is stable, so rows with the same name keep their plugin order.
        Collections.sort(result, new PluginRowComparator(this));
        return result;
    }

    /**
     * Collapses any severity to OK, WARNING or ERROR. OK uses the shared constant and drops the
     * message. The other two keep it.
     */
    private PluginStatus normalizeStatus(PluginStatus status) {
        if (status.getSeverity().getSeverity() < Severity.WARNING.getSeverity()) {
            return PluginStatus.OK;
        } else if (status.getSeverity().getSeverity() < Severity.ERROR.getSeverity()) {
            return new PluginStatus(Severity.WARNING, status.getMessage());
        } else {
            return new PluginStatus(Severity.ERROR, status.getMessage());
        }
    }
}
