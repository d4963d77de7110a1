/*
 * Runs the relay client inside the connector container. Init builds a RelayClientContext with a
 * JAXB context and an HTTP client and wires five handlers, afterInitialization starts them, and
 * settingsChanged restarts the session when watched settings change. Two watch lists are compared
 * against snapshots taken in init: a change in the general list also rebuilds the HTTP client,
 * while a change in the DMS brand lists only restarts the handlers. The plugin also serves as the
 * container's TemplateConsumer, turning each e-mail template into an EmailAction relay message on
 * the context's outgoing queue. Shutdown stops and clears every handler, logs queued messages that
 * were never sent, and closes the HTTP client.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.support.SettingValues;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.crypto.HttpClientFactory;
import de.obnefen.combox.connector.template.MessageTemplate;
import de.obnefen.combox.connector.relayclient.message.EmailAction;
import de.obnefen.combox.connector.relayclient.message.RelayMessage;
import de.obnefen.combox.connector.api.TemplateConsumer;
import de.obnefen.combox.log.StatusChangeLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class implementing the relay client for a connector container.
 */
@PluginPriority(priority = 5)
public class RelayClientPlugin implements Plugin, TemplateConsumer {

    /**
     * The registration data and the container's email service. Handlers are built in init
     * and started in afterInitialization.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /** Maximum number of jobs, sent with the registration */
    static final Integer maxJobs = new Integer(3);

    /**
     * Settings to watch in order to detect changes. If {@link #settingsChanged()} is called,
     * these settings and their values are compared to the former values.  
     */
    private static final Setting<?>[] settingsToWatch = {
        Setting.accountLogin, 
        Setting.userLogin, 
        Setting.userPassword, 
        Setting.relayUrl, 
        Setting.proxyHost, 
        Setting.proxyPort, 
        Setting.proxyUser, 
        Setting.proxyPassword,
        Setting.proxyDomain, 
        Setting.adminEmails, 
        Setting.relayConnectTimeout, 
        Setting.relayReadTimeout, 
        Setting.relayPollingInitialPeriod,
        Setting.connectorLocale
    };

    /**
     * Brand lists whose change restarts the handlers without rebuilding the HTTP client. They are
     * checked only when no setting in settingsToWatch has changed in the same call.
     */
    private static Setting<?>[] dmsSettingsToWatch = {
        Setting.offerRequestBrands,
        Setting.orderSubmissionBrands,
        Setting.stockQueryBrands,
    };

    /**
     * Last seen values, compared against the current settings by SettingValues.refresh.
     */
    private Map<Setting<?>, Object> settingValues = new HashMap<>();
    /**
     * Snapshot for dmsSettingsToWatch, kept apart so each list is compared on its own.
     */
    private Map<Setting<?>, Object> dmsSettingValues = new HashMap<>();

    private RelayClientContext context;
    
    /**
     * The handlers are created together in init and set to null by shutdown; the null checks in
     * afterInitialization and settingsChanged rely on that.
     */
    private MessageSender sessionHandler;
    private LongPollingClient messageHandler;
    private LongPollingWatchdog pollingHandler;
    private TaskDispatcher statusHandler;
    private ClientCredentialsHandler credentialsHandler;

    /**
     * Owned by this plugin and handed to the context; it is replaced on a general settings change
     * and closed on shutdown.
     */
    private CloseableHttpClient httpClient;

    /**
     * Flag indicating, if the threads and dispatchers were started.
     * Changed settings only restart them after {@link RelayClientPlugin#afterInitialization()} was called.
     */
    private boolean started = false;
    
    @Override
    public Set<ServiceRegistration> init(final ConnectorContext connectorContext) {

        // createJaxbContext returns null on failure, and the context is then built with a null
        // JAXB context.
        JAXBContext jaxbContext = createJaxbContext();
        this.context = new RelayClientContext(connectorContext, jaxbContext);

        // Runs before the handlers are created, so the context already holds a client when they
        // are constructed.
        setupHttp(context);
        
        statusHandler = new TaskDispatcher(context);
        sessionHandler = new MessageSender(context);
        // The polling client gets the dispatcher and the watchdog gets the polling client, which
        // fixes this construction order.
        messageHandler = new LongPollingClient(context, statusHandler);
        pollingHandler = new LongPollingWatchdog(context, messageHandler);
        credentialsHandler = new ClientCredentialsHandler(context);

        // Baseline snapshot, so the first settingsChanged after afterInitialization restarts only if a value
        // changed after this point.
        SettingValues.updateValues(settingsToWatch, settingValues, connectorContext);
        SettingValues.updateValues(dmsSettingsToWatch, dmsSettingValues, connectorContext);

        ServiceRegistration registration = new ServiceRegistration();
        registration.serviceInterface = TemplateConsumer.class;
        registration.service = this;
        // TemplateConsumer (the e-mail service) is the only service this plugin exposes.
        return Collections.<ServiceRegistration> singleton(registration);
    }

