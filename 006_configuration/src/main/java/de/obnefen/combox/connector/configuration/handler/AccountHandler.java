/*
 * Serves the account REST endpoint. GET returns the stored account login, the user login and a
 * masked password. POST reads an Account from the JSON body, checks that all three fields are
 * filled and stores them in the settings; a changed account then waits up to 30 seconds for the
 * container's account check. The inherited container, MASKED_PASSWORD and translate supply
 * settings access, the password placeholder and message texts, and every path ends by writing the
 * Account back as JSON.
 */
package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.support.TextUtils;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.message.Account;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rest-Service to get and set setting for account and user
 */
public class AccountHandler extends AbstractSettingsHandler {

    private static final Logger logger = LoggerFactory.getLogger(AccountHandler.class);

    public AccountHandler(ConnectorContext context) {
        super(context);
    }

    /**
     * Only GET and POST are acted on; any other method gets the freshly created, empty Account as
     * JSON.
     */
    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        StringWriter sw = new StringWriter();
        Account result = new Account();
        try {
            if (httpExchange.getRequestMethod().equalsIgnoreCase("GET")) {
                // return settings                
                fillAccountFromSettings(result);
            } else if (httpExchange.getRequestMethod().equalsIgnoreCase("POST")) {
                // save settings
                result = mapper.readValue(httpExchange.getRequestBody(), Account.class);

                Map<Setting<?>, Object> updatedSettings = new HashMap<>();
                updatedSettings.put(Setting.accountLogin, result.account);
                updatedSettings.put(Setting.userLogin, result.user);

                String storedPassword = container.getSetting(Setting.userPassword);
                // A password equal to MASKED_PASSWORD is the placeholder that GET handed out, so
                // it means "unchanged" and the stored password is left out of the update. If
                // nothing is stored, the placeholder is blanked so that the missing-password check
                // below reports it.
                if (!MASKED_PASSWORD.equals(result.password)) {
                    updatedSettings.put(Setting.userPassword, result.password);
                } else {
                    if (StringUtils.isBlank(storedPassword)) {
                        result.password = "";
                    }
                }

                // Must run before applySettings, because it compares the request against the
                // values that are still stored.
                boolean reloadRequired = isAccountChanged(result);
                // Logins with the prefix tested here skip the reset; for any other login, a
                // changed account is marked unverified before the new values are stored.
                if (!result.user.startsWith("combox") && reloadRequired) {
                    container.setAccountVerified(false);
                }

                result.deleteMessages();

                // Vollstaendigkeit der Daten pruefen
                if (StringUtils.isBlank(result.account)) {
                    // Each blank field gets a DANGER message keyed by its form field name; the
                    // translated field label is inserted into the translated missing-entry text.
                    String message = String.format(translate("adminpage.settings.msg.missingEntry"), translate("adminpage.settings.accountLogin"));
                    result.fieldMessages.put("accountLogin", new Message(MessageType.DANGER, message));
                }
                if (StringUtils.isBlank(result.user)) {
                    String message = String.format(translate("adminpage.settings.msg.missingEntry"), translate("adminpage.settings.userLogin"));
                    result.fieldMessages.put("user", new Message(MessageType.DANGER, message));
                }
                if (StringUtils.isBlank(result.password)) {
                    String message = String.format(translate("adminpage.settings.msg.missingEntry"), translate("adminpage.settings.userPassword"));
                    result.fieldMessages.put("password", new Message(MessageType.DANGER, message));
                }

                if (result.fieldMessages.isEmpty()) {
                    // keine Fehler: Daten speichern
                    container.applySettings(updatedSettings);
                    result.messages.add(new Message(MessageType.SUCCESS, container.getMessage(container.getSetting(Setting.connectorLocale), "adminpage.settings.submit.success")));
                    if (!result.user.startsWith("combox") && reloadRequired) {
                        // Polls every 100 ms for at most 300 rounds, about 30 seconds, blocking
                        // this request meanwhile. It stops early when the stored user login has
                        // gained the prefix, refilling the response from the settings, or when the
                        // container reports the account check finished. An interrupt lands in the
                        // catch below.
                        for (int i = 0; i < 300; i++) {
                            Thread.sleep(100);
                            String user = container.getSetting(Setting.userLogin);
                            if (user.startsWith("combox")) {
                                fillAccountFromSettings(result);
                                break;
                            }
                            if (container.isAccountCheckFinished()) {
                                break;
                            }
                        }
                    }
                } else {
                    // Fehlermeldungen
                    moveFieldMessages(result);
                }
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON, becomes an HTML-escaped DANGER message; the
            // finally block still sends result, which is the empty Account if parsing failed.
            logger.debug("Error in settings", e);
            result.messages.add(new Message(MessageType.DANGER, TextUtils.escapeHtml(e.getMessage())));
        } finally {
            mapper.writeValue(sw, result);
            ResponseWriter.sendJson(httpExchange, sw.toString());
        }
    }

    private void fillAccountFromSettings(Account account) {
        // read from settings
        account.account = container.getSetting(Setting.accountLogin);
        account.user = container.getSetting(Setting.userLogin);
        // Example: any non-empty stored password other than the placeholder yields the
        // placeholder, while an empty, null or placeholder-equal one yields "". The form thus
        // shows whether a password exists without sending it.
        String pwd = container.getSetting(Setting.userPassword);
        // use a string with the same length as default string for view
        account.password = (!StringUtils.isEmpty(pwd) && !MASKED_PASSWORD.equals(pwd)) ? MASKED_PASSWORD : "";
    }

    /**
     * Returns false only when the account and user match the stored values and the password is
     * either the placeholder or equal to the stored one; any other difference counts as a change.
     */
    private boolean isAccountChanged(Account account) {
        String accountSetting = container.getSetting(Setting.accountLogin);
        String userSetting = container.getSetting(Setting.userLogin);
        String passwordSetting = container.getSetting(Setting.userPassword);

        if (StringUtils.equals(accountSetting, account.account) && StringUtils.equals(userSetting, account.user) && (StringUtils
                .equals(MASKED_PASSWORD, account.password)
                || StringUtils.equals(passwordSetting, account.password))) {
            return false;
        }

        return true;
    }

}
