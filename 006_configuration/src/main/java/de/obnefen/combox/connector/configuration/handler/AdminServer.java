/*
 * Runs the JDK HttpServer for the admin pages and dispatches every request by URI path. The
 * synchronized start, stop and restartIfPortChanged manage a single server bound to the
 * adminPagePort setting. One context on "/" passes each exchange through AdminServerHandler to
 * route. route logs the request, answers the root path with a version page and requires local
 * access, or the remote-access setting, for admin paths. It then hands the exchange to one of the
 * handlers built in the constructor, shared by all requests, and closes the exchange on every
 * path.
 */
package de.obnefen.combox.connector.configuration.handler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP server for the admin pages. Serves the static admin files and routes
 * the REST requests below <code>/admin</code> to the settings handlers.
 */
public class AdminServer {

    private static final Logger logger = LoggerFactory.getLogger(AdminServer.class);
    private static final int LISTEN_BACKLOG = 10;

    private static final String ADMIN_PATH = "/admin";
    private static final String ADMIN_INDEX_PATH = "/admin/index.html";

    /**
     * Prefix for update downloads; route matches it with startsWith, so every name below it goes
     * to UpdateDownloadHandler.
     */
    public static final String DOWNLOAD_PATH = "/admin/download/";

    private ConnectorContext container;
    private PluginStatusHandler componentStatesHandler;
    private StaticResourceHandler staticFilesHandler;
    private UpdateDownloadHandler updateDownloadHandler;
    private StatusHandler statesHandler;
    private BrandConfigsHandler brandConfigsHandler;
    private BrandConfigHandler brandConfigHandler;
    private ConnectorHandler connectorHandler;
    private OrderSettingsHandler orderSettingsHandler;
    private OrdersLocationHandler orderLocationHandler;
    private ProxySettingsHandler proxyHandler;
    private NotificationSettingsHandler notificationSettingsHandler;
    private TranslationsHandler translationsHandler;
    private AccountHandler accountHandler;
    private GuiSettingsHandler guiSettingsHandler;
    private HttpsSettingsHandler httpsSettingsHandler;
    private StockQuerySettingsHandler stockQuerySettingsHandler;
    private StockQueryHandler connectorTestHandler;
    private SoftwareUpdateSettingsHandler softwareUpdateHandler;

    private HttpServer server;
    /**
     * Decides when a request to the states path is logged; route counts each states request and
     * resets the reducer on proxy and connector requests.
     */
    private LoggingReducer loggingReducer = new LoggingReducer();

    /**
     * Each handler is built once here with the shared context and outlives stop and start cycles
     * of the server.
     */
    public AdminServer(ConnectorContext context) {
        super();
        this.container = context;
        this.componentStatesHandler = new PluginStatusHandler(context);
        this.staticFilesHandler = new StaticResourceHandler(context, ADMIN_PATH, "admin/");
        this.updateDownloadHandler = new UpdateDownloadHandler(context);
        this.accountHandler = new AccountHandler(context);
        this.brandConfigsHandler = new BrandConfigsHandler(context);
        this.brandConfigHandler = new BrandConfigHandler(context);
        this.connectorHandler = new ConnectorHandler(context);
        this.guiSettingsHandler = new GuiSettingsHandler(context);
        this.notificationSettingsHandler = new NotificationSettingsHandler((context));
        this.orderLocationHandler = new OrdersLocationHandler(context);
        this.orderSettingsHandler = new OrderSettingsHandler(context);
        this.proxyHandler = new ProxySettingsHandler(context);
        this.softwareUpdateHandler = new SoftwareUpdateSettingsHandler(context);
        this.statesHandler = new StatusHandler(context);
        this.httpsSettingsHandler = new HttpsSettingsHandler(context);
        this.stockQuerySettingsHandler = new StockQuerySettingsHandler(context);
        this.connectorTestHandler = new StockQueryHandler(context);
        this.translationsHandler = new TranslationsHandler(context);
    }

