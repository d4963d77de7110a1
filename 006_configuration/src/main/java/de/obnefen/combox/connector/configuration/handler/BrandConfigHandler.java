/*
 * Answers GET requests for one brand's connector configuration as JSON. The brand's user24 code is
 * taken from the path and up to two stored connectors for it are loaded. Each connector is
 * annotated with field and general messages from an empty-field check and a validity check. When
 * none is stored, a default connector for index 0 is returned instead.
 */
package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.TextUtils;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.ConnectorConfigLoader;
import de.obnefen.combox.connector.configuration.message.BrandConfig;
import de.obnefen.combox.connector.configuration.message.Connector;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrandConfigHandler extends AbstractSettingsHandler {

    private static final Logger logger = LoggerFactory.getLogger(BrandConfigHandler.class);

    public BrandConfigHandler(ConnectorContext context) {
        super(context);
    }

    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        StringWriter sw = new StringWriter();
        BrandConfig result = new BrandConfig();
        try {
            // Only GET fills the result; other methods get an empty BrandConfig. Example:
            // /admin/rs/brand-config/ABC gives user24 ABC. A path ending in brand-config/ has no
            // second split element and fails into the catch, which reports the exception message.
            if (httpExchange.getRequestMethod().equalsIgnoreCase("GET")) {
                String user24 = httpExchange.getRequestURI().getPath().split("brand-config/")[1];
                Brand brand = Brand.getByUser24(user24);
                result.connectors.addAll(buildConnectors(brand));
            }
        } catch (Exception e1) {
            logger.debug("Error in settings", e1);
            result.messages.add(new Message(MessageType.DANGER, TextUtils.escapeHtml(e1.getMessage())));
        } finally {
            mapper.writeValue(sw, result);
            ResponseWriter.sendJson(httpExchange, sw.toString());
        }
    }

    private List<Connector> buildConnectors(Brand brand) {
        List<Connector> result = new ArrayList<>();
        ConnectorConfigLoader loader = new ConnectorConfigLoader(container);
        // Connector keys are the brand code plus .0 or .1, so at most two connectors are returned;
        // a key that loads as null is skipped.
        for (int i = 0; i < 2; i++) {
            Connector connector = loader.loadConnector(brand.user24Code() + "." + i);
            if (connector != null) {
                // The checks run separately. Empty-field messages are set aside and cleared, so
                // the validity check's general message depends only on its own findings, and then
                // both sets are merged. For a field flagged by both checks, the empty-field
                // message wins because it is put last.
                connector.checkFieldsEmpty();
                if(!connector.fieldMessages.isEmpty()){
                    connector.messages.add(
                            new Message(
                                    MessageType.DANGER,
                                    container.getMessage(container.getSetting(Setting.connectorLocale), "adminpage.settings.mainDMS.empty.error")
                    ));
                }
                Map<String, Message> emptyFields = new HashMap<>();
                emptyFields.putAll(connector.fieldMessages);
                connector.fieldMessages.clear();
                connector.checkFieldsValid();
                if(!connector.fieldMessages.isEmpty()){
                    connector.messages.add(
                            new Message(
                                    MessageType.DANGER,
                                    container.getMessage(container.getSetting(Setting.connectorLocale), "adminpage.settings.brands.customHeader.msg.invalidCharacter")
                            )
                    );
                }
                connector.fieldMessages.putAll(emptyFields);
                result.add(connector);
            }
        }
        if (result.isEmpty())
            result.add(loader.createDefaultConnector(brand, 0));
        return result;
    }
}
