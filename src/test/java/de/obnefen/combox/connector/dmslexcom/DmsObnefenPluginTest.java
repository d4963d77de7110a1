/*
 * Starts one stub DMS server process per protocol version and writes a settings file. The file
 * points one slot at each server and one more slot at a port nobody serves. A container is started
 * on that file, and every test then goes through the DmsConnector service the container registers.
 * Slot index i ties it together: VERSIONS[i] is the version the server at slot i speaks, BRANDS[i]
 * and i % 2 name its settings, and config(i) rebuilds the same pair per call. The servers keep
 * their orders between calls, and all tests share them and the container.
 */
package de.obnefen.combox.connector.dmslexcom;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.connector.crypto.types.ItemCategory;
import de.obnefen.combox.connector.dms.DmsConfigFactory;
import de.obnefen.combox.connector.dms.DmsConnector;
import de.obnefen.combox.connector.dms.DmsObnefenConfig;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.DmsCommands;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockSource;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.support.Brand;

/**
 * The DMS plugin in a started container, through the service it registers, against one DMS
 * stand-in (stubs/dms) per protocol version; then the version rules and the converters.
 */
class DmsObnefenPluginTest {
	/**
	 * Newest first; position i is both the slot index used by config(i) and the version expected
	 * back from that slot, so a change here must keep BRANDS and the slot numbers the tests
	 * hard-code in step.
	 */
	static final String[] VERSIONS = { "3.1", "3.0", "2.1", "2.0", "1.0" };
	/** Slot per version: VW.0 3.1, VW.1 3.0, Audi.0 2.1, Audi.1 2.0, Seat.0 1.0; Seat.1 is unreachable. */
	static final Brand[] BRANDS = { Brand.VOLKSWAGEN, Brand.VOLKSWAGEN, Brand.AUDI, Brand.AUDI, Brand.SEAT, Brand.SEAT };
	/**
	 * Filled by startStandIn in start order and destroyed in stop, whether or not the container
	 * came up.
	 */
	static final List<Process> standIns = new ArrayList<>();
	/**
	 * Built and started once in start, shared by every test, shut down in stop.
	 */
	static Container container;
	/**
	 * detectsTheVersionEachDmsSpeaks checks that a second lookup of DmsConnector returns this same
	 * instance.
	 */
	static DmsConnector dms;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		// The initial country code is what getOrder later reports as the order country in the 3.x
		// submit test.
		StringBuilder settings = new StringBuilder("dms.initial.country-code=DEU\n");
		// Runs VERSIONS.length + 1 times on purpose: the extra pass fills slot 5, the sixth BRANDS
		// entry, with no server behind it.
		for (int i = 0; i <= VERSIONS.length; i++) {
			// For i = 5, freePort hands back a port whose probe socket is already closed and no
			// server is started on it, so calls through config(5) fail to connect.
			String port = i < VERSIONS.length ? startStandIn(dir, VERSIONS[i]) : String.valueOf(freePort());
			// Example: i = 3 gives the prefix "dms." + BRANDS[3].user24Code() + ".1.", and i % 2
			// alternates 0 and 1 so the two equal brands in each BRANDS pair get separate slots;
			// config(slot) uses the same pair to find it.
			String slot = "dms." + BRANDS[i].user24Code() + "." + (i % 2) + ".";
			settings.append(slot).append("type=obnefen\n").append(slot).append("url=http://127.0.0.1:").append(port)
					.append("/dms\n").append(slot).append("dealer=D-4711\n");
		}
		Files.writeString(dir.resolve("connector.properties"), settings);
		container = new Container();
		container.start(dir.toFile(), dir.toFile(), true);
		dms = container.getService(DmsConnector.class);
	}

	/**
	 * Launches the stub for one version on port 0, with stdout and stderr merged into
	 * dms-<version>.log, then polls that log every 100 ms, up to 100 times (about 10 seconds), for
	 * the port it reports; if none shows up, an IllegalStateException aborts the setup.
	 */
	static String startStandIn(Path dir, String version) throws Exception {
		Path log = dir.resolve("dms-" + version + ".log");
		// The process is added to standIns before polling, so stop destroys it even when the wait
		// times out.
		standIns.add(new ProcessBuilder("python3", "stubs/dms/dms_server.py", "--port", "0", "--version", version)
				.redirectErrorStream(true).redirectOutput(log.toFile()).start());
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			// The leading greedy .* makes the match take the last address in the log, and (?s)
			// lets it span line breaks; with no match, replaceAll returns the log text unchanged,
			// which fails the digits check below and the loop waits again.
			String port = Files.readString(log).replaceAll("(?s).*127\\.0\\.0\\.1:(\\d+)/.*", "$1");
			if (port.matches("\\d+")) {
				return port;
			}
		}
		throw new IllegalStateException("stand-in " + version + " did not start");
	}

	/**
	 * Binds an ephemeral port only to learn its number and closes the socket at once through
	 * try-with-resources, so the port is left unbound.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * The null check covers a start that failed before the container existed; the stub processes
	 * are destroyed in either case.
	 */
	@AfterAll
	static void stop() {
		if (container != null) {
			container.shutdown(false);
		}
		standIns.forEach(Process::destroy);
	}

	/** A fresh per-call config for the slot of the given version, as the callers build it. */
	static DmsObnefenConfig config(int slot) {
		return DmsConfigFactory.createDmsConfigWithDealer(BRANDS[slot], slot % 2, container);
	}

	/**
	 * Takes flat triples of item id, article id and requested quantity; "1","A-100","5" makes one
	 * item. A length not divisible by three throws ArrayIndexOutOfBoundsException, and a
	 * non-numeric quantity throws NumberFormatException. Brand and customer stay fixed whatever
	 * slot the request goes to.
	 */
	static StockRequest stockRequest(String... itemArticleQuantity) {
		StockRequest request = new StockRequest();
		request.brand = Brand.VOLKSWAGEN;
		request.customerNumber = "C-1";
		for (int i = 0; i < itemArticleQuantity.length; i += 3) {
			StockItem item = new StockItem();
			item.itemId = itemArticleQuantity[i];
			item.articleId = itemArticleQuantity[i + 1];
			item.stockRequested = Integer.valueOf(itemArticleQuantity[i + 2]);
			request.stockItems.add(item);
		}
		return request;
	}

	/**
	 * Every item gets the same price of 10 EUR and an English description built from the article
	 * id, so tests only vary ids and units.
	 */
	static OrderItem article(String itemId, String articleId, int units) {
		OrderItem item = new OrderItem();
		item.itemId = itemId;
		item.itemType = ItemCategory.ARTICLE;
		item.articleId = articleId;
		item.description = "part " + articleId;
		item.descriptionLanguage = "en";
		item.units = units;
		item.price = 10f;
		item.priceCurrency = "EUR";
		return item;
	}

	@Test
	void detectsTheVersionEachDmsSpeaks() {
		assertSame(dms, container.getService(DmsConnector.class));
		for (int i = 0; i < VERSIONS.length; i++) {
			DmsObnefenConfig config = config(i);
			// checkAvailability is the call that fills config.protocolVersion; the assertion reads
			// it back from the same object, which is why the config is kept in a local.
			dms.checkAvailability(config);
			assertEquals(VERSIONS[i], config.protocolVersion, "slot " + i);
		}
	}

	@Test
	void commandsAvailableGivesListVersionAndName() {
		// Slot 0 speaks 3.1 and slot 4 speaks 1.0, so the version is read from both ends of
		// VERSIONS.
		DmsCommands commands = dms.commandsAvailable(config(0));
		assertEquals("3.1", commands.protocolVersion);
		assertEquals("Stand-in DMS", commands.dmsName);
		assertTrue(commands.commands.contains("order-submit"), commands.commands.toString());
		assertEquals("1.0", dms.commandsAvailable(config(4)).protocolVersion);
	}

	@Test
	void stockForTwoArticlesMergedBy3xButNotBy2x() {
		// Item 3 repeats item 1's article A-100; the response must still hold one entry per
		// requested item, three in all, in request order.
		StockResponse v31 = dms.stockInformation(stockRequest("1", "A-100", "5", "2", "B-200", "2", "3", "A-100", "4"), config(0));
		assertEquals(3, v31.items.size());
		StockResponseItem oil = v31.items.get(0);
		assertEquals("Oil filter", oil.description);
		assertEquals(12.5f, oil.price);
		assertEquals(2, oil.stores.size());
		assertEquals(StockSource.LOCAL, oil.stores.get(0).location);
		assertEquals(7, oil.stores.get(0).stock);
		// 5 + 4 of A-100 went out as one item, so the local store (7) names its shipping date
		assertNotNull(oil.stores.get(0).shippingOn);
		assertFalse(oil.stores.get(0).shippingOnHasTime);
		assertEquals("3", v31.items.get(2).itemId);
		// The merged item's store figures are given to item 3 as well, so its local stock equals
		// item 1's.
		assertEquals(oil.stores.get(0).stock, v31.items.get(2).stores.get(0).stock);

		// Under 2.1 each item goes out on its own, so item 1 asks for just 5 of A-100.
		StockResponse v21 = dms.stockInformation(stockRequest("1", "A-100", "5", "2", "B-200", "2"), config(2));
		assertEquals(2, v21.items.size());
		assertNull(v21.items.get(0).stores.get(0).shippingOn, "5 of 7 in stock: no shipping date");
		assertEquals("Brake pad set", v21.items.get(1).description);
		assertEquals(1, v21.items.get(1).stores.get(0).stock);
		// Version 1.0 on slot 4 also answers one entry per item, here for two different articles.
		assertEquals(2, dms.stockInformation(stockRequest("1", "A-100", "1", "2", "C-300", "1"), config(4)).items.size());
		// every version keeps one flag: a shipping date with a time of day (2.0 used to store it inverted)
		StockResponse v20 = dms.stockInformation(stockRequest("1", "A-100", "50"), config(3));
		assertFalse(v20.items.get(0).stores.get(0).shippingOnHasTime);
		assertTrue(v20.items.get(0).stores.get(1).shippingOnHasTime);
		assertEquals(java.time.Instant.parse("2026-12-21T08:00:00Z").toEpochMilli(), v20.items.get(0).stores.get(1).shippingOn.getTime());
	}

	@Test
	void ordersCreatedAndAppendedAreListedAndRead() {
		// Slots 2, 3 and 4 are the 2.1, 2.0 and 1.0 servers; each gets its own customer number
		// C-<slot>, so listing by that customer is expected to find just the order created here.
		for (int slot : new int[] { 2, 3, 4 }) {
			CustomerLookup create = new CustomerLookup();
			create.customerNumber = "C-" + slot;
			create.customerName = "Customer " + slot;
			create.brand = BRANDS[slot];
			OrderResult created = dms.createOrder(create, config(slot));
			assertTrue(created.orderAccepted);

			OrderRequest append = new OrderRequest();
			append.orderId = created.orderId;
			append.items.add(article("10", "A-100", 2));
			// The append sets only the order id and one A-100 item of 2 units, which getOrder
			// reads back below.
			OrderResponse appended = dms.appendOrder(append, config(slot));
			assertTrue(appended.orderAccepted, "slot " + slot);

			VehicleRequest list = new VehicleRequest();
			list.customerNumber = "C-" + slot;
			list.brand = BRANDS[slot];
			OrderListResponse orders = dms.listOrders(list, config(slot));
			assertEquals(1, orders.orders.size());
			assertEquals("Customer " + slot, orders.orders.get(0).customerName);

			OrderDetail order = dms.getOrder(created.orderId, config(slot));
			assertEquals(created.orderId, order.orderId);
			assertNotNull(order.orderDate);
			assertEquals("A-100", order.items.get(0).articleId);
			assertEquals(2, order.items.get(0).units);
		}
	}

	@Test
	void createAppendAndSubmitIn3xAndTheRulesOfOlderVersions() {
		// Slots 0 and 1 are the 3.1 and 3.0 servers; customer numbers C-30 and C-31 keep their
		// orders apart.
		for (int slot : new int[] { 0, 1 }) {
			CustomerLookup create = new CustomerLookup();
			create.customerNumber = "C-3" + slot;
			create.customerName = "Customer 3" + slot;
			create.brand = Brand.VOLKSWAGEN;
			OrderResult created = dms.createOrder(create, config(slot));
			assertTrue(created.orderAccepted);

			OrderRequest append = new OrderRequest();
			append.orderId = created.orderId;
			append.customerNumber = create.customerNumber;
			append.brand = Brand.VOLKSWAGEN;
			append.items.add(article("1", "B-200", 1));
			append.articleTotalPrice = 10f;
			assertTrue(dms.appendOrder(append, config(slot)).orderAccepted);

			// submitOrder is given no order id, so it yields a separate order, read back through
			// submitted.orderId.
			OrderEditRequest submit = new OrderEditRequest();
			submit.customerNumber = "C-3" + slot;
			submit.customerName = "Customer 3" + slot;
			submit.brand = Brand.VOLKSWAGEN;
			submit.items.add(article("1", "A-100", 3));
			OrderUpdateResponse submitted = dms.submitOrder(submit, config(slot));
			assertTrue(submitted.orderAccepted);
			OrderDetail order = dms.getOrder(submitted.orderId, config(slot));
			assertEquals(ItemCategory.ARTICLE, order.items.get(0).itemType);
			assertEquals(3, order.items.get(0).units);
			// DEU comes from dms.initial.country-code in the settings written by start.
			assertEquals("DEU", order.country);
			// The order made by createOrder still holds the appended B-200 as its first item, so
			// the submit left it alone.
			assertEquals("B-200", dms.getOrder(created.orderId, config(slot)).items.get(0).articleId);
		}
		// For the older versions: appending to this dummy id is refused on 2.1 and 2.0, and an
		// empty submit on 2.1 and 1.0, each as a ConnectorException.
		OrderRequest dummy = new OrderRequest();
		dummy.orderId = "pl24connect_DUMMY_ORDER_ID";
		assertThrows(ConnectorException.class, () -> dms.appendOrder(dummy, config(2)));
		assertThrows(ConnectorException.class, () -> dms.appendOrder(dummy, config(3)));
		assertThrows(ConnectorException.class, () -> dms.submitOrder(new OrderEditRequest(), config(2)));
		assertThrows(ConnectorException.class, () -> dms.submitOrder(new OrderEditRequest(), config(4)));
	}

	@Test
	void dmsErrorAndUnreachableDmsComeBackAsConnectorException() {
		// The 3.1 server's error text names the order id, while the 2.1 check only asks for
		// "Unknown order". Slot 5 has no server, so connection failures also surface as
		// ConnectorException, for getOrder and stockInformation alike.
		ConnectorException error = assertThrows(ConnectorException.class, () -> dms.getOrder("no-such-order", config(0)));
		assertTrue(error.getMessage().contains("Unknown order no-such-order"), error.getMessage());
		error = assertThrows(ConnectorException.class, () -> dms.getOrder("no-such-order", config(2)));
		assertTrue(error.getMessage().contains("Unknown order"), error.getMessage());
		assertThrows(ConnectorException.class, () -> dms.getOrder("1", config(5)));
		assertThrows(ConnectorException.class, () -> dms.stockInformation(stockRequest("1", "A-100", "1"), config(5)));
	}

	@Test
	void aDmsAnsweringWithAnErrorStatusIsNotAvailable() throws Exception {
		// a gateway in front of the 3.1 DMS passes its answers on, but with HTTP 503
		String dmsHost = config(0).url.replace("/dms", "");
		com.sun.net.httpserver.HttpServer gateway = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/", exchange -> {
			// setDoOutput(true) makes HttpURLConnection send the forwarded request as a POST with
			// the incoming body copied across; the DMS answer body is relayed unchanged and only
			// the status becomes 503.
			java.net.HttpURLConnection answer = (java.net.HttpURLConnection) new java.net.URL(dmsHost + exchange.getRequestURI()).openConnection();
			answer.setDoOutput(true);
			answer.getOutputStream().write(exchange.getRequestBody().readAllBytes());
			byte[] body = answer.getInputStream().readAllBytes();
			// Sending the exact body length lets the client read a complete, valid body, so the
			// failure can only come from the status.
			exchange.sendResponseHeaders(503, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		gateway.start();
		try {
			DmsObnefenConfig config = config(0);
			// Only this fresh config points at the gateway; every other config(0) still reaches
			// the server directly.
			config.url = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/dms";
			ConnectorException error = assertThrows(ConnectorException.class, () -> dms.checkAvailability(config));
			assertTrue(error.getMessage().contains("503"), error.getMessage());
		} finally {
			// stop(0) closes the gateway without waiting, and the finally runs it even when an
			// assertion fails.
			gateway.stop(0);
		}
	}

	@Test
	void versionNamesMapToTheProtocolVersions() {
		// The lookup also knows 1.1, which no stub here serves, and an unknown name such as 9.9
		// maps to V_1_0 rather than failing.
		assertEquals(DmsProtocolVersion.V_3_1, DmsProtocolVersion.getObneFenVersion("3.1"));
		assertEquals(DmsProtocolVersion.V_2_1, DmsProtocolVersion.getObneFenVersion("2.1"));
		assertEquals(DmsProtocolVersion.V_1_1, DmsProtocolVersion.getObneFenVersion("1.1"));
		assertEquals(DmsProtocolVersion.V_1_0, DmsProtocolVersion.getObneFenVersion("9.9"), "unknown falls back to 1.0");
	}
}
