/*
 * Tests the business logic plugin inside a fully started container, wired to local Python servers
 * launched from stubs/ on ports the system chooses. start writes a stock file and
 * connector.properties that point each DMS slot at those servers, starts the container, and waits
 * for the first availability checks so every test begins with a known DMS status. Most tests go
 * through the container's services; a few build their own plugin on a proxy context that swaps in
 * fake partner services. stop shuts the container down and kills every server process.
 */
package de.obnefen.combox.connector.availability;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.api.ConnectorService;
import de.obnefen.combox.connector.api.Credentials;
import de.obnefen.combox.connector.api.OrderHeader;
import de.obnefen.combox.connector.api.OrderListener;
import de.obnefen.combox.connector.api.OrderObserver;
import de.obnefen.combox.connector.api.OrderRequest;
import de.obnefen.combox.connector.api.OrderType;
import de.obnefen.combox.connector.api.StockQuery;
import de.obnefen.combox.connector.api.StockRequestHandler;
import de.obnefen.combox.connector.api.TemplateConsumer;
import de.obnefen.combox.connector.availability.stock.StockQueryMapper;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.connector.dms.DmsConfigFactory;
import de.obnefen.combox.connector.dms.DmsConnector;
import de.obnefen.combox.connector.dms.ExtendedConnector;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.message.StockEntry;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockSource;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.template.MessageTemplate;
import de.obnefen.combox.support.Application;
import de.obnefen.combox.support.Brand;

/**
 * The business logic plugin in a started container against the DMS stand-ins (stubs/dms, stubs/dmsbb)
 * and the POI stand-in (stubs/poi): VW.0 2.1 + VW.1 2.0 (main and copy), Audi.0 3.1 + Audi.1 2.1,
 * Skoda.0 BB, Mini.0 PaSS 2.2 (stubs/pass), Seat.0 unreachable until a 3.0 stand-in starts on its port;
 * then the stock rules.
 */
class BusinessLogicTest {
	/**
	 * Every server process started, including the one started by the recovery test, so stop can
	 * destroy all of them.
	 */
	static final List<Process> standIns = new ArrayList<>();
	/** The log of the last stand-in started under each name. */
	static final Map<String, Path> logs = new HashMap<>();
	/**
	 * Shared state filled in once by start and read by every test; the tests share one container
	 * and one set of servers.
	 */
	static Path dir;
	static Container container;
	static BusinessLogic logic;
	/**
	 * Reserved for the slot configured with no server behind it; the recovery test later starts a
	 * 3.0 server on exactly this port.
	 */
	static int seatPort;

