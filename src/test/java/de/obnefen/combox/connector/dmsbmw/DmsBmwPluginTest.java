/*
 * Starts the PaSS Python stub on port 0, reads the port it prints from its log file, writes
 * connector.properties from the stub's example file with that port, and starts a container to get
 * its PassConnector. The integration tests call the connector with an OrderInfo that config builds
 * from slot 0 of a brand's settings. The stub's log is read both to find the port and to check
 * what was sent. All of this state is static and shared by the tests. The later tests call
 * OrderMapper and PaSSMessages directly on hand-built messages to check discount spreading and
 * price rules.
 */
package de.obnefen.combox.connector.dmsbmw;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.connector.crypto.types.Severity;
import de.obnefen.combox.connector.dms.OrderInfo;
import de.obnefen.combox.connector.dms.PassConnector;
import de.obnefen.combox.connector.dms.PrintoutType;
import de.obnefen.combox.connector.dms.ProtocolVersion;
import de.obnefen.combox.connector.dmsbmw.message.CustomerSpecificPartPriceMdlType;
import de.obnefen.combox.connector.dmsbmw.message.OrderMdlType;
import de.obnefen.combox.connector.dmsbmw.message.PaSSResponse;
import de.obnefen.combox.connector.dmsbmw.message.PartAvailabilityMdlType;
import de.obnefen.combox.connector.dmsbmw.message.PartPriceMdlType;
import de.obnefen.combox.connector.dmsbmw.message.ResponseHeaderType;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.support.Brand;

/**
 * The PaSS DMS plugin in a started container, against the stand-in stubs/pass (started as a
 * process on a free port); then its discount spreading and price rules.
 */
