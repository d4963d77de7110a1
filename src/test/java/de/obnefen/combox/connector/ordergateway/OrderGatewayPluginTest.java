package de.obnefen.combox.connector.ordergateway;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.api.XmlResultHandler;
import de.obnefen.combox.connector.api.TemplateConsumer;
import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.connector.message.BaseRequest;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderIdentifier;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderReference;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.service.OrderEventListener;
import de.obnefen.combox.connector.service.OrderInfo;
import de.obnefen.combox.connector.service.ServiceInterfaceEvent;
import de.obnefen.combox.connector.template.MessageTemplate;
import de.obnefen.combox.support.Brand;

/**
 * The order gateway plugin in a started container, driven through the services it registers (the
 * relay's order commands and the service-interface events), against the DMS stand-in (stubs/dms, 3.1, through
 * the business logic) and the Order Gateway stand-in (stubs/ordergateway); then the list filter.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OrderGatewayPluginTest {
	static final List<Process> standIns = new ArrayList<>();
	static String gateway;
	static Container container;
	static XmlResultHandler orders;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		Mails.sent = new CopyOnWriteArrayList<>();
		// Port 0 lets the script pick its port, which startStandIn reads back from the script's
		// log.
		String dms = startStandIn(dir, "dms/dms_server.py", "--port", "0", "--version", "3.1");
		gateway = "http://127.0.0.1:" + startStandIn(dir, "ordergateway/order_gateway.py", "0");
		// A check interval of 1 and the escalation address are what the escalation test relies on.
		Files.writeString(dir.resolve("connector.properties"), "dms.initial.country-code=DEU\ndms.order.enabled=true\n"
				+ "dms.VW.0.type=obnefen\ndms.VW.0.url=http://127.0.0.1:" + dms + "/dms\ndms.VW.0.dealer=D-4711\n"
				+ "connector.brands.StockQueryService=VW\nconnector.brands.OrderGatewayService=VW\n"
				+ "order-gateway.url=" + gateway + "/order-gateway/\norder-gateway.open-orders-check_interval=1\n"
				+ "logic.notification.escalation.emails=escalation@dealer.example\n");
		container = new Container();
		container.start(dir.toFile(), dir.toFile(), true);
		orders = container.getService(XmlResultHandler.class);
	}

	static String startStandIn(Path dir, String script, String... args) throws Exception {
		Path log = Files.createTempFile(dir, "standin", ".log");
		List<String> cmd = new ArrayList<>(List.of("python3", "stubs/" + script));
		cmd.addAll(List.of(args));
		standIns.add(new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start());
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			String port = Files.readString(log).replaceAll("(?s).*127\\.0\\.0\\.1:(\\d+).*", "$1");
			// Tries 100 times at 100 ms, so a script gets about 10 seconds to print its address.
			if (port.matches("\\d+")) {
				return port;
			}
		}
		throw new IllegalStateException(script + " did not start");
	}

	@AfterAll
	static void stop() {
		// Null when start failed before the container was created.
		if (container != null) {
			container.shutdown(false);
		}
		standIns.forEach(Process::destroy);
		Mails.sent = null;
	}

	/** The message the gateway stand-in received last under the message type, as an element. */
	static Element last(String type) throws Exception {
		String xml = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(gateway + "/messages")).build(),
				HttpResponse.BodyHandlers.ofString()).body();
		NodeList received = parse(xml).getElementsByTagName("received");
		// Walks from the end, so the most recent message of the type wins.
		for (int i = received.getLength() - 1; i >= 0; i--) {
			Element r = (Element) received.item(i);
			if (type.equals(r.getAttribute("type"))) {
				// The element's text is itself an XML message and is parsed a second time.
				return parse(r.getTextContent());
			}
		}
		return null;
	}

	static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	static String text(Element e, String tag) {
		NodeList found = e.getElementsByTagName(tag);
		// The first element with the tag anywhere below e, or null when there is none.
		return found.getLength() > 0 ? found.item(0).getTextContent() : null;
	}

	/** The text of the inner message element (the one with a level). */
	static String note(Element e) {
		NodeList found = e.getElementsByTagName("message");
		for (int i = 0; i < found.getLength(); i++) {
			// Only the inner message element carries a level attribute, which sets it apart from
			// its wrapper.
			if (((Element) found.item(i)).hasAttribute("level")) {
				return found.item(i).getTextContent();
			}
		}
		return null;
	}

	/** Fills the routing fields the relay sets (request id, dealer D-4711, DEU, VW) of any request type. */
	static <T> T req(T request, String requestId) throws Exception {
		// Works for any request class with these public fields; reflection throws
		// NoSuchFieldException for a class that lacks one.
		for (String[] f : new String[][] { { "requestId", requestId }, { "dealerId", "D-4711" }, { "countryISO3", "DEU" } }) {
			request.getClass().getField(f[0]).set(request, f[1]);
		}
		request.getClass().getField("brand").set(request, Brand.VOLKSWAGEN);
		return request;
	}

	static OrderIdentifier transfer(String requestId, String orderId, String dmsOrderId) throws Exception {
		OrderIdentifier request = req(new OrderIdentifier(), requestId);
		request.orderId = orderId;
		request.dmsOrderId = dmsOrderId;
		return request;
	}

	@Test
	@Order(1)
	void transferAndAppendTakeTheGatewayOrderIntoTheDmsOfTheSameBrandOnly() throws Exception {
		// Without a DMS order id, the transfer creates the order in the DMS; the reply gives its
		// id and is preceded by a retrieve.
		orders.handleItem(transfer("t1", "OG-1001", null));
		Element transferred = last("order-transferred");
		assertEquals("OK", text(transferred, "status"), note(transferred));
		String dmsOrderId = text(transferred, "dms-order-id");
		assertNotNull(dmsOrderId);
		assertNotNull(text(last("order-retrieve"), "order-id"));

		// With the DMS order id, the same gateway order is appended, and the reply carries request
		// id t2.
		orders.handleItemDone(transfer("t2", "OG-1001", dmsOrderId));
		transferred = last("order-transferred");
		assertEquals("t2", ((Element) transferred.getElementsByTagName("order-transferred").item(0)).getAttribute("request-id"));
		assertEquals("OK", text(transferred, "status"), note(transferred));

		// OG-2002 is expected to be refused with an error that names no valid brand.
		orders.handleItem(transfer("t3", "OG-2002", null));
		transferred = last("order-transferred");
		assertEquals("ERROR", text(transferred, "status"));
		assertTrue(note(transferred).contains("no valid brand"), note(transferred));
	}

	@Test
	@Order(2)
	void commandsStockListAndGetEachPostTheirResult() throws Exception {
		// The commands request answers with the available commands, among them order-submit.
		orders.handleStatus(req(new BaseRequest(), "c1"));
		assertTrue(last("commands-available-result").getTextContent().contains("order-submit"));

		StockRequest stock = req(new StockRequest(), "s1");
		StockItem item = new StockItem();
		item.itemId = "1";
		item.articleId = "A-100";
		item.stockRequested = 2;
		stock.stockItems.add(item);
		orders.handleStock(stock);
		Element result = last("stock-information-result");
		assertEquals("true", text(result, "show-stock"), "the stock settings block");
		assertEquals("S1", text(result, "id"));
		assertNotNull(text(result, "request-timestamp"), "analytics");

		VehicleRequest list = req(new VehicleRequest(), "l1");
		list.customerName = "erika*";
		// Relies on the first test: the order it transferred is found under "erika*".
		orders.handleOrderHeader(list);
		result = last("order-list-result");
		String dmsOrderId = text(result, "order-id");
		assertNotNull(dmsOrderId, "the transferred order, found by the local filter");

		OrderDetailRequest get = req(new OrderDetailRequest(), "g1");
		get.dmsOrderId = dmsOrderId;
		orders.handleArticle(get);
		result = last("order-get-result");
		assertEquals(dmsOrderId, text(result, "order-id"));
		assertEquals("A-100", text(result, "article-id"));
	}

	@Test
	@Order(3)
	void orderListRefusesTwoWildcardsAndListsOverTheLimit() throws Exception {
		VehicleRequest list = req(new VehicleRequest(), "l2");
		list.customerName = "*ri*";
		orders.handleOrderHeader(list);
		assertEquals("Only one wildcard is supported", note(last("order-list-result")));

		// A limit of 0 makes the single found order exceed it; the limit is set back to 250
		// afterwards.
		container.applyValue(Setting.orderGatewayOrderListLimit, "0", false);
		list.customerName = null;
		orders.handleOrderHeader(list);
		// The message names the found count, here 1.
		assertTrue(note(last("order-list-result")).startsWith("ORDERLIST_LIMIT_EXCEEDED (Found: 1"));
		container.applyValue(Setting.orderGatewayOrderListLimit, "250", false);
	}

	@Test
	@Order(4)
	void serviceInterfaceEventIsPosted() throws Exception {
		ServiceInterfaceEvent event = new ServiceInterfaceEvent(null, "track-1", "app", "ORDER_SUBMIT", "dealer1", "DEU",
				Brand.VOLKSWAGEN, 1000L, 2000L, "SUCCESS", null);
		event.addItem("A-100", 2);
		container.getService(OrderEventListener.class).onServiceInterfaceEvent(event);
		Element posted = last("service-interface-event");
		assertEquals("track-1", text(posted, "tracking-id"));
		assertEquals("A-100", text(posted, "id"));
	}

	@Test
	@Order(5)
	void openOrdersAreEscalatedUnlessCompleted() throws Exception {
		OrderReference notify = req(new OrderReference(), "n1");
		notify.orderId = "OPEN-1";
		notify.description = "Brake pads";
		// Each notify request is answered with an order-notify-result naming the order.
		orders.handleProcess(notify);
		assertEquals("OPEN-1", text(last("order-notify-result"), "order-id"));
		notify.orderId = "DONE-2";
		orders.handleProcess(notify);
		// DONE-2 is handed in as completed and so must not be escalated.
		orders.handleText("DONE-2");
		for (int registration = 0; registration < 2; registration++) { // each relay registration hands the order in anew
			OrderInfo registered = new OrderInfo();
			registered.orderId = "RELAY-3";
			registered.brand = Brand.VOLKSWAGEN;
			container.getService(OrderEventListener.class).onOrderAdded(registered);
		}
		// The dealer's company and city appear in every mail as "Autohaus Muster\r\nBerlin".
		container.getDealerConfiguration().getAddress().company = "Autohaus Muster";
		container.getDealerConfiguration().getAddress().city = "Berlin";

		// With a timeout of 0, every open order is due at once; settingsChanged is called directly
		// so the plugin picks the value up.
		container.applyValue(Setting.escalationTimeout, "0", false);
		container.getPlugins().stream().filter(p -> p instanceof OrderGatewayPlugin).findFirst().get().settingsChanged();
		// Waits up to 5 seconds for two mails, then 1.5 more so that a third, such as a second
		// RELAY-3, would still be caught.
		for (int i = 0; i < 50 && Mails.sent.size() < 2; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1500);
		List<String> escalated = new ArrayList<>();
		for (MessageTemplate mail : Mails.sent) {
			assertEquals(Set.of("escalation@dealer.example"), mail.getValues());
			assertEquals("Autohaus Muster\r\nBerlin", mail.getParams().get("open-order-escalation.address"));
			escalated.add(mail.getParams().get("open-order-escalation.orderId"));
		}
		// The mails may come in any order, so the ids are sorted before comparing.
		Collections.sort(escalated);
		// RELAY-3 is escalated once, although it was handed in twice.
		assertEquals(List.of("OPEN-1", "RELAY-3"), escalated);
	}

	@Test
	void listFilterMatchesOneWildcardIgnoringCaseAndSkipsBlankCriteria() {
		OrderListResponse list = new OrderListResponse();
		for (String name : new String[] { "Erika Muster", "Max Muster", "Erik", null }) {
			OrderSummary order = new OrderSummary();
			order.customerName = name;
			order.orderId = "id-" + name;
			list.orders.add(order);
		}
		VehicleRequest request = new VehicleRequest();
		// A blank criterion is skipped and keeps all four orders.
		request.customerName = "  ";
		OrderListFilter.filter(request, list);
		assertEquals(4, list.orders.size());
		request.customerName = "*MUSTER";
		// A leading wildcard, with case ignored, keeps the two names ending in "Muster" and drops
		// the null name.
		OrderListFilter.filter(request, list);
		assertEquals(2, list.orders.size());
		request.customerName = "erika*ster";
		// The filter works in place, so each call narrows the list left by the one before.
		OrderListFilter.filter(request, list);
		assertEquals(1, list.orders.size());
		request.customerName = "Erika";
		request.dmsOrderId = "id-Erika Muster";
		OrderListFilter.filter(request, list);
		// The order id matches, but "Erika" without a wildcard does not match the whole name
		// "Erika Muster".
		assertEquals(0, list.orders.size(), "without a wildcard the whole name must match");
	}

	/** Takes the mails (the e-mail service) when this test runs; first of the plugins. */
	@PluginPriority(priority = -1)
	public static class Mails implements Plugin, TemplateConsumer {
		/**
		 * Set in start() before the container starts and cleared in stop(); the plugin's threads
		 * add to it.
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
			// The escalation test reads each template's addresses and parameters.
			sent.add(template);
		}

		public void afterInitialization() { }
		public void settingsChanged() { }
		public void statusChanged() { }
		public void shutdown(boolean restart) { }
	}
}
