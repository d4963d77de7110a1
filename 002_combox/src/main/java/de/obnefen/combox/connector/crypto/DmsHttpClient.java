/*
 * Runs DMS requests through one Apache CloseableHttpClient per brand key. Static maps hold each
 * brand's client, the DmsHttpClient that owns it, and the posts still in flight. A constructor
 * registers its brands by building clients from the timeout, proxy and connection-reuse settings.
 * createPost prepares an XML POST and records it as pending, execute sends it through the brand's
 * client, and releaseRequest consumes the entity and drops the post. reconfigure, removeClient and
 * shutdown abort pending posts and close clients, and execute also triggers an admin mail when the
 * HTTPS setting is on.
 */
package de.obnefen.combox.connector.crypto;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.template.CertDownloadTemplate;
import de.obnefen.combox.connector.template.TemplateFactory;
import de.obnefen.combox.connector.api.TemplateConsumer;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmsHttpClient {
    private static final Logger logger = LoggerFactory.getLogger(DmsHttpClient.class);
    public static final String CHARSET_NAME = "UTF-8";

    private static final String ACCEPT_HEADER = "Accept";
    private static final String CONTENT_TYPE_XML_UTF8 = "text/xml; charset=utf-8";
    private static final String CONTENT_TYPE_XML = "text/xml";

    /**
     * These maps are shared by all instances and keyed by brand key. Each single map call is
     * synchronized, but iterating a key set needs the map's own lock, as closeAllClients takes. A
     * sequence such as get followed by put is not atomic as a whole.
     */
    private static Map<String, CloseableHttpClient> clientsByBrand = Collections.synchronizedMap(new HashMap<String, CloseableHttpClient>());
    /**
     * Several brands map to the same instance when it was built from a set of brands.
     */
    private static Map<String, DmsHttpClient> dmsClientsByBrand = Collections.synchronizedMap(new HashMap<String, DmsHttpClient>());
    /**
     * Holds posts created by createPost and not yet released. closeClient aborts whatever is left
     * here before closing the brand's client.
     */
    private static Map<String, Set<HttpPost>> pendingRequestsByBrand = Collections.synchronizedMap(new HashMap<String, Set<HttpPost>>());

    public ConnectorContext connector;

    public static void shutdown() {
        closeAllClients();
    }

    public static DmsHttpClient findClient(String brand) {
        return dmsClientsByBrand.get(brand);
    }

    /**
     * Does nothing when no DmsHttpClient is registered for the brand.
     */
    public static void removeClient(String brand) {
        if (dmsClientsByBrand.get(brand) != null) {
            closeClient(brand);
            logger.debug("CloseableHttpClient removed for '{}'", brand);
        }
    }

    /**
     * Pending posts are aborted before the client is closed. The loop runs over a copy because
     * releaseRequest may remove posts from the set meanwhile. A close failure is only logged, and
     * the brand is removed from all three maps either way.
     */
    private static void closeClient(String brand) {
        Set<HttpPost> pendingRequests = pendingRequestsByBrand.get(brand);
        if (pendingRequests != null) {
            for (HttpPost request : new HashSet<HttpPost>(pendingRequests)) {
                request.abort();
                request.completed();
            }
        }
        pendingRequestsByBrand.remove(brand);

        CloseableHttpClient client = clientsByBrand.get(brand);
        if (client != null) {
            try {
                logger.debug("Closing CloseableHttpClient for brand '" + brand + "'");
                client.close();
            } catch (Exception e) {
                logger.error("Error while closing http: " + e);
            }
        }
        clientsByBrand.remove(brand);
        dmsClientsByBrand.remove(brand);
    }

    private static void closeAllClients() {

        Iterator<String> i;
        // The key set is copied under the map's lock because iterating a synchronized map's view
        // requires that lock, and closeClient removes entries while the loop runs.
        synchronized (clientsByBrand) {
            i = new HashSet<String>(clientsByBrand.keySet()).iterator();
        }
        while (i.hasNext()) {
            closeClient(i.next());
        }

        clientsByBrand.clear();
        dmsClientsByBrand.clear();
    }

    /**
     * Use Constructor just for single brand!!
     *
     * @param connector     current context
     * @param brand         brand key
     * @param proxyOverride proxy flag, or null to read it from the settings
     */
    protected DmsHttpClient(ConnectorContext connector, String brand, String proxyOverride) {
        this.connector = connector;
        // registerClient builds the brand's client and maps the brand to this instance, replacing
        // any earlier registration of that brand.
        registerClient(brand, proxyOverride);
    }

    /**
     * Registers every brand in the set on this one instance. Each brand gets its own
     * CloseableHttpClient and takes its proxy flag from "dms.<brand>.proxy". An empty set
     * registers nothing.
     */
    protected DmsHttpClient(ConnectorContext connector, Set<String> brands) {
        this.connector = connector;
        for (String brand : brands) {
            registerClient(brand, null);
        }
    }

    @SneakyThrows
    public HttpResponse execute(HttpUriRequest request, String brand) {
        // Returns null without sending when the brand has no client. I/O errors from the
        // underlying execute escape unchecked through @SneakyThrows.
        if (clientsByBrand.get(brand) == null) {
            logger.error("No CloseableHttpClient found for brand '{}'. Cannot execute '{}'", brand, request.getURI().toString());
            return null;
        }

        // The response is returned unconsumed. releaseRequest is where its entity is consumed and
        // the post leaves the pending set.
        CloseableHttpResponse response = clientsByBrand.get(brand).execute(request);
        // Runs after each request that returns a response, so with the HTTPS setting on, each DMS
        // call can send a mail.
        sendAdminNotification();
        return response;
    }

    @SneakyThrows
    public HttpPost createPost(String urlByTyp, String brand, String dmsUser, String dmsPass) {
        String b64encoded = null;
        try {
            String url = urlByTyp;
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", CONTENT_TYPE_XML_UTF8);
            httpPost.setHeader(ACCEPT_HEADER, CONTENT_TYPE_XML);
            // With connection reuse off, this asks the server to close the connection after the
            // request, matching the NoConnectionReuseStrategy that createClient sets.
            if (!connector.getSetting(Setting.dmsConnectionReuse)) {
                httpPost.setHeader("Connection", "Close");
                logger.debug("Header added: Connection: Close");
            }
            // Basic auth is added only when both user and password are non-empty. For example,
            // user "u" and password "p" encode "u:p" as "dTpw".
            if (StringUtils.isNotEmpty(dmsUser) && StringUtils.isNotEmpty(dmsPass)) {
                b64encoded = Base64.encodeBase64String((dmsUser + ":" + dmsPass).getBytes(StandardCharsets.UTF_8));
                httpPost.setHeader("Authorization", "Basic " + b64encoded);
            }

            // A brand with no pending set has no registered client, so this instance registers it
            // first. Without the set, the add below would fail on null.
            if (pendingRequestsByBrand.get(brand) == null) {
                registerClient(brand, null);
            }
            // Recording the post lets closeClient abort it if the client is closed before
            // releaseRequest is called.
            pendingRequestsByBrand.get(brand).add(httpPost);

            return httpPost;
        } catch (Exception e) {
            logger.error("Error connecting to DMS", e);
            throw new ConnectorException("Error connecting to DMS", e);
        }
    }

    /**
     * Closes the brand's current client and aborts its pending posts, then builds a fresh client
     * on this instance only for MODIFIED or ADDED. REMOVED or EQUAL therefore leaves the brand
     * unregistered. A null proxyEnabled makes createClient read the brand's proxy setting.
     */
    public void reconfigure(Entry<String, ConfigChange> changedClient, String proxyEnabled) {
        // close old client
        logger.debug("Re-configure CloseableHttpClient for '{}' (Modification: '{}')", changedClient.getKey(), changedClient.getValue());
        if (clientsByBrand.get(changedClient.getKey()) != null) {
            logger.debug("Closing old CloseableHttpClient for {}", changedClient.getKey());
            closeClient(changedClient.getKey());
        }

        // create new client
        if (changedClient.getValue().equals(ConfigChange.MODIFIED) || changedClient.getValue().equals(ConfigChange.ADDED)) {
            registerClient(changedClient.getKey(), proxyEnabled);
        }
    }

    /**
     * Same as the three-argument form with an empty query.
     */
    public String buildUrl(String dmsUrls, String commandPath) throws ConnectorException {
        return buildUrl(dmsUrls, commandPath, "");
    }

    public String buildUrl(String dmsUrls, String commandPath, String query) throws ConnectorException {
        String dmsBaseUrl = dmsUrls;
        if (dmsBaseUrl == null) {
            throw new ConnectorException("No DMS URL configured");
        }

        String[] singleDmsUrl = dmsUrls.split("\\?");
        String base = singleDmsUrl[0];
        base = base.endsWith("/") ? base : base + "/";

        // write command path and filter params
        String ret = base + commandPath + query;
        if (singleDmsUrl.length > 1) {
            ret += "?" + singleDmsUrl[1];
        }

        return ret;
    }

    /**
     * A null brand is never enabled. Otherwise the brand is enabled when the token list is null or
     * missesAnyToken finds a token it lacks, and failing that only when the license is
     * unrestricted. Example: tokens {"A","B"} enable "AC" at once, while "AB" contains both, so
     * the license decides.
     */
    protected boolean isEnabledFor(String brand, String[] enabledBrands) {
        if (brand == null) {
            return false;
        }
        if (missesAnyToken(brand, enabledBrands) == true) {
            return true;
        }
        if (connector.getComponents().getLicense().isUnrestricted() == true) {
            return true;
        }
        return false;
    }

    /**
     * Consuming the entity lets the client reuse or free the connection. A null entity is skipped,
     * and a missing pending set, as after the brand was closed, leaves nothing to remove.
     */
    protected void releaseRequest(HttpEntity entity, String brand, HttpPost httpPost) {
        if (entity != null) {
            EntityUtils.consumeQuietly(entity);
        }
        Set<HttpPost> pendingRequests = pendingRequestsByBrand.get(brand);
        if (pendingRequests != null) {
            pendingRequests.remove(httpPost);
        }
    }

    /**
     * The client is built before anything is stored, so a failing createClient leaves the maps
     * untouched. Afterwards, a new empty concurrent pending set replaces any earlier one, and the
     * brand points at this instance.
     */
    private void registerClient(String brand, String proxyEnabled) {
        CloseableHttpClient client = createClient(brand, proxyEnabled);
        pendingRequestsByBrand.put(brand, Collections.newSetFromMap(new ConcurrentHashMap<HttpPost, Boolean>()));
        clientsByBrand.put(brand, client);
        dmsClientsByBrand.put(brand, this);
    }

    @SneakyThrows
    private CloseableHttpClient createClient(String brand, String proxyEnabled) {
        logger.debug("Setting up CloseableHttpClient for '{}'", brand);

        // initialize connection settings
        Integer dmsConnectionNetworkLatency = connector.getSetting(Setting.dmsConnectionNetworkLatency);
        Integer dmsConnectionConnectTimeout = connector.getSetting(Setting.dmsConnectionConnectTimeout);
        Integer dmsConnectionReadTimeout = connector.getSetting(Setting.dmsConnectionReadTimeout);

        // initialize proxy settings
        proxyEnabled = proxyEnabled != null ? proxyEnabled : connector.getSetting(new Setting<>("dms." + brand + ".proxy", String.class));
        // An explicit flag wins over the brand's "dms.<brand>.proxy" setting, and only the exact
        // string "true" enables the proxy below. The proxy credentials are shared by all brands
        // and are used only when both are non-empty.
        String proxyUser = connector.getSetting(Setting.proxyUser);
        String proxyPassword = connector.getSetting(Setting.proxyPassword);

        HttpClientBuilder clientBuilder;
        try {
            // The settings are in seconds and are scaled to milliseconds. Example: connect 10,
            // latency 5 and read 30 give 10000 ms to connect, 15000 ms to obtain a pooled
            // connection and a 30000 ms socket timeout. A null setting fails on unboxing and
            // surfaces as ConnectorException.
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(dmsConnectionConnectTimeout * 1000)
                    .setConnectionRequestTimeout((dmsConnectionConnectTimeout + dmsConnectionNetworkLatency) * 1000)
                    .setSocketTimeout(dmsConnectionReadTimeout * 1000)
                    .build();
            // Automatic retries are off, so a failed request reaches the caller once instead of
            // being resent.
            clientBuilder = HttpClientFactory.defaultHttpClientBuilder()
                    .setDefaultRequestConfig(requestConfig)
                    .setDefaultCookieStore(new BasicCookieStore())
                    .setUserAgent("COMbox, Acme Software")
                    .disableAutomaticRetries();

            if ("true".equals(proxyEnabled)) {
                if (StringUtils.isEmpty(proxyUser) || StringUtils.isEmpty(proxyPassword)) {
                    // Anonymous proxy: set proxy in (default) builder
                } else {
                    // Authenticated proxy: set proxy in (default) builder with credentials and auth-strategy
                    clientBuilder
                            .setDefaultCredentialsProvider(HttpClientFactory.credentialsProvider(proxyUser, proxyPassword))
                            .setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
                }
            } else {
                // No proxy: remove proxy from (default) builder
                clientBuilder.setRoutePlanner(null);
            }

            // Connection Reuse Strategy laut Setting
            if (!connector.getSetting(Setting.dmsConnectionReuse)) {
                clientBuilder.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE);
                logger.debug("ConnectionReuseStrategy set to NoConnectionReuseStrategy.INSTANCE");
            } else {
                logger.debug("Using default ConnectionReuseStrategy");
            }

            // With content compression disabled, the client sends no Accept-Encoding header and
            // doesn't decompress responses automatically.
            return clientBuilder
                    .disableContentCompression()
                    .build();
        } catch (Exception e) {
            logger.error("Error while initiating http: " + e, e);
            throw new ConnectorException("Error while initiating http", e);
        } finally {
            // This is logged even when building the client failed.
            logger.debug("Setting up CloseableHttpClient for '{}' finished", brand);
        }
    }

    /**
     * Returns true for a null list, or as soon as one token isn't a substring of the brand.
     * Returns false when every token is found, so an empty list gives false.
     */
    private boolean missesAnyToken(String brand, String[] enabledBrands) {
        if (enabledBrands == null) {
            return true;
        }
        for (String token : enabledBrands) {
            if (!brand.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sendet bei aktivem dmsConnectionUseHttps eine Benachrichtigung (Template 1)
     * an die konfigurierten Admin-E-Mail-Adressen.
     */
    private void sendAdminNotification() {
        // Each failed precondition returns silently: the HTTPS setting is off, there is no
        // branding, the logo is blank, or no TemplateConsumer service exists. Only missing admin
        // addresses are logged.
        boolean isHttpsError = connector.getSetting(Setting.dmsConnectionUseHttps);
        if (!isHttpsError) {
            return;
        }
        if (connector.getComponents().getBranding() == null) {
            return;
        }
        String logo = connector.getComponents().getBranding().getLogo();
        if (StringUtils.isBlank(logo)) {
            return;
        }

        TemplateConsumer templateConsumer = connector.getService(TemplateConsumer.class);
        if (templateConsumer == null) {
            return;
        }

        String[] adminEmails = connector.getSetting(Setting.adminEmails);
        if (adminEmails == null || adminEmails.length == 0) {
            logger.warn("Could not send email to the DMSAcme-plugin admin. Missing email address.");
            return;
        }

        // Template 1 is created and cast inside the try, so an unknown id or a template of another
        // type is logged and ends the notification.
        int templateId = 1;
        CertDownloadTemplate template = null;
        try {
            template = (CertDownloadTemplate) TemplateFactory.create(templateId);
        } catch (Exception e) {
            logger.error("Could not send email. No instance created for templateId '" + templateId + "'", e);
            return;
        }

        // The locale setting is used both for the template and for looking up the two localized
        // admin-page texts.
        template.setLocale(connector.getSetting(Setting.connectorLocale));
        template.setAccountLogin(connector.getSetting(Setting.accountLogin));
        template.setLogo(logo);
        template.setDownloadActivation(connector.getMessage(connector.getSetting(Setting.connectorLocale), "adminpage.settings.dmsHttpsUse"));
        template.setCertDelete(connector.getMessage(connector.getSetting(Setting.connectorLocale), "adminpage.settings.dmsHttpsButtonDelete"));
        template.addValues(adminEmails);

        try {
            // A ConnectorException from delivery is only logged, so the request that triggered the
            // mail still returns its response.
            templateConsumer.accept(template);
        } catch (ConnectorException e) {
            logger.error("Couldn't send email for reason: " + e.getMessage());
        }
    }
}