	@BeforeAll
	static void start(@TempDir Path tmp) throws Exception {
		dir = tmp;
		// The stub's stock file is copied with two extra rows appended, and all DMS servers below
		// read this copy.
		Files.writeString(dir.resolve("stock.csv"), Files.readString(Path.of("stubs/dms/stock.csv"))
				+ "8E0698151;Brake pads;de;89.5;EUR;S1;local;5;Shelf 1;\nN10591702;Screw;de;0.75;EUR;S1;local;100;Box 2;\n");
		String stock = dir.resolve("stock.csv").toString();
		// Port "0" lets each server pick a free port; startStandIn returns the port read from the
		// server's log, which is then written into the settings.
		String s21 = startStandIn("dms", "0", "--version", "2.1", "--stock", stock), s20 = startStandIn("dms", "0", "--version", "2.0", "--stock", stock);
		String s31 = startStandIn("dms", "0", "--version", "3.1", "--stock", stock), bb = startStandIn("dmsbb", "0"), poi = startStandIn("poi", "0");
		String pass = startStandIn("pass", "0");
		seatPort = freePort();
		// Settings cover the brands per service, a zero escalation timeout and a check interval of
		// 1 so the escalation test finishes quickly, the POI URL, and the slots that use other
		// server types with their dealer data.
		StringBuilder p = new StringBuilder("dms.initial.country-code=DEU\nadmin.emails=admin@example.org\n"
				+ "connector.brands.StockQueryService=VW,Audi,Skoda,Seat\nconnector.brands.OrderSubmissionService=VW,Audi,Mini\n"
				+ "connector.brands.OfferRequestService=BMW\ndms.order.enabled=true\nlogic.notification.escalation.timeout=0\n"
				+ "logic.orderclient.orders_check_interval=1\nlogic.notification.escalation.emails=esc@example.org\n"
				+ "partslink24.url=http://127.0.0.1:" + poi + "/partslink24/order/poi/poiCall.do\n"
				+ "dms.Skoda.0.type=dmsbb\ndms.Skoda.0.url=http://127.0.0.1:" + bb + "/bb\ndms.Skoda.0.dealer=12345\ndms.Skoda.0.connectivity-check.item=056115561G\ndms.Skoda.0.region=07\n"
				+ "dms.Mini.0.type=pass22\ndms.Mini.0.url=http://127.0.0.1:" + pass + "/pass\ndms.Mini.0.dealer=23456\ndms.Mini.0.userId=anna\n"
				+ "dms.Mini.0.language=de\ndms.Mini.0.onlineDiscount=true\ndms.Mini.0.printout=1\n");
		// Each row pairs a slot key with the port of the server for that slot. Two slots share the
		// 2.1 server, and the last row points at seatPort, where nothing listens yet.
		String[][] slots = { { "VW.0", s21 }, { "VW.1", s20 }, { "Audi.0", s31 }, { "Audi.1", s21 }, { "Seat.0", "" + seatPort } };
		for (String[] slot : slots) {
			p.append("dms.").append(slot[0]).append(".type=obnefen\ndms.").append(slot[0]).append(".url=http://127.0.0.1:")
					.append(slot[1]).append("/dms\ndms.").append(slot[0]).append(".dealer=D-4711\n");
		}
		Files.writeString(dir.resolve("connector.properties"), p);
		container = new Container();
		// The container reads the connector.properties just written to dir.
		container.start(dir.toFile(), dir.toFile(), true);
		// The account login applied here matches dealerAccountLogin in header, which the order
		// tests send.
		container.applySettings(Map.of(Setting.accountLogin, "dealer1", Setting.userLogin, "admin", Setting.userPassword, "secret"));
		// The cast holds only while the business logic plugin is the one registered as
		// ExtendedConnector.
		logic = (BusinessLogic) container.getService(ExtendedConnector.class);
		awaitChecks(logic);
	}

