/*
 * Starts the stub DMS script as a child process on a port it picks itself and reads that port from
 * the process log. It builds the container settings from the example file with that port filled
 * in. Tests call the registered LegacyConnector with per-call parameters from params(), which
 * reads slot 0 back out of the container settings, so connector, settings and stub agree. The stub
 * keeps its orders between calls and logs the requests it gets, which the connectivity test
 * inspects. The converter tests at the end build StockConverter, OrderConverter and
 * DmsXmlConverter directly and feed them hand-written XML.
 */
package de.obnefen.combox.connector.dmsvw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.connector.crypto.types.ItemCategory;
import de.obnefen.combox.connector.crypto.types.Severity;
import de.obnefen.combox.connector.dms.ConnectCheckInfo;
import de.obnefen.combox.connector.dms.LegacyConnector;
import de.obnefen.combox.connector.dmsvw.message.response.updateorder.UpdateOrderResponse;
import de.obnefen.combox.connector.message.ItemResult;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.support.Brand;

/**
 * The BB DMS plugin in a started container, against the stand-in stubs/dmsbb (started as a
 * process on a free port); then the rules of its converters.
 */
class DmsVwPluginTest {
	/**
	 * The process output goes to standInLog, which serves both to find the port and to check what
	 * the connector sent.
	 */
	static Process standIn;
	static Path standInLog;
	static Container container;
	/**
	 * The connector service the container registers, shared by every test.
	 */
	static LegacyConnector dms;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		standInLog = dir.resolve("stand-in.log");
		standIn = new ProcessBuilder("python3", "stubs/dmsbb/dmsbb_stub.py", "--port", "0").redirectErrorStream(true)
				.redirectOutput(standInLog.toFile()).start();
		String port = null;
		// Polls every 100 ms, at most 100 times; a non-numeric result is reset to null so the loop
		// keeps waiting, and a null port after the last try fails the setup.
		for (int i = 0; i < 100 && port == null; i++) {
			Thread.sleep(100);
			port = Files.readString(standInLog).replaceAll("(?s).*127\\.0\\.0\\.1:(\\d+)/.*", "$1");
			port = port.matches("\\d+") ? port : null;
		}
		assertNotNull(port, "stand-in started");
		// Every 18089 in the example settings is replaced by the port read from the log.
		String settings = Files.readString(Path.of("stubs/dmsbb/connector.properties.example")).replace("18089", port);
		Files.writeString(dir.resolve("connector.properties"), settings);
		container = new Container();
		container.start(dir.toFile(), dir.toFile(), true);
		dms = container.getService(LegacyConnector.class);
	}

	@AfterAll
	static void stop() {
		if (container != null) {
			container.shutdown(false);
		}
		// The container goes down before the stub process is destroyed.
		standIn.destroy();
	}

	/** The per-call settings, from the VW slot 0 of the example settings. */
	static ConnectCheckInfo params() {
		ConnectCheckInfo p = new ConnectCheckInfo();
		p.brand = Brand.VOLKSWAGEN;
		p.configId = "VW.0";
		p.url = container.getSetting(Setting.urlSetting("VW", 0));
		p.dealerNumber = container.getSetting(Setting.dealerSetting("VW", 0));
		p.clientCode = container.getSetting(Setting.regionSetting("VW", 0));
		p.orderCategory = container.getSetting(Setting.orderCategoriesSetting("VW", 0));
		return p;
	}

	/**
	 * Item ids are the 1-based positions as strings ("1", "2", ...), each asking for one unit.
	 * showDmsHousePrice is set because the converter returns a DMS price only on request, as the
	 * stock split test shows by clearing it.
	 */
	static StockRequest stockRequest(String... articles) {
		StockRequest request = new StockRequest();
		request.brand = Brand.VOLKSWAGEN;
		request.showDmsHousePrice = true;
		for (String article : articles) {
			StockItem item = new StockItem();
			item.itemId = String.valueOf(request.stockItems.size() + 1);
			item.articleId = article;
			item.stockRequested = 1;
			request.stockItems.add(item);
		}
		return request;
	}

	@Test
	void stockQueryForTwoArticles() {
		StockResponse response = dms.stockInformation(stockRequest("056115561G", "1K0698151A"), params());
		// The two entries come back in request order.
		StockResponseItem oil = response.items.get(0), pads = response.items.get(1);
		assertEquals("Oil filter", oil.description);
		assertEquals(12.40f, oil.price);
		assertEquals("EUR", oil.priceCurrency);
		assertEquals(25, oil.stores.get(0).stock);
		assertEquals("Brake pads front", pads.description);
		assertEquals(4, pads.stores.get(0).stock);
		assertEquals("MAIN", pads.stores.get(0).id);
	}

	@Test
	void connectivityCheckAsksForTheConfiguredCheckItem() throws Exception {
		ConnectCheckInfo p = params();
		p.connectCheckItem = container.getSetting(Setting.connectivityCheckItemSetting("VW", 0));
		// prepare runs the connectivity check: it asks the stub for stock of the configured check
		// item, and the stub log line shows the dealer, region and brand sent with it.
		dms.prepare(p);
		assertTrue(Files.readString(standInLog).contains("GetStockInformation ShopData.bb COUNTRY_CODE=DEU DEALER=12345 REGION=01 BRAND_ID=V SPAREPART_NO=056115561G"));
		// Reusing p with an unknown dealer makes the same check fail as a ConnectorException.
		p.dealerNumber = "99999";
		assertThrows(ConnectorException.class, () -> dms.prepare(p), "an unknown dealer fails the check");
	}

	@Test
	void orderListPerCategoryAndStatusById() {
		VehicleRequest request = new VehicleRequest();
		request.brand = Brand.VOLKSWAGEN;
		// Without a filter the stub returns both of its orders, W-1001 then S-2001; setting
		// dmsOrderId narrows the list to that one order.
		OrderListResponse list = dms.listOrders(request, params());
		assertEquals(List.of("W-1001 WSO OPEN", "S-2001 SPO NEW"),
				list.orders.stream().map(o -> o.orderId + " " + o.dmsOrderCategory + " " + o.status).collect(Collectors.toList()));
		request.dmsOrderId = "S-2001";
		List<OrderSummary> byId = dms.listOrders(request, params()).orders;
		assertEquals(1, byId.size());
		assertEquals("SPO", byId.get(0).dmsOrderCategory);
		assertEquals("K-4711", byId.get(0).customerNumber);
	}

	@Test
	void orderDetailWithItemsPricesAndTax() {
		OrderDetailRequest request = new OrderDetailRequest();
		request.dmsOrderId = "W-1001";
		request.dmsOrderCategory = "WSO";
		OrderDetail detail = dms.getOrder(request, params());
		assertEquals("WVWZZZ1KZAW000001", detail.vin);
		OrderItem item = detail.items.get(0);
		assertEquals("056115561G", item.articleId);
		assertEquals(12.40f, item.price);
		assertEquals(0.19f, item.taxRate);
		assertEquals(1, item.units);
		// An unknown order id makes getOrder throw rather than return an empty detail.
		request.dmsOrderId = "W-9999";
		assertThrows(ConnectorException.class, () -> dms.getOrder(request, params()));
	}

	@Test
	void appendedItemsLandOnTheOrderAndAnUnknownArticleFailsOnItsItem() {
		OrderRequest request = new OrderRequest();
		request.orderId = "S-2001";
		request.dmsOrderCategory = "SPO";
		// Two article items, the second with an article the stub does not know; item ids "i0" and
		// "i1" come from the list size before each add.
		for (String article : new String[] { "5Q0129620D", "NOPE123" }) {
			OrderItem item = new OrderItem();
			item.itemId = "i" + request.items.size();
			item.itemType = ItemCategory.ARTICLE;
			item.articleId = article;
			item.units = 3;
			item.price = 24.15f;
			item.taxRate = 0.19f;
			request.items.add(item);
		}
		// The order as a whole is accepted even though one item is rejected; the rejection comes
		// back on that item with ERROR severity and the DMS text.
		OrderResponse response = dms.appendOrder(request, params());
		assertEquals("S-2001", response.orderId);
		assertTrue(response.orderAccepted);
		assertTrue(response.items.get(0).itemAccepted);
		assertFalse(response.items.get(1).itemAccepted);
		assertEquals(Severity.ERROR, response.items.get(1).result);
		assertEquals("Article NOPE123 unknown", response.items.get(1).message);

		OrderDetailRequest detail = new OrderDetailRequest();
		detail.dmsOrderId = "S-2001";
		detail.dmsOrderCategory = "SPO";
		// The accepted item is read back as the second item of S-2001, after the one it already
		// had.
		OrderItem added = dms.getOrder(detail, params()).items.get(1);
		assertEquals("5Q0129620D", added.articleId);
		assertEquals(3, added.units);
		assertEquals(0.19f, added.taxRate);
	}

	@Test
	void informationLevelErrorsArePassedOverOtherErrorsFail() {
		// An information-level error on the first article leaves its item usable with an INFO
		// result and the second article's error marks only its item, while an unknown dealer fails
		// the whole stock request.
		List<StockResponseItem> items = dms.stockInformation(stockRequest("5Q0129620B", "XX1"), params()).items;
		assertFalse(items.get(0).error);
		assertEquals(Severity.INFO, items.get(0).result);
		assertEquals("Replaced by 5Q0129620D", items.get(0).message);
		assertTrue(items.get(1).error, "code 1114 comes back on its item");
		ConnectCheckInfo p = params();
		p.dealerNumber = "99999";
		ConnectorException e = assertThrows(ConnectorException.class, () -> dms.stockInformation(stockRequest("056115561G"), p));
		assertTrue(e.getMessage().contains("Unknown dealer"));
	}

	// ---- converter rules

	static String stockXml(String stocks, String errors) {
		// Builds a minimal stock answer for one article A1 priced 1.50 EUR: stocks becomes the
		// ACTUAL stock text, and errors, such as an EXCEPTION block, is placed after RESULT.
		return "<MESSAGE><RESULT><RESPONSE><DATA><SPAREPART><SPAREPART_NO>A1</SPAREPART_NO>"
				+ "<DESCRIPTION LANG=\"de\">x</DESCRIPTION><STOCKS TYPE=\"ACTUAL\">" + stocks + "</STOCKS>"
				+ "<PRICE CURRENCY=\"EUR\">1.50</PRICE></SPAREPART></DATA></RESPONSE></RESULT>" + errors + "</MESSAGE>";
	}

	@Test
	void stockOfAnArticleIsSplitAmongItsItemsInAscendingRequestOrder() {
		StockConverter converter = new StockConverter(container);
		StockRequest request = stockRequest("A1", "A1", "A1");
		request.stockItems.get(0).stockRequested = 5;
		request.stockItems.get(1).stockRequested = 3;
		request.stockItems.get(2).stockRequested = 4;
		// Stock "10.00" is read as 10 and shared by requests of 5, 3 and 4, served in ascending
		// size: 3 gets 3 (7 left), 4 gets 4 (3 left), 5 gets the remaining 3. That gives [3, 3, 4]
		// in request order.
		List<StockResponseItem> items = converter.parseStockResponse(stockXml("10.00", ""), request).items;
		assertEquals(List.of(3, 3, 4), items.stream().map(i -> i.stores.get(0).stock).collect(Collectors.toList()),
				"3 and 4 are served in full, the largest request gets the rest");
		assertEquals("store", items.get(0).stores.get(0).id, "a missing STORE gets the default id");

		items = converter.parseStockResponse(stockXml("0", ""), request).items;
		assertTrue(items.stream().allMatch(i -> i.stores.get(0).stock == 0), "no stock is shown on every item");
		assertEquals(1.5f, converter.parseStockResponse(stockXml("1", "").replace("1.50", "1,50"), request).items.get(0).price,
				"a decimal comma");
		request.showDmsHousePrice = null;
		assertNull(converter.parseStockResponse(stockXml("1", ""), request).items.get(0).price, "DMS price only on request");
	}

	@Test
	void stockErrorsPassOnlyWithTheArticleCodesOrInformationLevel() {
		StockConverter converter = new StockConverter(container);
		StockRequest request = stockRequest("A1");
		// A Warning with code E-1116 whose topic names article A1 lands on that item as WARNING
		// without marking it an error.
		String warning = "<EXCEPTION><ERROR LEVEL=\"Warning\"><CODE>E-1116</CODE><TEXT>low</TEXT><TOPIC REF=\"SPAREPART_NO\">A1</TOPIC></ERROR></EXCEPTION>";
		StockResponseItem item = converter.parseStockResponse(stockXml("1", warning), request).items.get(0);
		assertEquals(Severity.WARNING, item.result);
		assertFalse(item.error);
		// An Information error without a topic is passed over: no exception and no message on any
		// item.
		String info = "<EXCEPTION><ERROR LEVEL=\"Information\"><CODE>42</CODE><TEXT>note</TEXT></ERROR></EXCEPTION>";
		assertNull(converter.parseStockResponse(stockXml("1", info), request).items.get(0).message, "no topic, no item");
		// A Warning with code 1117, and an Information error with no CODE at all, each make the
		// whole parse throw.
		for (String fatal : new String[] { "<ERROR LEVEL=\"Warning\"><CODE>1117</CODE><TEXT>t</TEXT></ERROR>",
				"<ERROR LEVEL=\"Information\"><TEXT>t</TEXT></ERROR>" }) {
			assertThrows(ConnectorException.class,
					() -> converter.parseStockResponse(stockXml("1", "<EXCEPTION>" + fatal + "</EXCEPTION>"), request));
		}
	}

	@Test
	void orderConverterRules() throws Exception {
		OrderConverter converter = new OrderConverter(container);
		// Short and long category names map both ways, and unknown input falls back: XYZ to
		// WorkshopOrder, Other to WSO.
		assertEquals("SparepartOrder", converter.toOrderCategory("SPO"));
		assertEquals("WorkshopOrder", converter.toOrderCategory("XYZ"));
		assertEquals("WSO", converter.toShortCategory("Other"));

		OrderRequest request = new OrderRequest();
		request.orderId = "O1";
		OrderItem labour = new OrderItem();
		labour.itemType = ItemCategory.LABOUR;
		request.items.add(labour);
		// With only a labour item there is nothing to send, so the request carries no DATA
		// element.
		assertNull(converter.buildUpdateOrderRequest(request, params()).command.request.data, "no articles, no DATA");
		OrderItem article = new OrderItem();
		article.itemType = ItemCategory.ARTICLE;
		article.articleId = "A1";
		article.itemId = "1";
		article.taxRate = 0.07f;
		request.items.add(article);
		String xml = new DmsXmlConverter().toXml(converter.buildUpdateOrderRequest(request, params()));
		// The tax rate 0.07 is written as a percentage with two decimals, RATE="7.00".
		assertTrue(xml.contains("<TAXCODE RATE=\"7.00\">VAT</TAXCODE>"), xml);
		assertTrue(xml.contains("<PARAM NAME=\"OPTION\">New</PARAM>"), xml);
		assertEquals(1, xml.split("<ORDER_ITEM ").length - 1, "the labour item is left out");

		String reply = "<MESSAGE><RESULT><RESPONSE ID=\"O1\" DTD=\"SparepartOrder\"><DATA><ORDER_ITEM OIID=\"1\"/><ORDER_ITEM OIID=\"2\"/></DATA></RESPONSE></RESULT>"
				+ "<EXCEPTION><ERROR LEVEL=\"Info\"><CODE>7</CODE><TEXT>noted</TEXT><TOPIC REF=\"OIID\">1</TOPIC></ERROR></EXCEPTION></MESSAGE>";
		// The DTD SparepartOrder in the reply maps back to SPO, and an Info-level error whose
		// topic is OIID 1 stays on item 1 without rejecting it.
		OrderResponse result = converter.toUpdateResult(new DmsXmlConverter().parseUpdateOrderResponse(reply));
		ItemResult noted = result.items.get(0);
		assertTrue(noted.itemAccepted, "an Info-level error keeps the item");
		assertEquals(Severity.INFO, noted.result);
		assertEquals("SPO", result.dmsOrderCategory);
		UpdateOrderResponse rejected = new DmsXmlConverter().parseUpdateOrderResponse(
				"<MESSAGE><EXCEPTION><ERROR LEVEL=\"Error\"><CODE>2001</CODE><TEXT>gone</TEXT></ERROR></EXCEPTION></MESSAGE>");
		// A reply holding only an Error-level exception rejects the order, and its message is
		// built as level:text followed by ", ".
		result = converter.toUpdateResult(rejected);
		assertFalse(result.orderAccepted);
		assertEquals("Error:gone, ", result.message);
	}
}
