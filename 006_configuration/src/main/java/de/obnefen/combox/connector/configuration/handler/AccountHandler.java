package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.common.TextUtils;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.SettingKey;
import de.obnefen.combox.connector.configuration.message.Account;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;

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

    @Override
    public void handle(HttpExchange httpExchange) {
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

                Map<SettingKey, Object> updatedSettings = new HashMap<SettingKey, Object>();
                updatedSettings.put(SettingKey.ACCOUNT, result.account);
                updatedSettings.put(SettingKey.USER, result.user);

                String storedPassword = container.getSetting(SettingKey.PASSWORD);
                if (!"###############".equals(result.password)) {
                    updatedSettings.put(SettingKey.PASSWORD, result.password);
                } else {
                    if (StringUtils.isBlank(storedPassword)) {
                        result.password = "";
                    }
                }

                boolean reloadRequired = isAccountChanged(result);
                if (!result.user.startsWith("combox") && reloadRequired) {
                    container.setAccountVerified(false);
                }

                result.deleteMessages();

                // Vollstaendigkeit der Daten pruefen
                if (StringUtils.isBlank(result.account)) {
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
                    container.saveSettings(updatedSettings);
                    result.messages.add(new Message(MessageType.SUCCESS, container.getMessage(container.getSetting(SettingKey.LOCALE), "adminpage.settings.submit.success")));
                    if (!result.user.startsWith("combox") && reloadRequired) {
                        for (int i = 0; i < 300; i++) {
                            Thread.sleep(100);
                            String user = container.getSetting(SettingKey.USER);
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
            logger.debug("Error in settings", e);
            result.messages.add(new Message(MessageType.DANGER, TextUtils.toDisplayText(e.getMessage())));
        } finally {
            mapper.writeValue(sw, result);
            HttpResponses.sendJson(httpExchange, sw.toString());
        }
    }

    private void fillAccountFromSettings(Account account) {
        // read from settings
        account.account = container.getSetting(SettingKey.ACCOUNT);
        account.user = container.getSetting(SettingKey.USER);
        String pwd = container.getSetting(SettingKey.PASSWORD);
        // use a string with the same length as default string for view
        account.password = (!StringUtils.isEmpty(pwd) && !"###############".equals(pwd)) ? "###############" : "";
    }

    private boolean isAccountChanged(Account account) {
        String accountSetting = container.getSetting(SettingKey.ACCOUNT);
        String userSetting = container.getSetting(SettingKey.USER);
        String passwordSetting = container.getSetting(SettingKey.PASSWORD);

        if ((StringUtils.equals(accountSetting, account.account) && StringUtils.equals(userSetting, account.user) && StringUtils
                .equals("###############", account.password))
                || StringUtils.equals(passwordSetting, account.password)) {
            return false;
        }

        return true;
    }

}