    /**
     * Starts all handlers, then checks for settings changed since init. Null checks make
     * this a no-op for handlers cleared by shutdown.
     */
    @Override
    public synchronized void afterInitialization() {
        if (statusHandler != null) {
            statusHandler.start();
        }

        if (messageHandler != null) {
            messageHandler.start();
        }

        if (pollingHandler != null) {
            pollingHandler.start();
        }

        if (credentialsHandler != null) {
            // The sender is marked suspended before the credentials handler starts, and the sender
            // itself is started last.
            context.setMessageSenderStatus(MessageSenderStatus.SUSPENDED_FOR_CREDENTIALS_HANDLER);
            credentialsHandler.startHandler();
        }

        if (sessionHandler != null) {
            sessionHandler.start();
        }

        started = true;
        // Called after started is set, so a setting changed between init and now restarts the
        // session at once.
        settingsChanged();
    }

    @Override
    public synchronized void settingsChanged() {
        StatusChangeLogger.debug("RelayClient.settingsChanged() ...");
        // updateValues runs before started is checked, so calls made before afterInitialization
        // refresh the snapshot without restarting. When this branch runs, the DMS snapshot is not
        // refreshed in the same call, so a DMS brand change made together with a general change
        // triggers the DMS restart on a later call.
        if (SettingValues.updateValues(settingsToWatch, settingValues, context.containerApi) && started) {
            // Something has changed. Restart the handler & session handlers.
            logger.debug("Setting changed");
            if (messageHandler != null && sessionHandler != null) {
                // The restart order is: stop credentials handling, close polling and the sender,
                // rebuild HTTP with the current proxy settings, suspend the sender, then start
                // credentials handling, the sender thread and polling.
                credentialsHandler.stop();

                messageHandler.close();
                sessionHandler.close();

                closeHttp();
                setupHttp(context);

                context.setMessageSenderStatus(MessageSenderStatus.SUSPENDED_FOR_CREDENTIALS_HANDLER);

                credentialsHandler.startHandler();

                sessionHandler.startSenderThread();
                messageHandler.startPolling();
            }
        } else if (SettingValues.updateValues(dmsSettingsToWatch, dmsSettingValues, context.containerApi) && started
                && credentialsHandler != null && messageHandler != null && sessionHandler != null) {
            // Same restart as above, but the HTTP client is kept, since setupHttp reads none of
            // the brand lists.
            logger.debug("DmsSettings changed");
            credentialsHandler.stop();

            messageHandler.close();
            sessionHandler.close();

            context.setMessageSenderStatus(MessageSenderStatus.SUSPENDED_FOR_CREDENTIALS_HANDLER);

            credentialsHandler.startHandler();

            sessionHandler.startSenderThread();
            messageHandler.startPolling();
        }
        StatusChangeLogger.debug("RelayClient.settingsChanged() finished");
    }

    @Override
    public synchronized void shutdown(boolean force) {
        logger.debug("RelayClient: Shutdown called");

        // Handlers stop in the order credentials, watchdog, polling client, dispatcher, sender,
        // and each is cleared so later calls skip it.
        if (credentialsHandler != null) {
            credentialsHandler.stop();
            credentialsHandler = null;
        }

        if (pollingHandler != null) {
            pollingHandler.stop();
            pollingHandler = null;

        }

        if (messageHandler != null) {
            messageHandler.shutdown(force);
            messageHandler = null;
        }

        if (statusHandler != null) {
            statusHandler.setRunning(force);
            statusHandler = null;
        }

        if (sessionHandler != null) {
            sessionHandler.stop(force);
            sessionHandler = null;
        }

        // Messages still in the outgoing queue are logged rather than sent.
        flushOutgoingQueue();
        closeHttp();
        logger.debug("RelayClient: Shutdown finished");
    }

    public void start() {
        // Nothing to do here, we wait for afterInitialization().
    }

    @Override
    public void statusChanged() {
    }

    @Override
    public Result2 getStatus() {
        // The status is kept by the context; this method only logs it and passes it on.
        Result2 status = context.getComponentStatus();
        StatusChangeLogger.debug("RelayClient-Status: " + status.getStatus());
        return status;
    }

