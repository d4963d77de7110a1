/*
 * Decides from the container settings whether relay credentials must be requested, then gives the
 * chosen login data to a CredentialsRequestThread, which sends it through a RelayHttpClient and
 * passes the reply back to handleResponse. startHandler picks one of three modes: with blank
 * settings it falls back to the order client's credentials, it sends real user settings as they
 * are, and it stops the handler for technical user settings. Outcomes are reported as a
 * MessageSenderStatus on the shared RelayClientContext, and a successful reply stores the returned
 * login as settings. stop interrupts the worker, aborts its pending request and waits for it.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.api.Credentials;
import de.obnefen.combox.connector.api.ConnectorService;
import de.obnefen.combox.connector.relayclient.message.ClientCredentialsAction;
import de.obnefen.combox.connector.relayclient.message.ClientCredentialsResultAction;
import de.obnefen.combox.connector.relayclient.message.RelayMessage;
import de.obnefen.combox.connector.relayclient.message.ResponseAction;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the request for client credentials at the relay server.
 */
public class ClientCredentialsHandler {
  private final Logger log = LoggerFactory.getLogger(ClientCredentialsHandler.class);
  private final RelayClientContext clientContext;
  /**
   * There is one client per handler, so stop can abort the exact request the worker is sending.
   */
  private RelayHttpClient sender;
  /**
   * Set by startHandler and reset to null only by stop.
   */
  private Thread worker;

  ClientCredentialsHandler(RelayClientContext clientContext) {
    RelayMessageUtils.requireNonNull(clientContext, "clientContext");
    this.clientContext = clientContext;
    sender = new RelayHttpClient(clientContext);
  }

  /**
   * Synchronized so two starts cannot build workers at the same time. Each case that needs no
   * request sets a status and returns before any thread is created.
   */
  public synchronized void startHandler() {
    log.debug("Client credentials handler");
    Credentials loginData = null;
    // This is a one-element array so the worker thread later sees whether the login came from the
    // order client; handleResponse reads flags[0].
    boolean[] flags = new boolean[] {
      false
    };
    switch (determineCredentialsMode()) {
    case NO_CREDENTIALS:
      // A multi-dealer connector without its own login never borrows the order client's
      // credentials.
      final boolean multiDealer = clientContext.containerApi.getSetting(Setting.multiDealerConnector);
      if (multiDealer) {
        log.debug("Multi dealer without credentials");
        clientContext.setMessageSenderStatus(MessageSenderStatus.STOPPED);
        return;
      }

      ConnectorService orderClientService = clientContext.containerApi.getService(ConnectorService.class);
      if (orderClientService == null) {
        log.debug("OrderClient service is not available");
        clientContext.setMessageSenderStatus(MessageSenderStatus.STOPPED);
        return;
      }

      log.debug("get settings from order client");
      // Returns null if the service has vanished since the check above, and hasLoginData treats
      // null as missing data.
      loginData = fetchOrderClientCredentials();
      flags[0] = true;

      if (!hasLoginData(loginData)) {
        log.debug("OrderClient login data are not available");
        clientContext.setMessageSenderStatus(MessageSenderStatus.SUSPENDED_NO_CREDENTIALS);
        return;
      }
      break;

    case REAL_CREDENTIALS:
      log.debug("get technical user from client login");
      // determineCredentialsMode found all three settings non-blank, so they are sent without
      // further checks.
      loginData = new Credentials();
      loginData.accountLogin = clientContext.containerApi.getSetting(Setting.accountLogin);
      loginData.userLogin = clientContext.containerApi.getSetting(Setting.userLogin);
      loginData.userPassword = clientContext.containerApi.getSetting(Setting.userPassword);
      break;

    case TECHNICAL_CREDENTIALS:
      log.debug("Login settings are available -> cancel ClientCredentialsHandler");
      clientContext.setMessageSenderStatus(MessageSenderStatus.STOPPED);
      return;

    default:
      log.warn("should not happen");
      clientContext.setMessageSenderStatus(MessageSenderStatus.STOPPED);
      return;
    }

    // The worker runs sendCredentials and then handleResponse, so startHandler returns before the
    // relay answers.
    worker = new CredentialsRequestThread(this, loginData, flags);
    worker.start();
  }

  /**
   * Does nothing when no worker was started or stop already ran.
   */
  public void stop() {
    log.debug("Stopping client credentials thread");
    if (worker != null) {
      worker.interrupt();
      // The worker may still be sending a request, so abort the request and wait for the worker to finish.
      sender.abortPendingRequests(1000);
      try {
        worker.join();
      } catch (InterruptedException ex) {
        log.debug("Client credentials thread's join was interrupted.");
        // Restores the interrupt flag for the caller; worker is still cleared below.
        Thread.currentThread().interrupt();
      }
      worker = null;
    }
  }

