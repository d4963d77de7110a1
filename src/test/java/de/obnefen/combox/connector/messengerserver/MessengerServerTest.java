/*
 * Tests the messenger server by starting a Container in a fresh folder whose connector.properties
 * carries newly picked ports, then acting as desktop messengers through Client sockets that
 * exchange XML messages ended by byte 26. Server-side actions go through the MessengerService
 * taken from the container, and each test checks what the clients read back. Mails must get a new
 * list before the container starts, because it registers as the TemplateConsumer only then, and so
 * collects every mail the server sends. awaitClients has to run before a push so that every open
 * connection receives it. One test instead builds a jar and a setup file and runs the connector as
 * its own process, to check the update offer and the HTTP download.
 */
package de.obnefen.combox.connector.messengerserver;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.api.OrderType;
import de.obnefen.combox.connector.api.TemplateConsumer;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.connector.service.MessengerService;
import de.obnefen.combox.connector.service.OrderInfo;
import de.obnefen.combox.connector.template.MessageTemplate;
import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.ClassPathLocator;

/** The messenger server in a started container; the desktop messenger's side is played by {@link Client}. */
class MessengerServerTest {
	/**
	 * Each test gets a new folder, and it is passed as both folders to container.start.
	 */
	@TempDir
	Path dir;
	Container container;
	MessengerService messenger;
	/**
	 * The TCP port for messenger connections; the discovery test sends its UDP datagram to the
	 * same number.
	 */
	int port;
	/**
	 * The port of the HTTP update server, which the update test checks in the offer it receives.
	 */
	int updatePort;

	@BeforeEach
	void start() throws Exception {
		// Both ports are picked before the properties are written, because the container reads
		// them when it starts.
		port = freePort();
		updatePort = freePort();
		// A pool size of 4 lets the pool test's fifth connection be refused, and the listed brands
		// are what the message filter offers (VW and BMW).
		Files.writeString(dir.resolve("connector.properties"), "messenger.connection.port=" + port + "\nmessenger.update.port=" + updatePort
				+ "\nmessenger.connection.pool-size=4\nconnector.brands.OrderSubmissionService=VW,BMW\n");
		// This must come before container.start: Mails.init registers nothing while the list is
		// null.
		Mails.sent = new CopyOnWriteArrayList<>();
		container = new Container();
		container.start(dir.toFile(), dir.toFile(), true);
		messenger = container.getService(MessengerService.class);
	}

	@AfterEach
	void stop() {
		container.shutdown(false);
		// Clearing the list makes any Mails plugin that initializes later register no
		// TemplateConsumer.
		Mails.sent = null;
	}

	@Test
	void discoveryDatagramIsAnsweredOk() throws Exception {
		try (DatagramSocket udp = new DatagramSocket()) {
			udp.setSoTimeout(5000);
			byte[] probe = "where".getBytes(UTF_8);
			udp.send(new DatagramPacket(probe, probe.length, InetAddress.getLoopbackAddress(), port));
			// The 16-byte buffer holds the expected "OK"; a longer answer would be cut off.
			DatagramPacket answer = new DatagramPacket(new byte[16], 16);
			udp.receive(answer);
			assertEquals("OK", new String(answer.getData(), 0, answer.getLength(), UTF_8));
		}
	}

	@Test
	void registeredClientGetsOkThenStatusAndThePoolRefusesOneTooMany() throws Exception {
		// Five connections against a pool of 4; only a registers, and the other four just hold
		// slots.
		try (Client a = new Client(port); Client b = new Client(port); Client c = new Client(port); Client d = new Client(port);
				Client e = new Client(port)) {
			// raw() is used here, not read(), so the test sees the response first and then the
			// server-status that follows it.
			a.send(Client.register("5.1", "<brand code=\"VW\"/>", "anna@example.test"));
			assertTrue(a.raw().contains("<response code=\"OK\"/>"));
			// (?s) lets . match line breaks, so the status message may span several lines; S00 to
			// S03 are accepted.
			assertTrue(a.raw().matches("(?s).*<server-status code=\"S0[0-3]\"><message>[^<]+</message>.*"));
			// read() returns null at end of stream, which is how the refused fifth socket shows.
			assertNull(e.read(), "the fifth connection is closed at once");
			assertNotNull(container.getValue(Setting.lastRegistrationTime));
			// The count is 4 although only one client registered, so pooled connections are
			// counted whether they registered or not.
			assertEquals(4, messenger.getNotificationCount());
		}
	}

