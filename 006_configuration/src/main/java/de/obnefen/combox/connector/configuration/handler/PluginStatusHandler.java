/*
 * Answers plugin status requests with JSON. A GET gets one entry per plugin, while any other
 * method or a failure gets "{}". collectPluginRows flattens the context's bundles into rows,
 * normalises each status through normalizeStatus and sorts the rows by name. buildStatusJson then
 * turns each row into a PluginState with message type, version and message text.
 */
package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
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

    public void handle(HttpExchange exchange) {
        // Stays "{}" unless buildStatusJson returns, so an exception still yields an empty JSON
        // object.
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

        // One entry per row, in the sorted order from collectPluginRows.
        for (PluginRow row : rows) {
            // StatusCode 10 or below shows as OK, anything higher as DANGER. A status without a
            // message shows the translated OK text in the configured locale.
            PluginState pstate = new PluginState(row.name, (row.status.getStatus().getSeverity() <= 10) ? MessageType.OK : MessageType.DANGER, row.version,
                row.status.getMessage() == null ? context.getMessage(context.getSetting(Setting.connectorLocale), "component.status.OK") : row.status.getMessage());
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
        List<PluginRow> result = new ArrayList<>();
        Set<ComponentInfo> infos = context.getPluginBundles();

        for (ComponentInfo info : infos) {
            // A bundle without plugins still gets one row, with the shared OK result.
            if (info.plugins.isEmpty()) {
                PluginRow row = new PluginRow();
                row.name = info.name;
                row.version = info.version;
                row.status = Result2.okResult;
                result.add(row);
            } else {
                // A bundle with several plugins yields one row per plugin, all with the bundle's
                // name and version, so names repeat in the output.
                for (Plugin plugin : info.plugins) {
                    PluginRow row = new PluginRow();
                    row.name = info.name;
                    row.version = info.version;
                    row.status = normalizeStatus(plugin.getStatus());
                    result.add(row);
                }
            }
        }

        // Collections.sort is stable, so rows with equal names keep the order in which iterating
        // the bundles and their plugins produced them.
        Collections.sort(result, new PluginRowComparator(this));
        return result;
    }

    private Result2 normalizeStatus(Result2 status) {
        // Three bands by severity. Below WARNING becomes the shared okResult and drops the
        // message. Below ERROR becomes WARNING, and anything else becomes ERROR, both keeping the
        // message.
        if (status.getStatus().getSeverity() < StatusCode.WARNING.getSeverity()) {
            return Result2.okResult;
        } else if (status.getStatus().getSeverity() < StatusCode.ERROR.getSeverity()) {
            return new Result2(StatusCode.WARNING, status.getMessage());
        } else {
            return new Result2(StatusCode.ERROR, status.getMessage());
        }
    }
}
