/*
 * Runs the relay client plugin in a fresh container for each test, against a Python relay stub
 * that records every message it receives and serves them at /results. Each test calls start with
 * extra property lines, which writes connector.properties before the container starts; stop
 * destroys both after the test. results, await and all read the recorded messages as JSON, while
 * post and queue feed the stub over HTTP, so the tests steer the client only through the stub and
 * the container settings. The tests cover the login and registration exchange, queued commands and
 * mail, the poll timeout rules, session expiry and the watchdog restart.
 */
package de.obnefen.combox.connector.relayclient;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.api.TemplateConsumer;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.connector.template.MessageTemplate;
import de.obnefen.combox.connector.template.TemplateFactory;

/**
 * The relay client in a started container against the relay stand-in (stubs/relay), then the
 * long-polling rules (timeout growth and halving, session expiry).
 */
class RelayClientPluginTest {
	/**
	 * A new temporary directory per test, holding the stub log and the properties file the
	 * container reads.
	 */
	@TempDir
	Path dir;
	Process standIn;
	int port;
	Container container;

	/**
	 * container is null here when a test has already shut it down itself.
	 */
	@AfterEach
	void stop() {
		if (container != null) {
			container.shutdown(false);
		}
		standIn.destroy();
	}

	void start(String extraSettings) throws Exception {
		// Takes a free port number by opening and at once closing a server socket, then passes
		// that number to the stub.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Path log = dir.resolve("relay.log");
		standIn = new ProcessBuilder("python3", "stubs/relay/relay_stub.py", "--port", String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(log.toFile()).start();
		// Waits up to about 10 seconds for the stub to log that it is listening; after 100 tries
		// the loop simply ends without failing.
		for (int i = 0; i < 100 && !Files.readString(log).contains("listening"); i++) {
			Thread.sleep(100);
		}
		// Suspension and latency periods of 1 keep the waits short; the lines given by the test
		// are appended last.
		Files.writeString(dir.resolve("connector.properties"), "relay.url=http://127.0.0.1:" + port
				+ "/relay/connector/request\nrelay.suspension.period=1\nrelay.network.latency.period=1\n"
				+ "relay.address-creation=true\nconnector.account.login=dealer1\nconnector.brands.StockQueryService=VW\n"
				+ extraSettings);
		container = new Container();
		container.start(dir.toFile(), dir.toFile(), true);
	}

	JsonNode results() throws IOException {
		// Reads everything the stub has received so far as one JSON node whose elements are the
		// recorded messages.
		return new ObjectMapper().readTree(new URL("http://127.0.0.1:" + port + "/results"));
	}

	/** Waits up to the given seconds for a received message that matches. */
	JsonNode await(int seconds, Predicate<JsonNode> match) throws Exception {
		// Checks ten times a second, so it makes seconds * 10 tries; e.g. 20 gives 200 tries,
		// about 20 s plus request time. On timeout fail throws, so the return null after it is
		// never reached.
		for (int i = 0; i < seconds * 10; i++) {
			for (JsonNode m : results()) {
				if (match.test(m)) {
					return m;
				}
			}
			Thread.sleep(100);
		}
		fail("nothing matched; received: " + results());
		return null;
	}

	List<JsonNode> all(String action) throws IOException {
		List<JsonNode> list = new ArrayList<>();
		results().forEach(m -> {
			// Every recorded message must carry an action field, because its value is read here
			// without a check.
			if (m.get("action").asText().equals(action)) {
				list.add(m);
			}
		});
		return list;
	}

	String post(String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The body is written in full before reading; getInputStream sends the request and throws
		// IOException on an HTTP error status.
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	String queue(String command) throws IOException {
		// The stub answers a queued command with JSON holding a request-id, which the tests later
		// match against the client's reply.
		return new ObjectMapper().readTree(post("/queue", command)).get("request-id").asText();
	}

	@Test
	void exchangesCredentialsRegistersRunsCommandsSendsMailAndClosesTheSession() throws Exception {
		start("relay.polling.period.initial=10\nrelay.polling.period.min=5\nrelay.polling.period.max=20\n");
		Map<Setting<?>, Object> login = new HashMap<>();
		login.put(Setting.userLogin, "jdoe");
		login.put(Setting.userPassword, "secret");
		// Applying login and password starts the credential exchange. The tests then expect the
		// registration and the user login setting to carry the login with a combox- prefix.
		container.applySettings(login);

		assertTrue(await(20, m -> m.get("action").asText().equals("client-credentials")).get("xml").asText()
				.contains("<user-login>jdoe</user-login>"));
		JsonNode register = await(20, m -> m.get("action").asText().equals("register-client"));
		assertTrue(register.get("xml").asText().contains("<user-login>combox-jdoe</user-login>"));
		assertTrue(register.get("xml").asText().contains("StockQueryService"), register.toString());
		assertEquals("combox-jdoe", container.getValue(Setting.userLogin));

		RelayClientPlugin plugin = (RelayClientPlugin) container.getService(TemplateConsumer.class);
		// Waits up to 5 seconds for the plugin status to turn OK after registration.
		for (int i = 0; i < 50 && plugin.getStatus().getStatus() != StatusCode.OK; i++) {
			Thread.sleep(100);
		}
		assertEquals(StatusCode.OK, plugin.getStatus().getStatus());
		// The properties hold no dealer address, so the city has to come from the relay's answer;
		// the brand comes from connector.brands.StockQueryService.
		assertEquals("Berlin", container.getDealerConfiguration().getAddress().city);
		assertTrue(container.getDealerConfiguration().getBrandRegistry().getKeys().contains("VW"));

		// Three commands are queued at once: one supported, one whose order gateway cannot be
		// reached in this set-up, and one the client does not support. Each reply is matched by
		// request id rather than by arrival order.
		String listId = queue("<list-settings/>");
		String orderId = queue("<order-list app-id=\"a\" request-id=\"w-1\"><brand>VW</brand></order-list>");
		String unknownId = queue("<close-session/>");
		assertTrue(await(10, m -> listId.equals(m.get("request-id").asText())).get("xml").asText()
				.contains("name=\"relay.url\""));
		assertTrue(await(10, m -> orderId.equals(m.get("request-id").asText())).get("xml").asText()
				.matches("(?s).*code=\"ERROR\".*Connection to Order Gateway failed.*"));
		assertTrue(await(10, m -> unknownId.equals(m.get("request-id").asText())).get("xml").asText()
				.contains("Unsupported action"));

		// A template created with id 1 and one address value is handed to the consumer and must
		// arrive at the stub as an email message.
		MessageTemplate mail = TemplateFactory.create(1);
		mail.addValue("admin@dealer.example");
		container.getService(TemplateConsumer.class).accept(mail);
		assertTrue(await(10, m -> m.get("action").asText().equals("email")).get("xml").asText().contains("<to "));

		// Counts close-session messages before shutdown; a normal shutdown must add exactly one.
		int closed = all("close-session").size();
		container.shutdown(false);
		// Set to null so that stop does not shut the container down a second time.
		container = null;
		assertEquals(closed + 1, all("close-session").size());
	}

	@Test
	void pollTimeoutGrowsAfterSuccessHalvesAfterTimeoutAndExpiredSessionRegistersAgain() throws Exception {
		// The user login is preset, and only the password is applied below; the test then waits
		// for the first poll.
		start("relay.polling.period.initial=10\nrelay.polling.period.min=5\nrelay.polling.period.max=20\n"
				+ "connector.user.login=combox-1\n");
		Map<Setting<?>, Object> password = new HashMap<>();
		password.put(Setting.userPassword, "secret");
		container.applySettings(password);
		await(20, m -> m.get("action").asText().equals("await-request"));
		// Each queued command ends a poll with a result. After the first poll at 10, three
		// successes raise the requested timeout by one each, 10 to 11 to 12 to 13.
		for (int i = 0; i < 3; i++) {
			queue("<list-settings/>");
		}
		await(10, m -> m.get("xml").asText().contains("timeout=\"13\""));
		// The stub holds the next poll for 30 s, well over that poll's 14 plus a latency of 1, so
		// the client gives up on it.
		post("/control/stall?seconds=30", "");
		queue("<list-settings/>");
		// 13 grows to 14; that poll is held past its socket timeout and the next one asks for 7
		await(30, m -> m.get("xml").asText().contains("timeout=\"7\""));
		List<String> timeouts = new ArrayList<>();
		// Extracts the timeout attribute from each recorded poll. Only the last six are compared,
		// so any polls before the queued commands do not matter.
		all("await-request").forEach(m -> timeouts.add(m.get("xml").asText().replaceAll("(?s).*timeout=\"(\\d+)\".*", "$1")));
		assertEquals(List.of("10", "11", "12", "13", "14", "7"), timeouts.subList(timeouts.size() - 6, timeouts.size()));

		int registrations = all("register-client").size();
		// The stub expires the session; the client must notice this and register again, which is
		// waited for up to 20 s.
		post("/control/expire", "");
		for (int i = 0; i < 200 && all("register-client").size() == registrations; i++) {
			Thread.sleep(100);
		}
		assertEquals(registrations + 1, all("register-client").size());
	}

	@Test
	void watchdogRestartsTheContainerWhenAPollHangs() throws Exception {
		// watchdog period 2 x max period = 2 s; a stalled poll is only given up after 1 + 10 s
		start("relay.polling.period.initial=1\nrelay.polling.period.min=1\nrelay.polling.period.max=1\n"
				+ "relay.network.latency.period=10\nconnector.user.login=combox-1\n");
		Map<Setting<?>, Object> password = new HashMap<>();
		password.put(Setting.userPassword, "secret");
		container.applySettings(password);
		// The stall is set only once polling has begun.
		await(20, m -> m.get("action").asText().equals("await-request"));
		post("/control/stall?seconds=30", "");
		// Waits up to 10 s, less than the 11 s after which the stalled poll is given up, so the
		// restart flag has to come from the 2 s watchdog.
		for (int i = 0; i < 100 && !container.isRestartRequired(); i++) {
			Thread.sleep(100);
		}
		assertTrue(container.isRestartRequired());
	}

}