  /**
   * Example: all three settings set and userLogin "combox01" gives TECHNICAL_CREDENTIALS. The same
   * settings with userLogin "shop01" give REAL_CREDENTIALS. Any blank setting gives NO_CREDENTIALS
   * whatever the prefix.
   */
  protected CredentialsMode determineCredentialsMode() {
    ConnectorContext context = clientContext.containerApi;
    String accountLogin = context.getSetting(Setting.accountLogin);
    String userLogin = context.getSetting(Setting.userLogin);
    String userPassword = context.getSetting(Setting.userPassword);

    if (!allNotBlank(accountLogin, userLogin, userPassword)) {
      return CredentialsMode.NO_CREDENTIALS;
    }

    // Only reached with userLogin non-blank, so startsWith never runs on null.
    if (userLogin.startsWith("combox")) {
      return CredentialsMode.TECHNICAL_CREDENTIALS;
    }

    return CredentialsMode.REAL_CREDENTIALS;
  }

  protected boolean hasLoginData(Credentials loginData) {
    if (loginData == null) {
      return false;
    }
    return allNotBlank(loginData.accountLogin, loginData.userLogin, loginData.userPassword);
  }

  /**
   * isNotBlank rejects null, empty and whitespace-only values.
   */
  private boolean allNotBlank(String acc, String user, String pwd) {
    return StringUtils.isNotBlank(acc) && StringUtils.isNotBlank(user) && StringUtils.isNotBlank(pwd);
  }

  /**
   * Passes the service's result through unchanged, which may itself be null.
   */
  protected Credentials fetchOrderClientCredentials() {
    ConnectorService orderClientService = clientContext.containerApi.getService(ConnectorService.class);
    if (orderClientService == null) {
      log.debug("OrderClient service is not available");
      return null;
    }

    Credentials data = orderClientService.getCredentials();
    return data;
  }

  /**
   * Any send failure, including an aborted request, is logged and turned into a null result;
   * handleResponse then sets STOPPED.
   */
  protected RelayMessage sendCredentials(Credentials loginData) {
    ClientCredentialsAction credentialsAction = new ClientCredentialsAction();
    credentialsAction.accountLogin = loginData.accountLogin;
    credentialsAction.userLogin = loginData.userLogin;
    credentialsAction.userPassword = loginData.userPassword;

    RelayMessage requestMsg = RelayMessageUtils.createMessage(credentialsAction);
    RelayMessage responseMsg = null;
    try {
      // Only the account and user are logged, not the password.
      log.debug("Send credentials for user: {}/{}", credentialsAction.accountLogin, credentialsAction.userLogin);
      responseMsg = sender.send(requestMsg);
    } catch (Exception ex) {
      log.error("Unexpected error while sending client credentials request.", ex);
    }

    return responseMsg;
  }

  protected void handleResponse(RelayMessage responseMsg, boolean[] flags) {
    if ((responseMsg != null) && (responseMsg.action instanceof ResponseAction)) {
      ResponseAction responseAction = (ResponseAction)responseMsg.action;
      log.warn("Error code received: {} - {}", responseAction.code, responseAction.message);
      switch (responseAction.code) {
      case NO_FREE_LICENSE:
        // flags[0] true means the order client's login was used, so a licence shortage is reported
        // as missing credentials.
        clientContext.setMessageSenderStatus(flags[0] ? MessageSenderStatus.SUSPENDED_NO_CREDENTIALS : MessageSenderStatus.SUSPENDED_NO_FREE_LICENSE);
        break;

      case CREDENTIALS_INVALID:
        clientContext.setMessageSenderStatus(MessageSenderStatus.SUSPENDED_AUTHENTICATION_ERROR);
        break;

      default: {
        log.error("Error not handled by ClientCredentialsHandler");
        clientContext.setMessageSenderStatus(MessageSenderStatus.STOPPED);
        break;
      }
      }
    } else if ((responseMsg != null) && (responseMsg.action instanceof ClientCredentialsResultAction)) {
      ClientCredentialsResultAction credentialsAction = (ClientCredentialsResultAction)responseMsg.action;
      // The relay issued credentials, so this handler's job is done and the returned login is
      // saved as settings.
      clientContext.setMessageSenderStatus(MessageSenderStatus.STOPPED);
      storeCredentials(credentialsAction);
    } else {
      log.error("Invalid response message received");
      clientContext.setMessageSenderStatus(MessageSenderStatus.STOPPED);
    }

    // Runs after every reply, so the container rereads the settings after any status change or
    // newly stored login.
    clientContext.containerApi.reloadSettings();
  }

  private void storeCredentials(ClientCredentialsResultAction credentialsAction) {
    ConnectorContext context = clientContext.containerApi;

    // All three values go to applySettings in a single call.
    Map<Setting<?>, Object> settings = new HashMap<Setting<?>, Object>(3);
    settings.put(Setting.accountLogin, credentialsAction.accountLogin);
    settings.put(Setting.userLogin, credentialsAction.userLogin);
    settings.put(Setting.userPassword, credentialsAction.userPassword);
    context.applySettings(settings);
  }
}