	@Test
	void aliveCheckListFilterAndClose() throws Exception {
		try (Client a = new Client(port)) {
			// The registration used request id r1, so Client's counter gives this alive-check r2.
			a.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>");
			a.send("<alive-check/>");
			assertTrue(a.read().contains("request-id=\"r2\"><response code=\"OK\"/>"));
			a.send("<list-message-filter/>");
			String filter = a.read();
			assertTrue(filter.contains("<available-message-filter>") && filter.contains("<brand code=\"VW\">Volkswagen</brand>")
					&& filter.contains("<brand code=\"BMW\">BMW</brand>"), filter);
			a.send("<close-connection/>");
			// After close-connection, the server ends the stream and read() yields null.
			assertNull(a.read());
		}
	}

	@Test
	void notificationReachesFilteredClientsIsReplayedMailedAndFinished() throws Exception {
		try (Client vw = new Client(port); Client bmw = new Client(port)) {
			vw.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>", "anna@example.test");
			bmw.registerAndSkipGreeting("5.1", "<brand code=\"BMW\"/>", "bert@example.test");
			// Both connections must be listed, or the push could miss one.
			awaitClients(2);
			OrderInfo order = order("4711", Brand.VOLKSWAGEN);
			order.orderDate = "1000";
			messenger.sendRepetitiveNotification("T1", order);
			String note = vw.read();
			assertTrue(note.contains("brand=\"VW\" tracking-id=\"T1\"") && note.contains("<title>New order for Volkswagen</title>")
					&& note.contains("<body>Brake pads (order 4711)</body>"), note);
			// Messages arrive in order, so if BMW's next message is this OK, no VW notification
			// was queued for it.
			bmw.send("<alive-check/>");
			assertTrue(bmw.read().contains("<response code=\"OK\"/>"), "the BMW client got no VW message");

			assertEquals(1, Mails.sent.size());
			// One mail goes to the VW client's address; the BMW client's address gets none.
			assertEquals(Set.of("anna@example.test"), Mails.sent.get(0).getValues());
			assertEquals("New order for Volkswagen", Mails.sent.get(0).getParams().get("messenger.notification.title"));

			try (Client later = new Client(port)) {
				later.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>");
				// The new client receives the open notification without another send.
				assertTrue(later.read().contains("tracking-id=\"T1\""), "replayed to a later client");
				awaitClients(3);
				// Two calls in a row still give each client one copy, as the next reads show, and
				// no second mail goes out.
				messenger.sendRepetitiveNotifications();
				messenger.sendRepetitiveNotifications();
				assertTrue(vw.read().contains("tracking-id=\"T1\""), "resent once when due");
				assertTrue(later.read().contains("tracking-id=\"T1\""));
				assertEquals(1, Mails.sent.size(), "an address is mailed once");
				// Removing the notification pushes message-order-finished to every client that
				// holds it.
				messenger.removeNotification("T1");
				assertTrue(vw.read().contains("<message-order-finished tracking-id=\"T1\"/>"));
				assertTrue(later.read().contains("<message-order-finished tracking-id=\"T1\"/>"));
			}
			try (Client last = new Client(port)) {
				last.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>");
				last.send("<alive-check/>");
				// If the finished order were replayed, it would arrive before this OK.
				assertTrue(last.read().contains("<response code=\"OK\"/>"), "a finished order is not replayed");
			}
		}
	}

	@Test
	void statusChangeIsPushedAsServerStatus() throws Exception {
		try (Client a = new Client(port)) {
			a.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>");
			awaitClients(1);
			// The warning and the missing order client together are expected to yield S02 with the
			// missing client's text, not the warning's.
			assertNotNull(a.pushStatus(messenger, List.of(new Result2(StatusCode.WARNING, "DMS slow"),
					new Result2(StatusCode.ORDER_CLIENT_NOT_FOUND, "Order client missing")), "S02", "<message>Order client missing</message>"));
			// An empty list is expected to give S00 with the ready text.
			assertNotNull(a.pushStatus(messenger, Collections.emptyList(), "S00", "<message>The connector is ready.</message>"));
		}
	}

