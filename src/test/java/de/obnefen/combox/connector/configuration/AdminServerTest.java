/*
 * Drives the admin web server of one container that all tests in the class share, since the
 * PER_CLASS lifecycle allows an instance-level BeforeAll. Before the container starts, start
 * writes a connector.properties with free ports for every service. The same file points the relay
 * URL at an in-process HttpServer that records ping requests in pings. Tests go through send, or
 * through call when they need status 200 and a JSON body. Settings changed by one test stay in
 * place for later ones, so tests that change access or locale set them back.
 */
package de.obnefen.combox.connector.configuration;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.api.LogEntry;
import de.obnefen.combox.connector.api.LogService;
import de.obnefen.combox.connector.api.SettingDto;
import de.obnefen.combox.connector.api.SettingsProvider;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.support.LogLevel;

/**
 * The admin web server of a started container, over HTTP on a free port. An in-test server stands
 * in for the relay (and for a proxy) and answers the proxy test's ping; the DMS is the dmsbb
 * stand-in (stubs/dmsbb), started as a process.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AdminServerTest {
	Path dir;
	Container container;
	HttpServer relay;
	/**
	 * Holds request URI and body of each ping. It is copy-on-write because the HTTP server's
	 * threads add to it while tests read it.
	 */
	final List<String> pings = new CopyOnWriteArrayList<>();
	final HttpClient http = HttpClient.newHttpClient();
	final ObjectMapper json = new ObjectMapper();
	String base;

	/**
	 * Binds port 0 to have the system pick a port, then closes the socket. The port is free at
	 * that moment but is not reserved afterwards.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeAll
	void start(@TempDir Path tempDir) throws Exception {
		dir = tempDir;
		// Port 0 gives an ephemeral port; a backlog of 0 leaves the queue length to the system.
		relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		relay.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			if (body.contains("<ping")) { // the relay client registers here too
				pings.add(ex.getRequestURI() + " " + body);
			}
			// Only ping bodies get 200; anything else gets 400, so a ping that goes wrong shows up
			// as a failed proxy test.
			int code = body.contains("<ping") ? 200 : 400;
			// A length of -1 sends the response with no body.
			ex.sendResponseHeaders(code, -1);
			ex.close();
		});
		relay.start();
		int port = freePort();
		base = "http://127.0.0.1:" + port;
		// The properties are written before start so the container reads them. The admin port, the
		// relay URL and the three other service ports each get their own free port, so nothing
		// clashes with a running instance.
		Files.writeString(dir.resolve("connector.properties"), "admin.adminpage.port=" + port + "\n"
				+ "relay.url=http://127.0.0.1:" + relay.getAddress().getPort() + "/relay\n"
				+ "connector.brands.StockQueryService=VW,BMW\n" + "connector.locale=en\n"
				+ "messenger.connection.port=" + freePort() + "\nmessenger.update.port=" + freePort() + "\nservice.port=" + freePort() + "\n");
		container = new Container();
		container.start(dir.toFile(), dir.toFile(), true);
	}

	@AfterAll
	void stop() {
		container.shutdown(false);
		relay.stop(0);
	}

	/**
	 * Serializes a non-null body to JSON, sends no body when it is null, and returns the response
	 * whatever its status.
	 */
	HttpResponse<String> send(String method, String path, Object body) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
		b.method(method, body == null ? HttpRequest.BodyPublishers.noBody()
				: HttpRequest.BodyPublishers.ofString(json.writeValueAsString(body)));
		return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Asserts 200, with the body as the failure message, then parses the body. Validation errors
	 * also arrive with 200 and are found in fieldMessages or messages.
	 */
	JsonNode call(String method, String path, Object body) throws Exception {
		HttpResponse<String> r = send(method, path, body);
		assertEquals(200, r.statusCode(), r.body());
		return json.readTree(r.body());
	}

	/**
	 * path never returns null, so a missing messages field still gives a string to search.
	 */
	static String messages(JsonNode n) {
		return n.path("messages").toString();
	}

	@Test
	void rootShowsVersionAndAdminLeadsToThePage() throws Exception {
		assertTrue(send("GET", "/", null).body().contains("Version"));
		HttpResponse<String> r = send("GET", "/admin", null);
		// The bare /admin path redirects permanently to the index page.
		assertEquals(301, r.statusCode());
		assertEquals("/admin/index.html", r.headers().firstValue("Location").orElse(""));
		r = send("GET", "/admin/index.html", null);
		assertEquals(200, r.statusCode());
		assertTrue(r.body().contains("/admin/rs/"));
		assertEquals("text/html", r.headers().firstValue("Content-Type").orElse(""));
		assertEquals(404, send("GET", "/admin/js/none.js", null).statusCode());

		// From another address than loopback /admin* is refused unless remote admin is allowed.
		InetAddress own = null;
		// Keeps the last non-loopback IPv4 address found. The same server is then reached through
		// it so the request does not come from loopback.
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress a : Collections.list(ni.getInetAddresses())) {
				if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
					own = a;
				}
			}
		}
		// Without such an address the remote-access half is skipped rather than failed.
		Assumptions.assumeTrue(own != null, "no address besides loopback");
		URI uri = URI.create(base.replace("127.0.0.1", own.getHostAddress()) + "/admin/rs/account");
		HttpRequest get = HttpRequest.newBuilder(uri).build();
		// Remote access is off, so a request from a non-loopback address gets 401.
		assertEquals(401, http.send(get, HttpResponse.BodyHandlers.ofString()).statusCode());
		// The setting takes effect on the running server. finally switches it back because the
		// container is shared with the other tests.
		container.setValue(Setting.adminPageRemoteAccess, true);
		try {
			assertEquals(200, http.send(get, HttpResponse.BodyHandlers.ofString()).statusCode());
		} finally {
			container.setValue(Setting.adminPageRemoteAccess, false);
		}
	}

	@Test
	void statesListVersionAndEachComponent() throws Exception {
		container.applyValue(Setting.connectorVersion, "9.8.7", false);
		JsonNode states = call("GET", "/admin/rs/states", null);
		assertEquals("9.8.7", states.path("version").asText());
		assertTrue(states.path("states").size() > 0, states.toString());
		// no usage period is stored: its error is listed, the status text carrying the message
		assertTrue(states.path("states").toString().contains("Error: The usage period of"), states.toString());
		JsonNode components = call("GET", "/admin/rs/component-states", null);
		assertTrue(components.has("states"), components.toString());
	}

	@Test
	void proxyIsSavedOnlyAfterAPingToTheRelayThroughIt() throws Exception {
		// A manual proxy with no host and port 0 is refused with messages for both fields.
		JsonNode r = call("POST", "/admin/rs/proxy", json.readTree("{\"type\":\"manual\",\"port\":\"0\"}"));
		assertTrue(r.path("fieldMessages").has("host") && r.path("fieldMessages").has("port"), r.toString());

		// Cleared so that indexes 0 and 1 below refer to this test's pings.
		pings.clear();
		// Nothing listens on a fresh free port, so the ping fails, DANGER is reported, the old
		// proxy type stays, and the relay never sees a request.
		r = call("POST", "/admin/rs/proxy", json.readTree("{\"type\":\"manual\",\"host\":\"127.0.0.1\",\"port\":\"" + freePort() + "\"}"));
		assertTrue(messages(r).contains("DANGER"), r.toString());
		assertEquals("direct", container.getValue(Setting.proxyType), "old values kept");
		assertTrue(pings.isEmpty());

		// The stand-in also serves as the proxy: the ping reaches it with the relay's full URL.
		int relayPort = relay.getAddress().getPort();
		// The in-process server is also used as the proxy. A proxied request carries the absolute
		// URI, so the recorded URI starts with the full relay URL.
		r = call("POST", "/admin/rs/proxy", json.readTree("{\"type\":\"manual\",\"host\":\"127.0.0.1\",\"port\":\"" + relayPort + "\"}"));
		assertTrue(messages(r).contains("SUCCESS"), r.toString());
		assertTrue(pings.get(0).startsWith("http://127.0.0.1:" + relayPort + "/relay <?xml"), pings.toString());
		assertEquals("manual", container.getValue(Setting.proxyType));

		// A direct connection pings the relay itself, so the recorded URI is only the path. User
		// and password are still stored with type direct.
		r = call("POST", "/admin/rs/proxy", json.readTree("{\"type\":\"direct\",\"user\":\"u\",\"password\":\"secret\"}"));
		assertTrue(messages(r).contains("SUCCESS"), r.toString());
		assertTrue(pings.get(1).startsWith("/relay <?xml") && pings.get(1).contains("<ping />"), pings.toString());
		assertEquals("u", container.getValue(Setting.proxyUser));
		assertEquals("secret", container.getValue(Setting.proxyPassword));
		r = call("GET", "/admin/rs/proxy", null);
		// The password is read back as a fixed mask, and the secret appears nowhere in the
		// response.
		assertEquals("###############", r.path("password").asText());
		assertFalse(r.toString().contains("secret"));
	}

	@Test
	void accountIsReadAndSaved() throws Exception {
		JsonNode r = call("POST", "/admin/rs/account", json.readTree("{\"account\":\"acc1\",\"user\":\"combox-1\",\"password\":\"pw\"}"));
		assertTrue(messages(r).contains("SUCCESS"), r.toString());
		r = call("GET", "/admin/rs/account", null);
		assertEquals("acc1", r.path("account").asText());
		assertEquals("combox-1", r.path("user").asText());
		assertEquals("###############", r.path("password").asText());
		assertEquals("pw", container.getValue(Setting.userPassword));

		// Sending the mask back keeps the stored password. The empty user is refused, so the
		// account stays acc1.
		r = call("POST", "/admin/rs/account", json.readTree("{\"account\":\"acc2\",\"user\":\"\",\"password\":\"###############\"}"));
		assertTrue(r.path("fieldMessages").has("user"), r.toString());
		assertEquals("acc1", container.getValue(Setting.accountLogin), "not saved with a field missing");
	}

	@Test
	void brandsListAndConnectorsAreCheckedBeforeSaving() throws Exception {
		JsonNode r = call("GET", "/admin/rs/brand-configs", null);
		// VW counts as unconfigured, having come only from the brand list written to the
		// properties.
		assertTrue(r.path("unconfigured").toString().contains("VW"), r.toString());
		r = call("GET", "/admin/rs/brand-config/VW", null);
		// The first connector slot of VW has id VW.0 and the dmsbb type.
		JsonNode connector = r.path("connectors").get(0);
		assertEquals("VW.0", connector.path("id").asText());
		assertEquals("dmsbb", connector.path("type").asText());

		// An empty field is refused with the field's message, a DMS that does not answer too.
		((ObjectNode) connector.path("dmsbb")).put("dealer", "");
		r = call("POST", "/admin/rs/connector/VW.0", connector);
		assertTrue(r.path("fieldMessages").has("dealer") && r.path("fieldMessages").has("region"), r.toString());
		((ObjectNode) connector.path("dmsbb")).put("dealer", "12345").put("region", "R1")
				.put("url", "http://127.0.0.1:" + freePort());
		r = call("POST", "/admin/rs/connector/VW.0", connector);
		assertTrue(messages(r).contains("DANGER"), r.toString());
		assertNull(container.getValue(Setting.dealerSetting("VW", 0)), "nothing saved");

		// Saved once the DMS (010's plugin, its stand-in stubs/dmsbb) answers the availability check.
		int dmsPort = freePort();
		// Starts the Python stub with a path relative to the working directory, so the test needs
		// python3 and the project root as the working directory.
		Process dms = new ProcessBuilder("python3", "stubs/dmsbb/dmsbb_stub.py", "--port", String.valueOf(dmsPort)).start();
		try {
			((ObjectNode) connector.path("dmsbb")).put("url", "http://127.0.0.1:" + dmsPort + "/bb");
			// r still holds the DANGER reply, so the loop saves again every 100 ms, up to 50
			// times, until the stub is up and answers.
			for (int i = 0; i < 50 && !messages(r).contains("SUCCESS"); i++) {
				Thread.sleep(100);
				r = call("POST", "/admin/rs/connector/VW.0", connector);
			}
			assertTrue(messages(r).contains("SUCCESS"), r.toString());

			// Connector test: a stock query through the business logic (005) and the DMS, per position.
			// the business logic reloads its DMS configurations on its own thread after the save
			for (int i = 0; i < 50 && (i == 0 || r.path("results").size() == 0); i++) {
				Thread.sleep(100);
				r = call("POST", "/admin/rs/connector-test/VW.0", json.readTree("{\"partnumber0\":\"056115561G\",\"quantity0\":2,"
						+ "\"partnumber1\":\"5Q0129620D\",\"quantity1\":10}"));
			}
			StringBuilder rows = new StringBuilder();
			r.path("results").forEach(res -> rows.append(res.path("position").asText() + " " + res.path("available").asText() + " "
					+ res.path("units").asText() + ";"));
			// The stub reports 25 units for the first part and 7 for the second. 25 covers the 2
			// requested, giving yes, while 7 falls short of the 10 requested, giving no.
			assertEquals("Pos. 1 yes 25;Pos. 2 no 7;", rows.toString(), r.toString());
		} finally {
			// The stub process is killed even when an assertion above fails.
			dms.destroy();
		}
		assertEquals("12345", container.getValue(Setting.dealerSetting("VW", 0)));
		// A successful save also adds the brand to the DMS brand list.
		assertArrayEquals(new String[] { "VW" }, container.getValue(Setting.dmsBrands));
		// Deleting the connector removes its dealer setting.
		call("DELETE", "/admin/rs/connector/VW.0", null);
		assertNull(container.getValue(Setting.dealerSetting("VW", 0)));

		// A brand's configuration is deleted with its connectors and its place in the brand lists.
		container.setValue(Setting.dealerSetting("BMW", 0), "777");
		container.setValue(Setting.allBrands, new String[] { "BMW" });
		r = call("GET", "/admin/rs/brand-configs", null);
		assertTrue(r.path("configured").toString().contains("BMW"), r.toString());
		// The DELETE reply carries the updated lists, in which BMW is no longer configured.
		r = call("DELETE", "/admin/rs/brand-configs/BMW", null);
		assertFalse(r.path("configured").toString().contains("BMW"), r.toString());
		assertNull(container.getValue(Setting.dealerSetting("BMW", 0)));
	}

	@Test
	void settingsPagesAreReadAndSaved() throws Exception {
		// One invalid address makes the save fail; the message names that address and no address
		// is stored.
		JsonNode r = call("POST", "/admin/rs/order-settings", json.readTree("{\"escalationTimeout\":30,\"escalationEmails\":\"a@example.org; nomail\"}"));
		assertTrue(messages(r).contains("nomail"), r.toString());
		assertNull(container.getValue(Setting.escalationEmails));
		r = call("POST", "/admin/rs/order-settings", json.readTree("{\"escalationTimeout\":30,\"escalationEmails\":\"a@example.org; b@example.org\"}"));
		assertArrayEquals(new String[] { "a@example.org", "b@example.org" }, container.getValue(Setting.escalationEmails));
		// Once saved, the timeout reads back as 30.
		assertEquals(30, call("GET", "/admin/rs/order-settings", null).path("escalationTimeout").asInt());

		// Only a path whose host is this machine is taken; on Linux every file path is, a blank one is not.
		r = call("POST", "/admin/rs/order-location", json.readTree("{\"location\":\" \"}"));
		assertTrue(messages(r).contains("DANGER"), r.toString());
		String local = dir.resolve("orders").toString();
		call("POST", "/admin/rs/order-location", json.readTree("{\"location\":" + json.writeValueAsString(local) + "}"));
		assertEquals(local, call("GET", "/admin/rs/order-location", null).path("location").asText());

		// The other pages: what is saved is read back.
		String[][] pages = { { "gui-settings", "{\"protected\":true,\"locale\":\"de\"}" },
				{ "notification-settings", "{\"email\":\"admin@example.org\"}" }, { "software-update-settings", "{\"automatically\":false}" },
				{ "https-settings", "{\"dmsUseHttps\":true}" }, { "stock-query-settings", "{\"fake\":false,\"stock\":true,\"price\":false}" } };
		// Each page is saved and read again, and every field sent is compared as text with the
		// field read back.
		for (String[] page : pages) {
			JsonNode sent = json.readTree(page[1]);
			call("POST", "/admin/rs/" + page[0], sent);
			JsonNode read = call("GET", "/admin/rs/" + page[0], null);
			sent.fieldNames().forEachRemaining(f -> assertEquals(sent.get(f).asText(), read.get(f).asText(), page[0] + " " + f));
		}
		// gui-settings switched the locale to German; English is restored for the tests that
		// compare English texts.
		container.setValue(Setting.connectorLocale, Locale.ENGLISH);
	}

	@Test
	void translationsOfALanguageHaveThePortFilledIn() throws Exception {
		JsonNode r = call("GET", "/admin/translations.action?lang=en", null);
		assertEquals("Save", r.path("adminpage.settings.save").asText());
		// The port is the part of base after its last colon, and it must appear inside the
		// translated text.
		assertTrue(r.path("adminpage.info.adminpage").asText().contains(base.substring(base.lastIndexOf(':') + 1)), r.toString());
		assertFalse(r.has("connector.ready"), "only adminpage. and brand. keys");
	}

	@Test
	void settingsAndLogServicesServeOtherPlugins() {
		SettingsProvider settings = container.getService(SettingsProvider.class);
		SettingDto port = settings.getSettings().stream().filter(s -> s.name.equals("admin.adminpage.port")).findFirst().get();
		// changed is true for the port because the properties file set it. relay.read-timeout
		// keeps its default of 3 and is not marked changed.
		assertTrue(port.changed);
		SettingDto relayTimeout = settings.getSettings().stream().filter(s -> s.name.equals("relay.read-timeout")).findFirst().get();
		assertEquals("3", relayTimeout.value);
		assertFalse(relayTimeout.changed);
		SettingDto update = new SettingDto();
		update.name = "relay.read-timeout";
		update.value = "7";
		// The text "7" is parsed into the int setting, as the next check shows.
		settings.updateSettings(Set.of(update));
		assertEquals(7, container.getValue(Setting.relayReadTimeout));

		LogService logs = container.getService(LogService.class);
		// The start of the query window is set one second back so that the warning logged next
		// falls inside it.
		Date before = new Date(System.currentTimeMillis() - 1000);
		org.slf4j.LoggerFactory.getLogger("admin-test").warn("marker-4711 for the log service");
		assertTrue(logs.tail(5).stream().anyMatch(e -> e.message.contains("marker-4711")));
		// The search text is only the start of the marker and still finds the entry. Level WARN
		// includes the warning, while ERROR excludes it.
		List<LogEntry> found = logs.query(before, LogLevel.WARN, "marker-47");
		assertEquals(1, found.size());
		assertTrue(logs.query(before, LogLevel.ERROR, "marker-47").isEmpty());
	}
}