	/**
	 * Launches a stub script with the given port and arguments, sending stdout and stderr to a
	 * fresh log file. It then polls that log every 100 ms, up to about ten seconds, for the port
	 * the server reports.
	 */
	static String startStandIn(String name, String port, String... args) throws Exception {
		Path log = Files.createTempFile(dir, name, ".log");
		// Maps the short server name to its script; an unknown name yields null and breaks the
		// command.
		List<String> cmd = new ArrayList<>(List.of("python3", "stubs/" + name + "/" + Map.of("dms", "dms_server.py", "dmsbb",
				"dmsbb_stub.py", "poi", "poi_stub.py", "pass", "pass_stub.py").get(name), "--port", port));
		cmd.addAll(List.of(args));
		standIns.add(new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start());
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			String found = Files.readString(log).replaceAll("(?s).*127\\.0\\.0\\.1:(\\d+).*", "$1");
			if (found.matches("\\d+")) {
				// logs then holds the newest log for this name, so a restarted server replaces the
				// earlier entry.
				logs.put(name, log);
				return found;
			}
		}
		throw new IllegalStateException(name + " stand-in did not start");
	}

	/**
	 * Opens a socket on port 0 and closes it right away, returning a port that was free at that
	 * moment.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Waits until the availability checks started by getStatus have ended. */
	static void awaitChecks(BusinessLogic plugin) throws InterruptedException {
		// getStatus is what starts the checks, so it is called before polling checkThreads.
		// Polling stops after about ten seconds even if threads remain.
		plugin.getStatus();
		for (int i = 0; i < 100 && !plugin.checkThreads.isEmpty(); i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Re-reads the value every 100 ms until done accepts it, for at most about ten seconds. The
	 * last value is returned either way, so the caller's assertion reports the failure.
	 */
	static <T> T await(Supplier<T> value, java.util.function.Predicate<T> done) throws InterruptedException {
		T v = value.get();
		for (int i = 0; i < 100 && !done.test(v); i++) {
			Thread.sleep(100);
			v = value.get();
		}
		return v;
	}

	@AfterAll
	static void stop() {
		if (container != null) {
			// Guarded because start may have failed before the container was assigned.
			container.shutdown(false);
		}
		standIns.forEach(Process::destroy);
	}

	@Test
	void unreachableDmsGivesStatusUntilItRecovers() throws Exception {
		// Nothing listens on seatPort, so the status turns to ERROR and the message names the
		// unreachable brand.
		Result2 status = await(logic::getStatus, r -> r.getStatus() == StatusCode.ERROR);
		assertEquals("DMS not available: Seat. ", status.getMessage());
		startStandIn("dms", "" + seatPort, "--version", "3.0");
		// awaitChecks is wrapped because a Supplier cannot throw the checked InterruptedException.
		// Each poll reruns the checks and reads the status, until the newly started 3.0 server
		// makes it OK.
		assertEquals(StatusCode.OK, await(() -> {
			try {
				awaitChecks(logic);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return logic.getStatus();
		}, r -> r.getStatus() == StatusCode.OK).getStatus());
	}

	@Test
	void commandsOnFirstDmsCreateOnEveryDmsSubmitByProtocol() {
		ExtendedConnector dms = container.getService(ExtendedConnector.class);
		// The protocol reported for a brand is that of its slot 0, here the 3.1 server.
		assertEquals("3.1", dms.commandsForBrand(Brand.AUDI, 0).protocolVersion);
		assertTrue(dms.commandsForBrand(Brand.VOLKSWAGEN, 0).commands.contains("order-create"));

		CustomerLookup create = new CustomerLookup();
		create.brand = Brand.VOLKSWAGEN;
		create.customerNumber = "C-CREATE";
		OrderResult main = dms.createOrder(create);
		assertTrue(main.orderAccepted);
		de.obnefen.combox.connector.message.OrderRequest append = new de.obnefen.combox.connector.message.OrderRequest();
		append.brand = Brand.VOLKSWAGEN;
		// Appending to the main order id sends the items to the copy in slot 1. appendOrder
		// rewrites orderId to the copy's id, which the next assertion relies on.
		append.orderId = main.orderId;
		append.items.add(item("A-100"));
		assertTrue(dms.appendOrder(append).orderAccepted);
		// appended to the copy made in VW.1 by the create, with the main order id in its reference
		assertEquals(main.orderId + ">" + append.orderId + "_VW", append.customerReference);
		assertEquals(1, orders("VW", 1, "C-CREATE").size());
		// a second append goes to the same copy
		de.obnefen.combox.connector.message.OrderRequest again = new de.obnefen.combox.connector.message.OrderRequest();
		again.brand = Brand.VOLKSWAGEN;
		again.orderId = main.orderId;
		again.items.add(item("A-101"));
		assertTrue(dms.appendOrder(again).orderAccepted);
		// The second append is given the same copy id, and slot 1 still holds just one order for
		// the customer.
		assertEquals(append.orderId, again.orderId);
		assertEquals(1, orders("VW", 1, "C-CREATE").size());

		OrderEditRequest submit = new OrderEditRequest();
		submit.brand = Brand.AUDI;
		submit.customerNumber = "C-SUBMIT";
		submit.dealerId = "D-4711";
		submit.countryISO3 = "DEU";
		submit.items.add(item("B-200"));
		// The brand's slot 0 runs 3.1 and takes the submit directly. Slot 1 runs 2.1, so it gets a
		// create followed by an append, which the last assertion counts.
		OrderUpdateResponse submitted = dms.submitOrder(submit);
		assertTrue(submitted.orderAccepted);
		de.obnefen.combox.connector.message.OrderDetailRequest get = new de.obnefen.combox.connector.message.OrderDetailRequest();
		get.brand = Brand.AUDI;
		get.dmsOrderId = submitted.orderId;
		assertEquals("C-SUBMIT", dms.getOrder(get).customerNumber); // 3.1: submitted directly
		assertEquals(1, orders("Audi", 1, "C-SUBMIT").size()); // 2.1: created and appended
	}

	@Test
	void bbRefusesSubmitAndMailsTheProblemRecipients() throws Exception {
		List<MessageTemplate> mails = Collections.synchronizedList(new ArrayList<>());
		// A separate plugin on a proxy context whose template consumer collects mails into a list.
		// It is shut down in finally so it leaves no threads behind.
		BusinessLogic plugin = new BusinessLogic();
		plugin.init(context(Map.of(TemplateConsumer.class, (TemplateConsumer) mails::add)));
		try {
			OrderEditRequest submit = new OrderEditRequest();
			submit.brand = Brand.SKODA;
			// The BB slot refuses submit with an exception, and exactly one mail of template id 2
			// goes to the admin.emails address.
			assertThrows(ConnectorException.class, () -> plugin.submitOrder(submit));
			assertEquals(1, mails.size());
			assertEquals(2, mails.get(0).getId());
			assertEquals(Set.of("admin@example.org"), mails.get(0).getValues());
		} finally {
			plugin.shutdown(false);
		}
	}

	@Test
	void stockQueryTakesAvailabilityAndPriceFromTheFirstDms() {
		StockQuery query = new StockQuery();
		query.brand = Brand.VOLKSWAGEN;
		// Each pair is an article id and the units requested. A-100 and B-200 come from the stock
		// data served by the 2.1 server in slot 0. X-999 is unknown there, which leaves available
		// null rather than false.
		for (String[] a : new String[][] { { "A-100", "3" }, { "B-200", "2" }, { "X-999", "1" } }) {
			de.obnefen.combox.connector.api.StockItem item = new de.obnefen.combox.connector.api.StockItem();
			item.articleId = a[0];
			item.unitsRequested = Integer.valueOf(a[1]);
			query.stockItems.add(item);
		}
		container.getService(StockRequestHandler.class).handleStockRequest(query);
		de.obnefen.combox.connector.api.StockItem a100 = query.stockItems.get(0), b200 = query.stockItems.get(1);
		assertEquals(List.of(true, true, 7, 12.5f, "EUR"), List.of(a100.available, a100.immediately, a100.units, a100.pricePerUnitNet, a100.currency));
		assertEquals(List.of(false, false, 1), List.of(b200.available, b200.immediately, b200.units));
		assertNull(query.stockItems.get(2).available);
	}

	@Test
	void bbStockQueryCarriesTheSavedRegion() throws Exception {
		StockQuery query = new StockQuery();
		query.brand = Brand.SKODA;
		de.obnefen.combox.connector.api.StockItem item = new de.obnefen.combox.connector.api.StockItem();
		item.articleId = "056115561G";
		item.unitsRequested = 1;
		query.stockItems.add(item);
		container.getService(StockRequestHandler.class).handleStockRequest(query);
		assertTrue(item.available);
		// The BB server's log shows the dealer and region saved for that slot being sent with the
		// query.
		assertTrue(Files.readString(logs.get("dmsbb")).contains("DEALER=12345 REGION=07"));
	}

	@Test
	void stockQueryCarriesTheDealersCountry() {
		List<String> countries = new ArrayList<>();
		// The proxy records the country of whatever request it receives and answers with an empty
		// StockResponse. Every call is treated as a stock request, since args[0] is cast without a
		// check.
		ExtendedConnector dms = (ExtendedConnector) Proxy.newProxyInstance(ExtendedConnector.class.getClassLoader(),
				new Class<?>[] { ExtendedConnector.class }, (proxy, method, args) -> {
					countries.add(((StockRequest) args[0]).countryISO3);
					return new StockResponse();
				});
		StockQuery query = new StockQuery();
		query.stockItems.add(new de.obnefen.combox.connector.api.StockItem());
		// The dealer address country takes precedence over the DEU setting. It is reset in finally
		// because the container is shared with the other tests.
		container.getDealerConfiguration().getAddress().countryCode3 = "AUT"; // the setting says DEU
		try {
			new de.obnefen.combox.connector.availability.stock.BusinessLogic(container, dms).queryStock(query, container, dms);
		} finally {
			container.getDealerConfiguration().getAddress().countryCode3 = null;
		}
		assertEquals(List.of("AUT"), countries);
	}

	@Test
	void orderGoesIntoTheDmsAndPartslink24IsUpdated() {
		OrderHeader header = header("4711", Brand.AUDI, OrderType.ORDER);
		// onOrder gets the order and its delivery address through the POI server. It then sends
		// the order into the 3.1 slot and marks the header with DMS as the destination system.
		container.getService(OrderObserver.class).onOrder(header);
		assertEquals(Application.DMS, header.destinationSystem);
		assertEquals(1, orders("Audi", 1, "K-100").size());
		// the delivery address of partslink24 reaches the 3.1 DMS and, through the submit request, its 2.1 copy
		assertEquals(List.of("Kaiweg 9", "20457 Hamburg"), orders("Audi", 1, "K-100").get(0).deliveryAddress);
		// locked in partslink24 by the update: a second lock is refused
		assertThrows(ConnectorException.class,
				() -> container.getService(de.obnefen.combox.connector.api.OrderProcessor.class).updateOrder(header));
	}

	@Test
	void passOrderFromPartslink24GoesOutWithTheSavedSettingsInItsCurrencyAndDates() throws Exception {
		OrderHeader header = header("4714", Brand.MINI, OrderType.ORDER);
		container.getService(OrderObserver.class).onOrder(header);
		assertEquals(Application.DMS, header.destinationSystem);
		// Takes the JSON after the last processOrder in the server log. The greedy (?s).* skips
		// earlier calls, and [^\n]* stops the match at the end of that line.
		String order = Files.readString(logs.get("pass")).replaceAll("(?s).*processOrder (\\{[^\n]*}).*", "$1");
		String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		// discount 3.00 of 40.00 spread over the positions; user id, language and printout as saved; dated today
		for (String sent : new String[] { "\"date\": \"" + today + "\"", "\"deliveryDay\": \"" + today + "\"", "\"userId\": \"anna\"",
				"\"language\": \"de\"", "\"printOut\": \"1\"", "\"currency\": \"GBP\"", "\"quantity\": \"2.000\", \"price\": \"14.15\"",
				"\"quantity\": \"1.000\", \"price\": \"8.70\"" }) {
			assertTrue(order.contains(sent), sent + " in " + order);
		}
	}

	@Test
	void pendingOrderClientOrderIsEscalatedAndFinishedOneDropped() throws Exception {
		List<MessageTemplate> mails = Collections.synchronizedList(new ArrayList<>());
		List<String> submitted = Collections.synchronizedList(new ArrayList<>());
		// Fake order client: it records each submitted order id. checkAccess reports every id as
		// processed except 4712, so only that order stays pending.
		ConnectorService orderClient = new ConnectorService() {
			public void submitRequest(OrderRequest order) {
				submitted.add(order.orderId);
			}

			public Map<String, Boolean> checkAccess(Map<Brand, Set<String>> ids) {
				Map<String, Boolean> processed = new HashMap<>();
				ids.values().forEach(set -> set.forEach(id -> processed.put(id, !id.equals("4712"))));
				return processed;
			}

			public Credentials getCredentials() {
				return null;
			}

			public Result2 getStatus() {
				return Result2.okResult;
			}
		};
		container.getDealerConfiguration().getAddress().company = "Autohaus Muster";
		container.getDealerConfiguration().getAddress().city = "Berlin";
		BusinessLogic plugin = new BusinessLogic();
		plugin.init(context(Map.of(TemplateConsumer.class, (TemplateConsumer) mails::add, ConnectorService.class, orderClient)));
		// afterInitialization starts the order client's periodic checks, which produce the
		// escalation awaited below.
		plugin.afterInitialization();
		try {
			plugin.processOrder(header("4712", Brand.BMW, OrderType.REQUEST)); // offer: to the order client
			plugin.onOrder(header("4713", Brand.VOLKSWAGEN, OrderType.ORDER)); // part unknown to the DMS: order client
			assertEquals(List.of("4712", "4713"), submitted);
			// Waits for mails with template id 4 to appear. The zero escalation timeout and short
			// check interval from start let this happen within the await limit.
			List<MessageTemplate> escalations = await(() -> mails.stream().filter(m -> m.getId() == 4).toList(), l -> !l.isEmpty());
			assertEquals(1, escalations.size());
			assertEquals("4712", escalations.get(0).getParams().get("orderclient.order.orderId"));
			assertEquals("pl24connect", escalations.get(0).getParams().get("orderclient.name"));
			// The address parameter is the company and city set above, joined by CRLF.
			assertEquals("Autohaus Muster\r\nBerlin", escalations.get(0).getParams().get("orderclient.address"));
			assertEquals(Set.of("esc@example.org"), escalations.get(0).getValues());
		} finally {
			plugin.shutdown(false);
		}
	}

	@Test
	void stockRulesAvailabilityDatesAndPrice() {
		StockResponseItem r = new StockResponseItem();
		r.itemId = "0";
		// Two local stores hold 2 and 1 units (total 3, dates 3 and 7), and one remote store holds
		// 5 (date 9). Dates are epoch milliseconds.
		r.stores = List.of(store(StockSource.LOCAL, 2, 3), store(StockSource.LOCAL, 1, 7), store(StockSource.REMOTE, 5, 9));
		r.price = 4.5f;
		r.priceCurrency = "EU";
		StockResponse response = new StockResponse();
		response.items = List.of(r);
		StockQuery query = new StockQuery();
		de.obnefen.combox.connector.api.StockItem item = new de.obnefen.combox.connector.api.StockItem();
		item.unitsRequested = 3;
		query.stockItems.add(item);
		StockQueryMapper.applyStockResponse(query, response, container);
		// local stock 3 covers 3: immediately, latest local date; no price without an ISO currency code
		assertEquals(List.of(true, true, 3, new Date(7)), List.of(item.available, item.immediately, item.units, item.shippingOn));
		// "EU" is not a three-letter ISO code, so no price is set.
		assertNull(item.pricePerUnitNet);

		item.unitsRequested = 6;
		r.priceCurrency = "EUR";
		StockQueryMapper.applyStockResponse(query, response, container);
		// local and remote together: available later, at the remote date; price with its currency
		assertEquals(List.of(true, false, 3, new Date(9), 4.5f, "EUR"),
				List.of(item.available, item.immediately, item.units, item.shippingOn, item.pricePerUnitNet, item.currency));

		item.unitsRequested = 9;
		StockQueryMapper.applyStockResponse(query, response, container);
		// Requested 9 exceeds the 8 units in all stores, so the item is not available; units still
		// reports the local 3.
		assertEquals(List.of(false, false, 3), List.of(item.available, item.immediately, item.units));
	}

	static StockEntry store(StockSource location, int stock, long date) {
		StockEntry e = new StockEntry();
		e.location = location;
		e.stock = stock;
		e.shippingOn = new Date(date);
		return e;
	}

	static OrderItem item(String article) {
		// Every item gets item id "1" and one unit; only the article differs between calls.
		OrderItem item = new OrderItem();
		item.itemId = "1";
		item.itemType = de.obnefen.combox.connector.crypto.types.ItemCategory.ARTICLE;
		item.articleId = article;
		item.units = 1;
		return item;
	}

	static OrderHeader header(String orderId, Brand brand, OrderType type) {
		OrderHeader header = new OrderHeader();
		header.orderId = orderId;
		header.brand = brand;
		header.orderType = type;
		// The token is derived from the order id, so each order gets its own token.
		header.token = "tok-" + orderId;
		header.dealerAccountLogin = "dealer1";
		return header;
	}

	/** Orders of a customer in a DMS slot, read through the DMS plugin. */
	static List<OrderSummary> orders(String brand, int slot, String customer) {
		VehicleRequest request = new VehicleRequest();
		request.brand = Brand.getByUser24(brand);
		request.customerNumber = customer;
		// Lists through the DMS plugin with a config for the given brand and slot, then keeps only
		// the orders of the given customer.
		return container.getService(DmsConnector.class).listOrders(request, DmsConfigFactory.createDmsConfigWithDealer(request.brand,
				slot, container)).orders.stream().filter(o -> customer.equals(o.customerNumber)).toList();
	}

	/** The container as context, with the given partner services in place of missing plugins. */
	static ConnectorContext context(Map<Class<?>, Object> services) {
		// Only getService calls whose class is a key of services are answered from the map. Every
		// other call, including getService for other classes, runs on the shared container. The
		// cause is unwrapped so callers see the container's own exception, such as a
		// ConnectorException.
		return (ConnectorContext) Proxy.newProxyInstance(ConnectorContext.class.getClassLoader(), new Class<?>[] { ConnectorContext.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getService") && services.containsKey(args[0])) {
						return services.get(args[0]);
					}
					try {
						return method.invoke(container, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}
}
