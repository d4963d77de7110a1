/*
 * Starts two Python DMS stub servers with different protocol versions and writes
 * connector.properties that assign one brand to each. It then starts a container whose service
 * interface plugin listens on a port picked at start, reads that port from the plugin and sends
 * every test request over HTTP with one shared client. The static start, stop, container and
 * connector members are also used by the handler tests in the mapping package, which run the same
 * set-up and collect analytics events in the shared events list.
 */
package de.obnefen.combox.connector.serviceinterface;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.service.ServiceInterfaceEvent;
import de.obnefen.combox.connector.service.OrderEventListener;
import de.obnefen.combox.connector.service.OrderInfo;
import de.obnefen.combox.connector.config.Container;

/**
 * The service interface as the program starts it (plugin from META-INF/services, HTTP on this
 * machine) against DMS stand-ins (stubs/dms): VW on a 2.1 DMS, Audi on a 3.1 DMS. The 1.x and
 * 1.2 handler tests start the same set-up.
 */
public class ServiceInterfaceTest {
	/**
	 * Every stub process started; stop destroys them and clears the list so a later start can fill
	 * it again.
	 */
	static final List<Process> standIns = new ArrayList<>();
	static final HttpClient http = HttpClient.newHttpClient();
	public static Container container;
	public static Path dir;
	static String base;

	/** The events handed to the order gateway's event service, which no part in the build provides yet. */
	public static final List<ServiceInterfaceEvent> events = new ArrayList<>();

	/** The connector the handlers see, with an in-test event service. */
	public static Connector connector() {
		// An anonymous subclass that overrides only getService: a request for OrderEventListener
		// gets a new listener that records events, and every other service comes from the
		// container as usual.
		return new Connector(container) {
			@Override
			@SuppressWarnings("unchecked")
			public <S> S getService(Class<S> serviceInterface) {
				if (serviceInterface == OrderEventListener.class) {
					return (S) new OrderEventListener() {
						@Override
						public void onOrderAdded(OrderInfo order) {
						}

						@Override
						public void onServiceInterfaceEvent(ServiceInterfaceEvent e) {
							// Synchronized on the list itself, and lastEvent locks the same list
							// when reading.
							synchronized (events) {
								events.add(e);
							}
						}
					};
				}
				return super.getService(serviceInterface);
			}
		};
	}

	@BeforeAll
	public static void start() throws Exception {
		// dir must be set first, because startStandIn, called while the settings string is built,
		// writes its log there.
		dir = Files.createTempDirectory("service-interface");
		// Port 0 for the service and admin ports lets the container pick free ones, and the real
		// service port is read from the plugin after start. Only the one listed origin is allowed
		// for cross-origin calls.
		String settings = "service.port=0\nadmin.port=0\nservice.allowed-origins=http://localhost:3000\ndms.initial.country-code=DEU\n"
				+ "connector.version=7.1.2\nconnector.account.login=dealer-login\nconnector.brands.all=VW,Audi\n"
				+ "connector.brands.StockQueryService=VW,Audi\nconnector.brands.OfferRequestService=VW,Audi\n"
				+ "connector.brands.OrderSubmissionService=VW,Audi\n" + slot("VW", startStandIn("2.1")) + slot("Audi", startStandIn("3.1"));
		Files.writeString(dir.resolve("connector.properties"), settings);
		container = new Container();
		container.start(dir.toFile(), dir.toFile(), true);
		// Looks through the loaded plugins for the service interface to learn its port; base stays
		// null if no such plugin is loaded.
		for (Plugin p : container.getPlugins()) {
			if (p instanceof ServiceInterfacePlugin) {
				base = "http://127.0.0.1:" + ((ServiceInterfacePlugin) p).getPort() + "/service/";
			}
		}
	}

	@AfterAll
	public static void stop() {
		container.shutdown(false);
		standIns.forEach(Process::destroy);
		standIns.clear();
	}

	static String slot(String brand, String port) {
		// Builds the four properties of slot 0 for a brand: type, brand, the url ending in /dms,
		// and a dealer number shared by both brands.
		String s = "dms." + brand + ".0.";
		return s + "type=obnefen\n" + s + "brand=" + brand + "\n" + s + "url=http://127.0.0.1:" + port + "/dms\n" + s + "dealer=D-4711\n";
	}

