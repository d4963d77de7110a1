package de.obnefen.combox.connector.configuration.handler;

import static de.obnefen.combox.connector.SettingKey.BUSINESS_LOGIC_ENABLED;
import static de.obnefen.combox.connector.SettingKey.LOCALE;
import static de.obnefen.combox.connector.SettingKey.UPDATES_DISABLED;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginInfo;
import de.obnefen.combox.connector.PluginStatus;
import de.obnefen.combox.connector.SettingKey;
import de.obnefen.combox.connector.Severity;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.connector.configuration.message.State;
import de.obnefen.combox.connector.configuration.message.States;
import de.obnefen.combox.connector.configuration.message.Update;
import de.obnefen.combox.connector.service.StatusListener;
import de.obnefen.combox.connector.service.UpdateChecker;
import de.obnefen.combox.util.Assertions;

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
     * Sorts problems with the most severe first.
     */
    private static final Comparator<PluginStatus> SEVERITY_ORDER = new SeverityComparator();

    private ConnectorContext container;

    StatusHandler(ConnectorContext container) {
        Assertions.notNull(container, "ContainerApi");
        this.container = container;
    }

    public void handle(HttpExchange exchange) {
        // The listener is updated on every request, whatever the method.
        List<PluginStatus> statusList = collectProblems();
        StatusListener statusListener = container.getService(StatusListener.class);
        if (statusListener != null) {
            if (statusList.size() > 0) {
                statusListener.update(statusList);
            } else {
                statusListener.update(Collections.<PluginStatus>emptyList());
            }
        }

        ObjectMapper mapper = new ObjectMapper();
        StringWriter sw = new StringWriter();
        States states = new States();
        try {
            // Returning still runs the finally block, so a non-GET request receives an empty
            // States document.
            if (!exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                return;
            }

            for (PluginStatus status : statusList) {
                State statusMessage = new State();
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
                    // Other statuses are mapped by severity: below WARNING becomes ACTIVE, below
                    // ERROR becomes WARN, anything else becomes DANGER.
                    default:
                        if (status.getStatus().getSeverity() < Severity.WARNING.getSeverity()) {
                            statusMessage.type = MessageType.ACTIVE;
                        } else if (status.getStatus().getSeverity() < Severity.ERROR.getSeverity()) {
                            statusMessage.type = MessageType.WARN;
                        } else {
                            statusMessage.type = MessageType.DANGER;
                        }
                }
                statusMessage.message = localizedMessage;
                states.states.add(statusMessage);
            }

            // No problems means every counted plugin reported OK, so a single "connector.ready"
            // entry is shown instead.
            if (states.states.isEmpty()) {
                State okMessage = new State();
                okMessage.code = "";
                okMessage.type = MessageType.OK;
                okMessage.message = container.translate(container.getSetting(LOCALE), "connector.ready");
                states.states.add(okMessage);
            }

            states.version = container.getSetting(new SettingKey<>("connector.version", String.class));
            // If updates are disabled or there is no UpdateChecker, the method stops here, and the
            // states and version collected so far are still sent.
            if (container.getSetting(UPDATES_DISABLED)) {
                return;
            }
            UpdateChecker checker = container.getService(UpdateChecker.class);
            if (checker == null) {
                return;
            }
            List<?> updates = checker.getUpdates();
            if (!updates.isEmpty()) {
                states.updates.clear();
                // Only the number of updates is used. Each update gets a download link by its
                // index; for example, the first is /admin/download/ followed by fileNameFor(0).
                for (int i = 0; i < updates.size(); i++) {
                    String filename = UpdateDownloadHandler.fileNameFor(i);
                    String link = "/admin/download/" + filename;
                    Update update = new Update(link, filename, MessageType.INFO);
                    states.updates.add(update);
                }
            }
        } catch (Exception ex) {
            // Errors are only logged; the client receives whatever was collected before the
            // failure.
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
     * BUSINESS_LOGIC_ENABLED is false. An empty list means everything counted is OK.
     */
    private List<PluginStatus> collectProblems() {
        List<PluginStatus> problems = new ArrayList<>();
        for (Plugin plugin : container.plugins()) {
            PluginInfo pluginInfo = container.pluginInfo(plugin);
            if (pluginInfo != null && "BusinessLogicPlugin".equals(pluginInfo.name)
                    && !container.getSetting(BUSINESS_LOGIC_ENABLED)) {
                // skip blg, if not enabled
                continue;
            }
            PluginStatus status = plugin.getPluginStatus();
            if (status.getStatus() != Severity.OK) {
                problems.add(status);
            }
        }
        Collections.sort(problems, SEVERITY_ORDER);
        return problems;
    }

}
