package de.obnefen.combox.connector.messengerserver;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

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
	@TempDir
	Path dir;
	Container container;
	MessengerService messenger;
	int port;
	int updatePort;

	@BeforeEach
	void start() throws Exception {
		port = freePort();
		updatePort = freePort();
		Files.writeString(dir.resolve("connector.properties"), "messenger.connection.port=" + port + "\nmessenger.update.port=" + updatePort
				+ "\nmessenger.connection.pool-size=4\nconnector.brands.OrderSubmissionService=VW,BMW\n");
		Mails.sent = new CopyOnWriteArrayList<>();
		container = new Container();
		container.start2(dir.toFile(), dir.toFile(), true);
		messenger = container.getService(MessengerService.class);
	}

	@AfterEach
	void stop() {
		container.shutdown2(false);
		Mails.sent = null;
	}

	@Test
	void discoveryDatagramIsAnsweredOk() throws Exception {
		try (DatagramSocket udp = new DatagramSocket()) {
			udp.setSoTimeout(5000);
			byte[] probe = "where".getBytes(UTF_8);
			udp.send(new DatagramPacket(probe, probe.length, InetAddress.getLoopbackAddress(), port));
			DatagramPacket answer = new DatagramPacket(new byte[16], 16);
			udp.receive(answer);
			assertEquals("OK", new String(answer.getData(), 0, answer.getLength(), UTF_8));
		}
	}

	@Test
	void registeredClientGetsOkThenStatusAndThePoolRefusesOneTooMany() throws Exception {
		try (Client a = new Client(port); Client b = new Client(port); Client c = new Client(port); Client d = new Client(port);
				Client e = new Client(port)) {
			a.send(Client.register("5.1", "<brand code=\"VW\"/>", "anna@example.test"));
			assertTrue(a.raw().contains("<response code=\"OK\"/>"));
			assertTrue(a.raw().matches("(?s).*<server-status code=\"S0[0-3]\"><message>[^<]+</message>.*"));
			assertNull(e.read(), "the fifth connection is closed at once");
			assertNotNull(container.getValue(Setting.lastRegistrationTime));
			assertEquals(4, messenger.getNotificationCount());
		}
	}

	@Test
	void aliveCheckListFilterAndClose() throws Exception {
		try (Client a = new Client(port)) {
			a.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>");
			a.send("<alive-check/>");
			assertTrue(a.read().contains("request-id=\"r2\"><response code=\"OK\"/>"));
			a.send("<list-message-filter/>");
			String filter = a.read();
			assertTrue(filter.contains("<available-message-filter>") && filter.contains("<brand code=\"VW\">Volkswagen</brand>")
					&& filter.contains("<brand code=\"BMW\">BMW</brand>"), filter);
			a.send("<close-connection/>");
			assertNull(a.read());
		}
	}

	@Test
	void notificationReachesFilteredClientsIsReplayedMailedAndFinished() throws Exception {
		try (Client vw = new Client(port); Client bmw = new Client(port)) {
			vw.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>", "anna@example.test");
			bmw.registerAndSkipGreeting("5.1", "<brand code=\"BMW\"/>", "bert@example.test");
			OrderInfo order = order("4711", Brand.VOLKSWAGEN);
			order.orderDate = "1000";
			messenger.sendRepetitiveNotification("T1", order);
			String note = vw.read();
			assertTrue(note.contains("brand=\"VW\" tracking-id=\"T1\"") && note.contains("<title>New order for Volkswagen</title>")
					&& note.contains("<body>Brake pads (order 4711)</body>"), note);
			bmw.send("<alive-check/>");
			assertTrue(bmw.read().contains("<response code=\"OK\"/>"), "the BMW client got no VW message");

			assertEquals(1, Mails.sent.size());
			assertEquals(Set.of("anna@example.test"), Mails.sent.get(0).getValues());
			assertEquals("New order for Volkswagen", Mails.sent.get(0).getParams().get("messenger.notification.title"));

			try (Client later = new Client(port)) {
				later.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>");
				assertTrue(later.read().contains("tracking-id=\"T1\""), "replayed to a later client");
				messenger.sendRepetitiveNotifications();
				messenger.sendRepetitiveNotifications();
				assertTrue(vw.read().contains("tracking-id=\"T1\""), "resent once when due");
				assertTrue(later.read().contains("tracking-id=\"T1\""));
				assertEquals(1, Mails.sent.size(), "an address is mailed once");
				messenger.removeNotification("T1");
				assertTrue(vw.read().contains("<message-order-finished tracking-id=\"T1\"/>"));
				assertTrue(later.read().contains("<message-order-finished tracking-id=\"T1\"/>"));
			}
			try (Client last = new Client(port)) {
				last.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>");
				last.send("<alive-check/>");
				assertTrue(last.read().contains("<response code=\"OK\"/>"), "a finished order is not replayed");
			}
		}
	}

	@Test
	void statusChangeIsPushedAsServerStatus() throws Exception {
		try (Client a = new Client(port)) {
			a.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>");
			messenger.checkStatuses(List.of(new Result2(StatusCode.WARNING, "DMS slow"),
					new Result2(StatusCode.ORDER_CLIENT_NOT_FOUND, "Order client missing")));
			assertNotNull(a.readStatus("S02", "<message>Order client missing</message>"));
			messenger.checkStatuses(Collections.emptyList());
			assertNotNull(a.readStatus("S00", "<message>The connector is ready.</message>"));
		}
	}

	@Test
	void setupFileIsServedOnTheUpdatePortWhenItExists() throws Exception {
		container.shutdown2(false);
		File setup = new File(ClassPathLocator.resolveDirectory("build", UpdateServer.class), UpdateServer.setupFilePath);
		setup.getParentFile().mkdirs();
		Files.write(setup.toPath(), "setup bytes".getBytes(UTF_8));
		try {
			start();
			HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + updatePort + UpdateServer.setupFilePath).openConnection();
			assertEquals(200, http.getResponseCode());
			try (InputStream in = http.getInputStream()) {
				assertEquals("setup bytes", new String(in.readAllBytes(), UTF_8));
			}
			HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + updatePort + "/other.exe").openConnection();
			assertThrows(IOException.class, other::getResponseCode, "an invalid request is closed without an answer");
		} finally {
			setup.delete();
		}
	}

	@Test
	void framingSplitsOnByte26AcrossAndWithinReads() throws Exception {
		try (Client a = new Client(port)) {
			a.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/>");
			String alive = "<messenger version=\"2.0\" request-id=\"x%d\"><alive-check/></messenger>\u001a";
			a.out.write((String.format(alive, 1) + String.format(alive, 2)).getBytes(UTF_8));
			byte[] split = String.format(alive, 3).getBytes(UTF_8);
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
			assertNull(a.read(), "a message that is no XML closes the connection");
		}
	}

	@Test
	void filterTakesListedOrAllBrandsAndUnknownCodesAreLeftOut() throws Exception {
		try (Client all = new Client(port); Client vw = new Client(port); Client none = new Client(port)) {
			all.send(Client.register("5.1", null).replace("<message-filter>", "<message-filter include-all=\"true\">"));
			all.read();
			vw.registerAndSkipGreeting("5.1", "<brand code=\"VW\"/><brand code=\"NOPE\"/>");
			none.send(Client.register("5.1", null).replace("<message-filter></message-filter>", ""));
			none.read();
			messenger.sendNotification(order("1", Brand.BMW));
			messenger.sendNotification(order("3", Brand.VOLKSWAGEN));
			assertTrue(all.read().contains("(order 1)") && all.read().contains("(order 3)"));
			assertTrue(vw.read().contains("(order 3)"));
			none.send("<alive-check/>");
			assertTrue(none.read().contains("<response code=\"OK\"/>"), "no filter takes no brand");
		}
	}

	private static OrderInfo order(String id, Brand brand) {
		OrderInfo order = new OrderInfo();
		order.orderId = id;
		order.brand = brand;
		order.description = "Brake pads";
		order.orderType = OrderType.ORDER;
		return order;
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The desktop messenger's side: XML messages ended by byte 26. */
	static class Client implements AutoCloseable {
		final Socket socket;
		final OutputStream out;
		final InputStream in;
		int requests;

		Client(int port) throws IOException {
			socket = new Socket("127.0.0.1", port);
			socket.setSoTimeout(5000);
			out = socket.getOutputStream();
			in = socket.getInputStream();
		}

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
			read();
		}

		void send(String action) throws IOException {
			out.write(("<messenger version=\"2.0\" request-id=\"r" + (++requests) + "\">" + action + "</messenger>").getBytes(UTF_8));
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

		/** The next server-status with the code and text: other plugins (the relay client) push their own too. */
		String readStatus(String code, String text) throws IOException {
			String message;
			do {
				message = raw();
				assertNotNull(message);
			} while (!message.contains("<server-status code=\"" + code + "\"") || !message.contains(text));
			return message;
		}

		/** The next message, or null when the server closed the connection. */
		String raw() throws IOException {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try {
				for (int c = in.read(); c != 26; c = in.read()) {
					if (c < 0) {
						return null;
					}
					data.write(c);
				}
			} catch (SocketTimeoutException e) {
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
			sent.add(template);
		}

		public void afterInitialization() { }
		public void settingsChanged() { }
		public void statusChanged() { }
		public void shutdown(boolean restart) { }
	}
}