	static String startStandIn(String version) throws Exception {
		Path log = dir.resolve("dms-" + version + ".log");
		standIns.add(new ProcessBuilder("python3", "stubs/dms/dms_server.py", "--port", "0", "--version", version)
				.redirectErrorStream(true).redirectOutput(log.toFile()).start());
		// Up to 100 tries 100 ms apart; unlike the other tests, the regex needs a slash after the
		// port, so only a logged URL matches.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			String port = Files.readString(log).replaceAll("(?s).*127\\.0\\.0\\.1:(\\d+)/.*", "$1");
			if (port.matches("\\d+")) {
				return port;
			}
		}
		// Gives up after about 10 s with the version that did not start in the message.
		throw new IllegalStateException("stand-in " + version + " did not start");
	}

	static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void connectorDataGivesTheVersion() throws Exception {
		HttpResponse<String> r = send(HttpRequest.newBuilder(URI.create(base + "connector-data")));
		assertEquals(HttpURLConnection.HTTP_OK, r.statusCode());
		assertTrue(r.body().contains("<connector-version>7.1.2</connector-version>"), r.body());
	}

	@Test
	void preflightFromAnAllowedOriginIsAnsweredAnotherIsRefused() throws Exception {
		// The origin sent is the only entry of service.allowed-origins; any other origin gets 403
		// and no allow-origin header.
		HttpResponse<String> ok = send(HttpRequest.newBuilder(URI.create(base + "message")).method("OPTIONS", HttpRequest.BodyPublishers.noBody())
				.header("Origin", "http://localhost:3000").header("Access-Control-Request-Headers", "protocol-version"));
		assertEquals(200, ok.statusCode());
		assertEquals("http://localhost:3000", ok.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
		assertEquals("POST", ok.headers().firstValue("Access-Control-Allow-Methods").orElse(null));
		HttpResponse<String> no = send(HttpRequest.newBuilder(URI.create(base + "message")).method("OPTIONS", HttpRequest.BodyPublishers.noBody())
				.header("Origin", "http://evil.example"));
		assertEquals(403, no.statusCode());
		assertTrue(no.headers().firstValue("Access-Control-Allow-Origin").isEmpty());
	}

	@Test
	void whileNoUsagePeriodRunsRequestsAreRefusedBeforeTheDms() throws Exception {
		// Both protocol versions are refused with 403 and an error element in the request's own
		// version, because no usage period runs in this set-up.
		for (String version : new String[] { "1.1", "1.2" }) {
			HttpResponse<String> r = send(HttpRequest.newBuilder(URI.create(base + "message")).header("Protocol-Version", version)
					.POST(HttpRequest.BodyPublishers.ofString("<stock-information version=\"" + version
							+ "\"><dealer-id>D-4711</dealer-id><country>DEU</country><brand>Audi</brand><item><item-id>1</item-id>"
							+ "<article-id>A-100</article-id><stock-requested>1</stock-requested></item></stock-information>")));
			assertEquals(403, r.statusCode());
			assertTrue(r.body().contains("<error version=\"" + version + "\"><message>Usage period expired"), r.body());
		}
		// The stub logs the requests it receives, so the command name missing from the 3.1 log
		// shows that the request never got past the service interface.
		assertFalse(Files.readString(dir.resolve("dms-3.1.log")).contains("stock-information"), "nothing reached the DMS");
	}

	@Test
	void requestsWithoutVersionOrWithAWrongMethodOrAnUnlistedOriginAreRefused() throws Exception {
		// A missing Protocol-Version header gives 400; a GET, the builder's default method, with a
		// version gives 405; an unlisted origin on connector-data gives 403.
		assertEquals(400, send(HttpRequest.newBuilder(URI.create(base + "message")).POST(HttpRequest.BodyPublishers.ofString("<x/>"))).statusCode());
		assertEquals(405, send(HttpRequest.newBuilder(URI.create(base + "message")).header("Protocol-Version", "1.1")).statusCode());
		assertEquals(403, send(HttpRequest.newBuilder(URI.create(base + "connector-data")).header("Origin", "http://evil.example")).statusCode());
	}
}