class DmsBmwPluginTest {
	static Process standIn;
	static Path standInLog;
	static Container container;
	static PassConnector dms;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		standInLog = dir.resolve("stand-in.log");
		// Port 0 lets the stub pick its own port; stderr goes into the same log file.
		standIn = new ProcessBuilder("python3", "stubs/pass/pass_stub.py", "--port", "0").redirectErrorStream(true)
				.redirectOutput(standInLog.toFile()).start();
		String port = null;
		for (int i = 0; i < 100 && port == null; i++) {
			Thread.sleep(100);
			port = Files.readString(standInLog).replaceAll("(?s).*127\\.0\\.0\\.1:(\\d+)/.*", "$1");
			port = port.matches("\\d+") ? port : null;
		}
		assertNotNull(port, "stand-in started");
		// Every occurrence of 18090 in the example file is replaced by the stub's actual port.
		String settings = Files.readString(Path.of("stubs/pass/connector.properties.example")).replace("18090", port);
		Files.writeString(dir.resolve("connector.properties"), settings);
		container = new Container();
		container.start(dir.toFile(), dir.toFile(), true);
		dms = container.getService(PassConnector.class);
	}

	@AfterAll
	static void stop() {
		// The container is null if start failed before creating it.
		if (container != null) {
			container.shutdown(false);
		}
		standIn.destroy();
	}

	/** The per-call settings of slot 0 of a brand of the example settings. */
	static OrderInfo config(String code) {
		OrderInfo c = new OrderInfo();
		c.brand = Brand.getByUser24(code);
		c.configId = code + ".0";
		c.url = container.getSetting(Setting.urlSetting(code, 0));
		c.dealerNumber = container.getSetting(Setting.dealerSetting(code, 0));
		c.language = container.getSetting(Setting.languageSetting(code, 0));
		c.userId = container.getSetting(Setting.userIdSetting(code, 0));
		// The type text "pass22" selects PASS_22; any other value, null included, gives PASS_20.
		c.protocol = "pass22".equals(container.getSetting(Setting.typeSetting(code, 0))) ? ProtocolVersion.PASS_22 : ProtocolVersion.PASS_20;
		Integer printout = container.getSetting(Setting.printoutSetting(code, 0));
		c.printoutType = printout == null ? null : PrintoutType.fromCode(printout.toString());
		// Boolean.TRUE.equals turns a missing setting into false.
		c.onlineDiscountEnabled = Boolean.TRUE.equals(container.getSetting(Setting.onlineDiscountSetting(code, 0)));
		c.referenceUnit = container.getSetting(Setting.dmsPassReferenceUnit);
		return c;
	}

	static StockRequest stockRequest(String customer, String... parts) {
		StockRequest request = new StockRequest();
		request.brand = Brand.BMW;
		request.customerNumber = customer;
		for (String part : parts) {
			StockItem item = new StockItem();
			// Item ids come from the list size, so parts are numbered Pos. 1, Pos. 2 and so on in
			// argument order.
			item.itemId = "Pos. " + (request.stockItems.size() + 1);
			item.articleId = part;
			item.stockRequested = 1;
			request.stockItems.add(item);
		}
		return request;
	}

	static Map<String, StockResponseItem> byItemId(StockResponse response) {
		// toMap fails on duplicate item ids, which the numbering above avoids.
		return response.items.stream().collect(Collectors.toMap(i -> i.itemId, i -> i));
	}

	static OrderItem item(String part, int units, float price) {
		OrderItem item = new OrderItem();
		item.itemId = part + "/" + units;
		item.articleId = part;
		item.units = units;
		item.retailPrice = price;
		return item;
	}

	/** The last order the stand-in logged, as its JSON text. */
	static String lastOrder() throws Exception {
		// Searches from the end of the log, so the most recent order line wins; it returns null if
		// there is none.
		String[] lines = Files.readString(standInLog).split("\n");
		for (int i = lines.length - 1; i >= 0; i--) {
			if (lines[i].startsWith("processOrder {")) {
				return lines[i];
			}
		}
		return null;
	}

	@Test
	void availabilityCheck() throws Exception {
		dms.prepare(config("BMW"));
		dms.prepare(config("Mini"));
		// Both prepare calls have to reach the stub's availability check.
		assertTrue(Files.readString(standInLog).contains("isDMSAvailable level=0"));
	}

	@Test
	void priceAndStockForTwoPartsWithCustomerPriceAndGbp() {
		Map<String, StockResponseItem> items = byItemId(dms.stockInformation(stockRequest("K-1001", "11427953129", "83212365946"), config("BMW")));
		StockResponseItem filter = items.get("Pos. 1"), oil = items.get("Pos. 2");
		// The customer K-1001 has its own price for the filter, and that price is used.
		assertEquals(10.90f, filter.price, "the customer's own price");
		assertEquals("EUR", filter.priceCurrency);
		assertEquals(25, filter.stores.get(0).stock);
		assertEquals(15.30f, oil.price, "no customer price: the recommended retail price");
		assertEquals("GBP", oil.priceCurrency, "UKL is shown as GBP");
		assertEquals(40, oil.stores.get(0).stock);
	}

	@Test
	void createAndConfirmOrderSpreadsTheDiscount() throws Exception {
		CustomerLookup create = new CustomerLookup();
		create.brand = Brand.BMW;
		create.customerNumber = "K-1001";
		create.orderNumber = "4711";
		OrderResult created = dms.createOrder(create, config("BMW"));
		assertTrue(created.orderAccepted);
		String before = Files.readString(standInLog);
		// Creating an order only reserves it locally; the stub has not yet seen the order number.
		assertFalse(before.contains("\"passOrderNumber\": \"4711\""), "nothing is sent on create");

		OrderRequest confirm = new OrderRequest();
		confirm.orderId = created.orderId;
		confirm.customerReference = "Workshop job 17";
		// The discount is 5.00 on a total of 2×10 + 1×5 = 25, which is 20 %. That lowers 10 to
		// 8.00 and 5 to 4.00, as the order lines below expect.
		confirm.discountAmount = "5.00";
		confirm.items.add(item("11427953129", 2, 10f));
		confirm.items.add(item("34116860242", 1, 5f));
		OrderResponse response = dms.appendOrder(confirm, config("BMW"));
		assertTrue(response.orderAccepted);
		assertTrue(response.orderId.startsWith("D"), response.orderId);
		assertTrue(response.items.stream().allMatch(i -> i.itemAccepted));
		String sent = Files.readString(standInLog).substring(before.length());
		// Only the log text added since create is searched, and there the price query must come
		// before processOrder.
		assertTrue(sent.indexOf("getPartPriceAndAvailability") < sent.indexOf("processOrder {"), "the price query runs again first");
		String order = lastOrder();
		assertTrue(order.contains("\"passOrderNumber\": \"4711\""), order);
		assertTrue(order.contains("{\"part\": \"11427953129\", \"unit\": \"ST\", \"quantity\": \"2.000\", \"price\": \"8.00\"}"), order);
		assertTrue(order.contains("{\"part\": \"34116860242\", \"unit\": \"ST\", \"quantity\": \"1.000\", \"price\": \"4.00\"}"), order);
		// Once confirmed, the order is gone, so appending to it again throws.
		assertThrows(ConnectorException.class, () -> dms.appendOrder(confirm, config("BMW")), "a confirmed order is gone");

		// PaSS 2.2 without online discount: printout sent, prices as given
		create.orderNumber = "4712";
		confirm.orderId = dms.createOrder(create, config("Mini")).orderId;
		assertTrue(dms.appendOrder(confirm, config("Mini")).orderAccepted);
		order = lastOrder();
		// The Mini slot is PaSS 2.2 without online discount, so a printout is sent and the price
		// stays 10.00.
		assertTrue(order.contains("\"printOut\": \"4\"") && order.contains("\"price\": \"10.00\"") && order.contains("\"dealer\": \"23456\""), order);
	}

	@Test
	void dmsExceptionLevels() {
		// An unknown part makes the overall result INFO, with a message naming the part, while
		// that part's own item is ERROR.
		StockResponse unknown = dms.stockInformation(stockRequest("K-1001", "11427953129", "99999999999"), config("BMW"));
		assertEquals(Severity.INFO, unknown.result);
		assertEquals("Part 99999999999 unknown", unknown.message);
		assertEquals(Severity.ERROR, byItemId(unknown).get("Pos. 2").result);
		StockResponse inactive = dms.stockInformation(stockRequest(null, "51117379876"), config("BMW"));
		assertEquals(Severity.WARNING, inactive.result);
		assertEquals("2", inactive.items.get(0).message);
		OrderInfo wrongDealer = config("BMW");
		wrongDealer.dealerNumber = "99999";
		// A dealer the stub does not know fails both the stock query and prepare with an
		// exception.
		ConnectorException e = assertThrows(ConnectorException.class, () -> dms.stockInformation(stockRequest(null, "11427953129"), wrongDealer));
		assertEquals("Unknown dealer '99999'", e.getMessage());
		assertThrows(ConnectorException.class, () -> dms.prepare(wrongDealer));
	}

	// ---- discount spreading and price rules

	static List<String> spread(String discount, boolean online, String... quantityAndPrice) {
		// Builds an order with parts named P0, P1 and so on from "quantity@price" arguments, each
		// with part status 1. It maps the order through OrderMapper alone, and returns each order
		// line as "part quantity@price".
		OrderInfo c = new OrderInfo();
		c.onlineDiscountEnabled = online;
		OrderRequest confirm = new OrderRequest();
		confirm.discountAmount = discount;
		Map<String, PartInfo> infos = new HashMap<>();
		for (String qp : quantityAndPrice) {
			String[] s = qp.split("@");
			confirm.items.add(item("P" + infos.size(), Integer.parseInt(s[0]), Float.parseFloat(s[1])));
			PartInfo info = new PartInfo();
			info.status = 1;
			// infos.size() is read before the put, so the part name matches the item added just
			// above.
			infos.put("P" + infos.size(), info);
		}
		OrderMdlType order = (OrderMdlType) OrderMapper.buildOrderRequest(new CustomerLookup(), confirm, infos, c).body.item;
		return order.orderPartMdl.stream().map(p -> p.partNumber + " " + p.purchaseOrderQuantity + "@" + p.orderPrice).collect(Collectors.toList());
	}

	@Test
	void discountIsSpreadInProportionAndCentsAreSettled() {
		assertEquals(List.of("P0 2.000@8.00", "P1 1.000@4.00"), spread("5.00", true, "2@10", "1@5"));
		assertEquals(List.of("P0 2.000@10.00", "P1 1.000@5.00"), spread("5.00", false, "2@10", "1@5"), "online discount off");
		// A discount of 10.01 is above the 10.00 total, so prices stay unchanged.
		assertEquals(List.of("P0 1.000@10.00"), spread("10.01", true, "1@10"), "a discount above the total is not spread");
		// 1.00 off 3.00 leaves 2.00 spread over three units. Rounding each to 0.67 would give
		// 2.01, so the last single-unit line takes 0.66.
		assertEquals(List.of("P0 1.000@0.67", "P1 1.000@0.67", "P2 1.000@0.66"), spread("1.00", true, "1@1", "1@1", "1@1"),
				"the cent goes to the last single unit first");
		// Three units of one part cannot mix 0.67 and 0.66 in one line, so one unit is split off:
		// 2 × 0.67 + 0.66 = 2.00.
		assertEquals(List.of("P0 2.000@0.67", "P0 1@0.66"), spread("1.00", true, "3@1"), "else one unit is split off");
	}

	/**
	 * Builds a response for part A1 with one price entry, recommended retail price 20, and one
	 * availability entry. A customer-specific price is added only when a customer is given.
	 */
	static PaSSResponse priceResponse(String currency, String customer, Float customerPrice, int priceStatus, float inventory) {
		PaSSResponse response = new PaSSResponse();
		response.header = new ResponseHeaderType();
		response.header.dmsExceptionMdl = new ResponseHeaderType.DMSExceptionMdl();
		PartPriceMdlType price = new PartPriceMdlType();
		price.partNumber = "A1";
		price.recommendedRetailPrice = 20f;
		price.currencyISOCode = currency;
		price.status = priceStatus;
		if (customer != null) {
			CustomerSpecificPartPriceMdlType own = new CustomerSpecificPartPriceMdlType();
			own.customerNumber = customer;
			own.customerSpecificPartPrice = customerPrice;
			price.customerSpecificPartPriceMdl.add(own);
		}
		PartAvailabilityMdlType availability = new PartAvailabilityMdlType();
		availability.partNumber = "A1";
		availability.availabilityInventory = inventory;
		availability.status = 1;
		response.body.add(price);
		response.body.add(availability);
		return response;
	}

	@Test
	void priceRules() {
		// The currency code UKL is reported as GBP, and an inventory of 2.7 gives 2 units.
		PartInfo own = PaSSMessages.collectPartInfo(priceResponse("UKL", "K1", 15f, 1, 2.7f), "K1").get("A1");
		assertEquals(15f, own.pricePerUnitNet);
		assertEquals("GBP", own.currency);
		assertEquals(2, own.units, "fractional stock is cut");
		assertEquals(20f, PaSSMessages.collectPartInfo(priceResponse("EUR", "K1", 15f, 1, 1), "K2").get("A1").pricePerUnitNet,
				"another customer's price is not used");
		// Price status 2 gives no price, but the units still come from the availability entry.
		PartInfo inactive = PaSSMessages.collectPartInfo(priceResponse("EUR", null, null, 2, 1), "K1").get("A1");
		assertNull(inactive.pricePerUnitNet, "an inactive price entry gives no price");
		assertEquals(1, inactive.units);

		// Two items ask for the same part A1, 5 and 3 units, against an inventory of 10. The
		// smaller request, Pos. 2, is served first and gets 3, which leaves 7 for Pos. 1, and the
		// items are listed in that order.
		StockRequest request = stockRequest("K1", "A1", "A1");
		request.stockItems.get(0).stockRequested = 5;
		request.stockItems.get(1).stockRequested = 3;
		StockResponse shared = PaSSMessages.buildItemResult(priceResponse("EUR", null, null, 1, 10), request);
		assertEquals(List.of("Pos. 2 3", "Pos. 1 7"),
				shared.items.stream().map(i -> i.itemId + " " + i.stores.get(0).stock).collect(Collectors.toList()),
				"stock of one part is shared among its items, smallest request first");
	}
}