    /**
     * Does nothing while a server exists. The port is read on each call, so a start after stop
     * picks up a changed port. On IOException, for example a port already in use, the error is
     * logged and server stays null so that a later call can retry.
     */
    public synchronized void start() {
        int port = container.getSetting(Setting.adminPagePort);

        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(port), LISTEN_BACKLOG);
                // A single root context receives every path; all dispatching happens in route, not
                // in per-path contexts.
                server.createContext("/", new AdminServerHandler(this));
                server.start();
                logger.debug("HTTP server for admin pages is listening on port {}", port);
            }
        } catch (IOException e) {
            logger.error("Error creating HTTP server on port " + port + ", admin pages will not be available\n" + e);
            server = null;
        }
    }

    public synchronized void stop() {
        if (server != null) {
            // A delay of 0 stops at once, without waiting for exchanges still in progress.
            server.stop(0); // 0 - seconds max
            server = null;
            logger.debug("HTTP server for admin pages stopped");
        }
    }

    /**
     * Restarts only when the bound port differs from the current setting; without a running server
     * nothing happens and start is not called.
     */
    public synchronized void restartIfPortChanged() {
        int port = container.getSetting(Setting.adminPagePort);
        if (server != null && server.getAddress().getPort() != port) {
            stop();
            start();
        }
    }

    final void route(HttpExchange httpExchange) {
        try {
            String path = httpExchange.getRequestURI().getPath();
            boolean logRequest = true;
            // Requests to the states path are logged only when loggingReducer says logging is due;
            // every other request is logged at debug level.
            if ("/admin/rs/states".equals(path) && !loggingReducer.isLoggingDue(path)) {
                logRequest = false;
            }
            if (logRequest) {
                logger.debug("Incoming request from '{}': {} {}", httpExchange.getRemoteAddress(), httpExchange.getRequestMethod(), httpExchange.getRequestURI());
            }
            // The root path, or an empty one, gets a small HTML page with the version and needs no
            // access check.
            if (path.equals("/") || path.equals("")) {
                // answer the root path with a small info page
                byte data[] = renderIndexPage().getBytes();
                // The byte count, not the string length, is sent as the content length, so
                // multi-byte characters are counted.
                httpExchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, data.length);
                httpExchange.getResponseBody().write(data);

            } else {
                // Only paths starting with /admin are access checked; any other non-root path
                // falls through to the not-found response at the end of the chain.
                if (isAdminPath(path)) {
                    if (!checkLocalAccess(httpExchange)) {
                        return;
                    }
                }
                // The bare admin path, with or without a trailing slash, is redirected to the
                // index page; the index and the listed asset folders go to the static handler.
                if (path.equals(ADMIN_PATH) || path.equals(ADMIN_PATH + "/")) {
                    // redirect all requests to '/index.html' context
                    ResponseWriter.redirect(httpExchange, ADMIN_INDEX_PATH);
                } else if (path.equals(ADMIN_INDEX_PATH) ||
                    path.startsWith("/admin/css/") ||
                    path.startsWith("/admin/js/") ||
                    path.startsWith("/admin/partials/") ||
                    path.startsWith("/admin/img/") ||
                    path.startsWith("/admin/file/")) {
                    staticFilesHandler.handle(httpExchange);
                } else if (path.equals("/admin/rs/states")) {
                    statesHandler.handle(httpExchange);
                    // Counted after the handler returns, so an exception in the handler skips the
                    // count.
                    loggingReducer.countRequest();
                } else if (path.startsWith(DOWNLOAD_PATH)) {
                    updateDownloadHandler.serveUpdate(httpExchange);
                } else {
                    if (path.equals("/admin/rs/proxy")) {
                        logger.debug("AdminServer.handleRequest() with '{}' resetting DmsAvailabilityCheckLoggingReducer", path);
                        // Proxy and connector requests reset the reducer before their handler
                        // runs.
                        loggingReducer.reset();
                        proxyHandler.handle(httpExchange);
                    } else if (path.equals("/admin/rs/account")) {
                        accountHandler.handle(httpExchange);
                    } else if (path.startsWith("/admin/rs/brand-configs")) {
                        // brand-configs is matched as a prefix and brand-config/ requires the
                        // trailing slash, so neither route captures the other's paths.
                        brandConfigsHandler.handle(httpExchange);
                    } else if (path.startsWith("/admin/rs/brand-config/")) {
                        brandConfigHandler.handle(httpExchange);
                    } else if (path.equals("/admin/rs/https-settings")) {
                        httpsSettingsHandler.handle(httpExchange);
                    } else if (path.equals("/admin/rs/stock-query-settings")) {
                        stockQuerySettingsHandler.handle(httpExchange);
                    } else if (path.startsWith("/admin/rs/connector-test/")) {
                        // Must stay ahead of the broader /admin/rs/connector prefix test below,
                        // which would also match connector-test paths and send them to the
                        // connector handler.
                        connectorTestHandler.handle(httpExchange);
                    } else if (path.startsWith("/admin/rs/connector")) {
                        logger.debug("AdminServer.handleRequest() with '{}' resetting DmsAvailabilityCheckLoggingReducer", path);
                        loggingReducer.reset();
                        connectorHandler.handle(httpExchange);
                    } else if (path.equals("/admin/rs/order-location")) {
                        orderLocationHandler.handle(httpExchange);
                    } else if (path.equals("/admin/rs/order-settings")) {
                        orderSettingsHandler.handle(httpExchange);
                    } else if (path.equals("/admin/rs/gui-settings")) {
                        guiSettingsHandler.handle(httpExchange);
                    } else if (path.startsWith("/admin/translations.action")) {
                        translationsHandler.serveTranslations(httpExchange);
                    } else if (path.equals("/admin/rs/notification-settings")) {
                        notificationSettingsHandler.handle(httpExchange);
                    } else if (path.equals("/admin/rs/software-update-settings")) {
                        softwareUpdateHandler.handle(httpExchange);
                    } else if (path.equals("/admin/rs/component-states")) {
                        componentStatesHandler.handle(httpExchange);
                    } else {
                        ResponseWriter.sendNotFound(httpExchange, path);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged; no error response is written here, and finally still
            // closes the exchange.
            logger.warn("Error in configuration HTTP server", e);
        } finally {
            httpExchange.close();
        }
    }

    /**
     * SneakyThrows lets an IOException from sendResponseHeaders reach route's catch. Every caller
     * is allowed when the remote-access setting is on; otherwise only loopback sources are.
     * Refused requests get status 401, and route returns without further output.
     */
    @SneakyThrows
    private boolean checkLocalAccess(HttpExchange httpExchange) {
        boolean allowRemoteAdmin = container.getSetting(Setting.adminPageRemoteAccess);
        if (allowRemoteAdmin) {
            return Boolean.TRUE;
        }
        InetAddress sourceAddress = httpExchange.getRemoteAddress().getAddress();
        if (sourceAddress != null && sourceAddress.isLoopbackAddress()) {
            return Boolean.TRUE;
        } else {
            logger.debug("Request comes not from localhost ({}).", sourceAddress);
        }
        httpExchange.sendResponseHeaders(HttpURLConnection.HTTP_UNAUTHORIZED, 0);

        return Boolean.FALSE;
    }

    private boolean isAdminPath(String path) {
        return path.startsWith("/admin");
    }

    /**
     * The version comes from the connector.version setting, read through an ad-hoc Setting whose
     * default is "?".
     */
    private String renderIndexPage() {
        String defaultVersionString = "?";
        String version = container.getSetting(new Setting<>("connector.version", String.class, defaultVersionString));
        return "<!DOCTYPE html>" +
            "<html>" +
            "<head>" +
            "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">" +
            "<title>COMbox</title>" +
            "<style>html,body,.container {height:100%;width:100%;display:flex;align-items:center;justify-content:center;font-family:verdana;background-color:#F6C414;}</style>" +
            "</head>" +
            "<body>" +
            "<div class=\"container\">" +
            "<div>" +
            "<b>COMbox</b>" +
            " - Version " + version +
            "<p>Example Vendor Ltd" +
            "</div>" +
            "</div>" +
            "</body>" +
            "</html>" +
            "";
    }
}