	/**
	 * From the program's start: the classes run as bin/Connector.jar (update level 9) beside a setup file of version 5.2.0;
	 * its version is read through the Win32 version API (stubs/win32 off Windows).
	 */
	@Test
	void olderClientIsToldOfTheUpdateAndTheSetupFileIsServed() throws Exception {
		Path bin = Files.createDirectories(dir.resolve("app/bin"));
		File jar = bin.resolve("Connector.jar").toFile();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Update level 9 and version 5.3 in the manifest are what the offer to an older client
		// must report.
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "5.3");
		manifest.getMainAttributes().put(new Attributes.Name("Update-Level"), "9");
		// The main code's class folder is copied whole into the jar, so the process runs the
		// connector from bin/Connector.jar.
		Path classes = ClassPathLocator.getCodeSourceFile(UpdateServer.class).toPath();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest); Stream<Path> files = Files.walk(classes)) {
			// The cast to Iterable lets a for-each loop walk the stream, which the try block then
			// closes.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Jar entry names need '/' as the separator on every platform.
				out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(file));
			}
		}
		// A 200-byte setup file holding the version resource that the connector reads at start;
		// the same bytes are later compared with the download.
		ByteBuffer setup = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN).putShort(100, (short) 92).putShort(102, (short) 52);
		setup.position(106).put("VS_VERSION_INFO".getBytes(UTF_16LE)).putInt(140, 0xFEEF04BD).putInt(148, 5 << 16 | 2);
		Files.write(bin.resolve("COMbox-Messenger-Setup.exe"), setup.array());
		Path data = Files.createDirectories(dir.resolve("app/data"));
		// New ports keep the process clear of the in-test container, which still holds the old
		// ones; later asserts use the reassigned fields.
		Files.writeString(data.resolve("connector.properties"), "messenger.connection.port=" + (port = freePort()) + "\nmessenger.update.port="
				+ (updatePort = freePort()) + "\nadmin.adminpage.port=" + freePort() + "\nservice.port=" + freePort() + "\n");
		// The built jar comes first, then only the .jar entries of the test's class path (its
		// libraries); class folders are left out so the classes load from the jar.
		StringBuilder classPath = new StringBuilder(jar.getPath());
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.append(entry.endsWith(".jar") ? File.pathSeparator + entry : "");
		}
		Process connector = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dconnector.data=" + data,
				"-cp", classPath.toString(), "de.obnefen.combox.connector.Main").directory(dir.resolve("app").toFile())
				.redirectErrorStream(true).redirectOutput(dir.resolve("app/out.log").toFile()).start();
		try {
			Client old = null;
			// Connects every 200 ms until it succeeds; each refusal fails the test once the
			// process has died or 60 seconds have passed.
			for (long end = System.currentTimeMillis() + 60000; old == null; Thread.sleep(200)) {
				try {
					old = new Client(port);
				} catch (IOException e) {
					assertTrue(connector.isAlive() && System.currentTimeMillis() < end, "the connector did not start");
				}
			}
			try (Client older = old; Client current = new Client(port)) {
				// 5.1.9 is older than the setup file's version, so its next message after the
				// greeting must be the update offer.
				older.registerAndSkipGreeting("5.1.9", "<brand code=\"VW\"/>");
				String update = older.read();
				assertTrue(update.contains("<software-update update-level=\"9\">") && update.contains("<http-port>" + updatePort + "</http-port>")
						&& update.contains("<http-path>/COMbox-Messenger-Setup.exe</http-path>"), update);
				current.registerAndSkipGreeting("5.2.0", "<brand code=\"VW\"/>");
				current.send("<alive-check/>");
				assertTrue(current.read().contains("<response code=\"OK\"/>"), "no update for a current client");
			}
			HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + updatePort + "/COMbox-Messenger-Setup.exe").openConnection();
			try (InputStream in = http.getInputStream()) {
				assertArrayEquals(setup.array(), in.readAllBytes());
			}
			HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + updatePort + "/other.exe").openConnection();
			// Any other path is closed without an answer, which HttpURLConnection reports as an
			// IOException.
			assertThrows(IOException.class, other::getResponseCode, "an invalid request is closed without an answer");
		} finally {
			connector.getOutputStream().close(); // end of input stops the connector
			// Waits up to 30 seconds, then kills the process and waits for it, so no connector
			// outlives the test.
			if (!connector.waitFor(30, TimeUnit.SECONDS)) {
				connector.destroyForcibly().waitFor();
			}
		}
	}

	@Test
	void framingSplitsOnByte26AcrossAndWithinReads() throws Exception {
		try (Client a = new Client(port)) {
			a.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>");
			String alive = "<messenger version=\"2.0\" request-id=\"x%d\"><alive-check/></messenger>\u001a";
			// Two whole messages in one write must come out as two messages.
			a.out.write((String.format(alive, 1) + String.format(alive, 2)).getBytes(UTF_8));
			byte[] split = String.format(alive, 3).getBytes(UTF_8);
			// The third message goes in two parts with a pause between them, so the server has to
			// join them across reads.
			a.out.write(split, 0, 20);
			a.out.flush();
			Thread.sleep(200);
			a.out.write(split, 20, split.length - 20);
			a.out.flush();
			assertTrue(a.read().contains("request-id=\"x1\""));
			assertTrue(a.read().contains("request-id=\"x2\""));
			assertTrue(a.read().contains("request-id=\"x3\""));
			a.out.write("<no-xml\u001a".getBytes(UTF_8));
			a.out.flush();
			// The answers to x1, x2 and x3 come in send order before this check.
			assertNull(a.read(), "a message that is no XML closes the connection");
		}
	}

	@Test
	void filterTakesListedOrAllBrandsAndUnknownCodesAreLeftOut() throws Exception {
		try (Client all = new Client(port); Client vw = new Client(port); Client none = new Client(port)) {
			// include-all="true" on the filter takes every brand; the following read skips the
			// greeting.
			all.send(Client.register("5.1", null).replace("<message-filter>", "<message-filter include-all=\"true\">"));
			all.read();
			// The unknown code NOPE is left out and VW still applies.
			vw.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/><brand code=\"NOPE\"/>");
			// Removing the filter element altogether leaves this client with no brands.
			none.send(Client.register("5.1", null).replace("<message-filter></message-filter>", ""));
			none.read();
			awaitClients(3);
			messenger.sendNotification(order("1", Brand.BMW));
			messenger.sendNotification(order("3", Brand.VOLKSWAGEN));
			// The all-brands client receives both orders in the order they were sent.
			assertTrue(all.read().contains("(order 1)") && all.read().contains("(order 3)"));
			// The BMW order is skipped, so the VW client's next message is order 3.
			assertTrue(vw.read().contains("(order 3)"));
			none.send("<alive-check/>");
			assertTrue(none.read().contains("<response code=\"OK\"/>"), "no filter takes no brand");
		}
	}

	/** A connection is listed (and so reached by the server's pushes) only after its workers run, which may answer first. */
	private void awaitClients(int count) throws InterruptedException {
		// Polls every 20 ms for up to 5 seconds; the assert afterwards reports the count if it
		// never matched.
		for (long end = System.currentTimeMillis() + 5000; messenger.getNotificationCount() != count && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(count, messenger.getNotificationCount());
	}

	private static OrderInfo order(String id, Brand brand) {
		OrderInfo order = new OrderInfo();
		order.orderId = id;
		order.brand = brand;
		// The description appears in the notification body, for example "Brake pads (order 4711)".
		order.description = "Brake pads";
		order.orderType = OrderType.ORDER;
		return order;
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system choose a free port; the socket closes on return, leaving the
		// number for the server to bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The desktop messenger's side: XML messages ended by byte 26. */
	static class Client implements AutoCloseable {
		final Socket socket;
		final OutputStream out;
		final InputStream in;
		/**
		 * Counts sent messages, so request ids run r1, r2 and so on per client.
		 */
		int requests;

		Client(int port) throws IOException {
			socket = new Socket("127.0.0.1", port);
			// With a 5-second timeout, a missing message fails the test through raw() instead of
			// hanging.
			socket.setSoTimeout(5000);
			out = socket.getOutputStream();
			in = socket.getInputStream();
		}

		/**
		 * The update level is always 3 and the host data are fixed; a null brands string gives an
		 * empty filter element.
		 */
		static String register(String version, String brands, String... emails) {
			StringBuilder xml = new StringBuilder("<register-client><version update-level=\"3\">" + version
					+ "</version><hostname>pc1</hostname><hostuser>anna</hostuser><locale>en</locale>");
			for (String email : emails) {
				xml.append("<notification-email>").append(email).append("</notification-email>");
			}
			return xml.append("<message-filter>").append(brands == null ? "" : brands).append("</message-filter></register-client>").toString();
		}

		void registerAndSkipGreeting(String version, String brands, String... emails) throws IOException {
			send(register(version, brands, emails));
			// read() skips server-status pushes, so this consumes just the registration response.
			read();
		}

		void send(String action) throws IOException {
			out.write(("<messenger version=\"2.0\" request-id=\"r" + (++requests) + "\">" + action + "</messenger>").getBytes(UTF_8));
			// Byte 26 ends each message; the server splits its input on it.
			out.write(26);
			out.flush();
		}

		/** The next message other than a server status (which the server pushes whenever the status changes). */
		String read() throws IOException {
			String message;
			do {
				message = raw();
			} while (message != null && message.contains("<server-status "));
			return message;
		}

		/**
		 * Hands the statuses in until their server-status with the code and text arrives: the plugins' own status changes
		 * (the relay client's) set the one server status too, and may replace these before they are pushed.
		 */
		String pushStatus(MessengerService messenger, List<Result2> statuses, String code, String text) throws IOException {
			// Tries up to three times and rethrows the third AssertionError; each try hands the
			// statuses in again.
			for (int tries = 1;; tries++) {
				messenger.checkStatuses(statuses);
				try {
					return readStatus(code, text);
				} catch (AssertionError e) {
					if (tries == 3) {
						throw e;
					}
				}
			}
		}

		/** The next server-status with the code and text: other plugins (the relay client) push their own too. */
		String readStatus(String code, String text) throws IOException {
			String message;
			do {
				message = raw();
				// A closed connection fails here, since the loop would otherwise keep reading
				// null.
				assertNotNull(message);
			} while (!message.contains("<server-status code=\"" + code + "\"") || !message.contains(text));
			return message;
		}

		/** The next message, or null when the server closed the connection. */
		String raw() throws IOException {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				// Reads byte by byte up to byte 26; -1 means the server closed the stream.
				// Decoding only the whole message keeps multi-byte UTF-8 characters intact.
				for (int c = in.read(); c != 26; c = in.read()) {
					if (c < 0) {
						return null;
					}
					data.write(c);
				}
			} catch (SocketTimeoutException e) {
				// A timeout turns into an AssertionError that shows the partial text; pushStatus
				// catches it to retry.
				throw new AssertionError("no message; so far: " + data.toString(UTF_8));
			}
			return data.toString(UTF_8);
		}

		public void close() throws IOException {
			socket.close();
		}
	}

	/** Stands in for the e-mail service (TemplateConsumer) while these tests run. */
	@PluginPriority(priority = -1)
	public static class Mails implements Plugin, TemplateConsumer {
		/**
		 * The test sets this list before the container starts and reads it on its own thread; the
		 * server's threads add to it.
		 */
		static volatile List<MessageTemplate> sent;

		public Set<ServiceRegistration> init(ConnectorContext context) {
			if (sent == null) {
				return Collections.emptySet();
			}
			ServiceRegistration registration = new ServiceRegistration();
			registration.serviceInterface = TemplateConsumer.class;
			registration.service = this;
			return Collections.singleton(registration);
		}

		public void accept(MessageTemplate template) {
			// The test reads the sent templates later for their addresses and parameters.
			sent.add(template);
		}

		public void afterInitialization() { }
		public void settingsChanged() { }
		public void statusChanged() { }
		public void shutdown(boolean restart) { }
	}
}
