/*
 * Builds the connector status page data as JSON. collectProblems gathers the non-OK statuses of
 * the plugins and of the usage expiry, sorted most severe first, and handle passes them to the
 * MessengerService if one is registered. For a GET, handle turns each status into a localized
 * State, falls back to a single "connector.ready" entry when there are none, and adds the version
 * and download links for available updates. Whatever States object exists when handle leaves the
 * try block is serialized and sent by the finally block, also after an early return.
 */
package de.obnefen.combox.connector.configuration.handler;

import static de.obnefen.combox.connector.Setting.businessLogicEnabled;
import static de.obnefen.combox.connector.Setting.connectorLocale;
import static de.obnefen.combox.connector.Setting.updatesDisabled;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.connector.configuration.message.State;
import de.obnefen.combox.connector.configuration.message.States;
import de.obnefen.combox.connector.configuration.message.Update;
import de.obnefen.combox.connector.service.MessengerService;
import de.obnefen.combox.connector.service.UpdateChecker;
import de.obnefen.combox.support.Validate;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the status of the connector.
 *
 */
public class StatusHandler {
    private static final Logger LOG = LoggerFactory.getLogger(StatusHandler.class);
    /**
     * One shared instance is enough, since the comparator holds no state.
     */
    private static final Comparator<Result2> SEVERITY_ORDER = new SeverityComparator();

    private ConnectorContext container;

    /**
     * Package-private, and rejects a null container up front because every request relies on it.
     */
    StatusHandler(ConnectorContext container) {
        Validate.requireNotNull(container, "ContainerApi");
        this.container = container;
    }

    public void handle(HttpExchange exchange) {
        // Statuses are collected and passed on before the request method is checked, so the
        // messenger sees them on every request, not just on GET.
        List<Result2> statusList = collectProblems();
        MessengerService statusListener = container.getService(MessengerService.class);
        if (statusListener != null) {
            if (statusList.size() > 0) {
                statusListener.checkStatuses(statusList);
            } else {
                // With no problems the messenger is still called, with an empty immutable list.
                statusListener.checkStatuses(Collections.<Result2>emptyList());
            }
        }

        ObjectMapper mapper = new ObjectMapper();
        StringWriter sw = new StringWriter();
        States states = new States();
        try {
            // The return still runs the finally block, so a non-GET request receives an empty
            // States object as JSON.
            if (!exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                return;
            }

            for (Result2 status : statusList) {
                State statusMessage = new State();
                // The status name, such as ERROR, is both sent as the code and used to build the
                // key component.status.ERROR.
                String statusCode = status.getStatus().name(); // OK, ERROR...
                String messageCode = "component.status." + statusCode; // component.status.OK, component.status.ERROR...
                String localizedMessage = ResponseWriter.getLocalizedMessage(container, false, messageCode, status.getMessage());

                statusMessage.code = statusCode;
                switch (status.getStatus()) {
                    case OK:
                        statusMessage.type = MessageType.OK;
                        break;
                    case WARNING:
                        statusMessage.type = MessageType.WARN;
                        break;
                    case ERROR:
                        statusMessage.type = MessageType.DANGER;
                        break;
                    // Other status codes are placed by severity: below WARNING's severity gives
                    // ACTIVE, from WARNING up to below ERROR's gives WARN, and anything higher
                    // gives DANGER.
                    default:
                        if (status.getStatus().getSeverity() < StatusCode.WARNING.getSeverity()) {
                            statusMessage.type = MessageType.ACTIVE;
                        } else if (status.getStatus().getSeverity() < StatusCode.ERROR.getSeverity()) {
                            statusMessage.type = MessageType.WARN;
                        } else {
                            statusMessage.type = MessageType.DANGER;
                        }
                }
                statusMessage.message = localizedMessage;
                states.states.add(statusMessage);
            }

            // No problems means every checked status is OK, so one OK entry with an empty code and
            // the ready message is shown instead.
            if (states.states.isEmpty()) {
                State okMessage = new State();
                okMessage.code = "";
                okMessage.type = MessageType.OK;
                okMessage.message = container.getMessage(container.getSetting(connectorLocale), "connector.ready");
                states.states.add(okMessage);
            }

            states.version = container.getSetting(new Setting<>("connector.version", String.class));
            // These returns end the request with the statuses and version already filled in; only
            // the update links are left out.
            if (container.getSetting(updatesDisabled)) {
                return;
            }
            UpdateChecker checker = container.getService(UpdateChecker.class);
            if (checker == null) {
                return;
            }
            List<?> updates = checker.getUpdates();
            if (!updates.isEmpty()) {
                states.updates.clear();
                // Only the number of updates is used: each index i becomes a link /admin/download/
                // followed by UpdateDownloadHandler.fileNameFor(i).
                for (int i = 0; i < updates.size(); i++) {
                    String filename = UpdateDownloadHandler.fileNameFor(i);
                    String link = "/admin/download/" + filename;
                    Update update = new Update(link, filename, MessageType.INFO);
                    states.updates.add(update);
                }
            }
        } catch (Exception ex) {
            // The exception is only logged and no message is added, so the client gets whatever
            // was filled in before the failure.
            LOG.debug("Error in settings", ex);
        } finally {
            try {
                mapper.writeValue(sw, states);
            } catch (Exception ex) {
                LOG.debug("Error", ex);
            }
            ResponseWriter.sendJson(exchange, sw.toString());
        }
    }

    /**
     * Returns the non-OK statuses, most severe first. BusinessLogicPlugin is left out while
     * businessLogicEnabled is false. An empty list means everything counted is OK.
     */
    private List<Result2> collectProblems() {
        List<Result2> problems = new ArrayList<>();
        for (Plugin plugin : container.getPlugins()) {
            // A plugin without bundle info is never skipped; only one named BusinessLogicPlugin
            // is, and only while businessLogicEnabled is false.
            ComponentInfo pluginInfo = container.findPluginBundle(plugin);
            if (pluginInfo != null && "BusinessLogicPlugin".equals(pluginInfo.name)
                    && !container.getSetting(businessLogicEnabled)) {
                // skip blg, if not enabled
                continue;
            }
            Result2 status = plugin.getStatus();
            if (status.getStatus() != StatusCode.OK) {
                problems.add(status);
            }
        }
        // The usage period is listed like a plugin's status.
        Result2 expiryStatus = container.getEnvironment().getExpiry().getExpiryStatus();
        if (expiryStatus.getStatus() != StatusCode.OK) {
            problems.add(expiryStatus);
        }
        // Collections.sort is stable, so entries of equal severity keep plugin order, with the
        // expiry status last among them.
        Collections.sort(problems, SEVERITY_ORDER);
        return problems;
    }

}