    @Override
    public void accept(MessageTemplate template) {
        RelayMessageUtils.requireNonNull(template, "template");
        if (template == null) {
            logger.error("'template' is null. Email will not be processed.");
            return;
        }
        RelayMessageUtils.requireNonNull(template.getValues(), "to");
        // An empty recipient set ends processing here. Blank addresses are only skipped later, so
        // a set holding only blank addresses still produces a message with no receivers.
        if (template.getValues().isEmpty()) {
            logger.warn("Given 'to' set is empty. Email will not be processed.");
            return;
        }
        RelayMessageUtils.requireNonNull(template.getParams(), "params");

        logger.info("Sending e-mail to '{}', template '{}'",
                template.getValues(), template.getClass().getSimpleName());
        Set<EmailAction.Receiver> receivers = new HashSet<EmailAction.Receiver>();
        for (String emailRaw : template.getValues()) {
            if (StringUtils.isBlank(emailRaw)) {
                continue;
            }
            EmailAction.Receiver rec = new EmailAction.Receiver();
            // Each address is trimmed and encoded, and takes the template's locale.
            rec.emailAddress = StringEncoder.encode(StringUtils.trim(emailRaw));
            rec.locale = template.getLocale();
            receivers.add(rec);
        }
        Set<EmailAction.Parameter> params = new HashSet<EmailAction.Parameter>();
        for (Map.Entry<String, String> eparam : template.getParams().entrySet()) {
            // Parameters with a blank name are dropped; values are passed as they are.
            if (StringUtils.isBlank(eparam.getKey())) {
                continue;
            }
            EmailAction.Parameter p = new EmailAction.Parameter();
            p.name = eparam.getKey();
            p.value = eparam.getValue();
            params.add(p);
        }
        
        String tempKey = String.valueOf(template.getId());
        // The sizes count the raw values, blank ones included.
        String tempKeyAndSize = String.valueOf(template.getId() + template.getValues().size() + template.getParams().size());
        EmailAction action = new EmailAction();
        // The template field is length-prefixed. With a numeric id 42, 2 values and 3 params,
        // tempKey is 42 and tempKeyAndSize is 47, giving 242247.
        action.template = tempKey.length() + tempKey + tempKeyAndSize.length() + tempKeyAndSize;
        action.receiver = receivers;
        action.parameters = params;
        RelayMessage msg = RelayMessageUtils.createMessage(action);

        try {
            // On interruption a non-blocking enqueue is tried; if that fails, the marshalled form is logged.
            context.messageQueue.put(msg);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so callers still see the interruption.
            Thread.currentThread().interrupt();
            if (!context.messageQueue.offer(msg)) {
                logger.error("Could not send email message. Message: {}.",
                        RelayMessageUtils.marshalMessage(msg, context.jaxbContext));
            }
        }
    }

    LongPollingClient getMessageHandler() {
        return messageHandler;
    }

    void setSessionHandler(MessageSender sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    RelayClientContext getContext() {
        return context;
    }

    private void setupHttp(RelayClientContext context) {
        logger.debug("setupHttp() for RelayClient");

        // Proxy credentials and proxy authentication are set only when a proxy user is configured.
        // On failure the error is logged and the field keeps its previous value, which is null
        // after closeHttp.
        String proxyUser = context.getSetting(Setting.proxyUser);
        String proxyPassword = context.getSetting(Setting.proxyPassword);

        try {

            HttpClientBuilder httpClientBuilder = HttpClientFactory.defaultHttpClientBuilder()
            		.setDefaultCookieStore(context.getBasicCookieStore());
            if (!StringUtils.isEmpty(proxyUser)) {
                httpClientBuilder
                        .setDefaultCredentialsProvider(HttpClientFactory.credentialsProvider(proxyUser, proxyPassword))
                        .setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
            }
            this.httpClient = httpClientBuilder.build();
            context.setHttpClient(this.httpClient);

        } catch (Exception e) {
        	logger.error("Error while initiating http: " + e, e);
        }
    }

    private void closeHttp() {
        try {
            // A null client, as after a failed setupHttp, makes close throw; the catch logs it and
            // the field is cleared either way.
            httpClient.close();
        } catch (Exception e) {
        	logger.error("Error while closing http: " + e);
        }
        httpClient = null;

    }

    protected JAXBContext createJaxbContext() {
        // Returns null when JAXB cannot build a context for RelayMessage, after logging the
        // failure.
        try {
            StatusChangeLogger.debug("Initializing jaxb context");
            return JAXBContext.newInstance(RelayMessage.class);
        } catch (JAXBException e) {
        	logger.error("JAXBcontext init failed", e);
            return null;
        }
    }

    private void flushOutgoingQueue() {
        final LinkedBlockingQueue<RelayMessage> messageQueue = context.messageQueue;
        RelayMessage relayMessage = null;
        if (messageQueue != null) {
            try {
                // dumpUnprocessedResponses marshals the queued messages; an empty result logs
                // nothing.
                StringBuilder flushedSb = RelayMessageUtils.dumpUnprocessedResponses(context.jaxbContext,
                        messageQueue);
                if (flushedSb.length() > 0) {
                	logger.info(flushedSb.toString());
                }
            } catch (JAXBException e) {
            	logger.error("Marshalling outgoing queue failed", e);
            }
        }
        
        relayMessage = null;
    }

}
