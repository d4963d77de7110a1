/*
 * Drives the service message handler without HTTP. process unmarshals a request with JAXB, calls
 * the non-public processRequest by reflection, stores the response on the call, reports the call
 * through AnalyticsReporter and marshals the response back to text. The set-up reuses
 * ServiceInterfaceTest's start and stop, so the container and DMS stubs are the same, and the
 * reporter's events land in ServiceInterfaceTest.events, which lastEvent reads. The tests cover
 * command lists, stock, order create, append, list and get, the dummy order id, the protocol 1.0
 * command limits and shipping-date formats.
 */
package de.obnefen.combox.connector.serviceinterface.mapping;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.service.ServiceInterfaceEvent;
import de.obnefen.combox.connector.serviceinterface.ServiceInterfaceTest;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.ServiceMessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.v10.CommandsAvailableResponseXml10;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.v11.CommandsAvailableResponseXml11;

/**
 * Protocols 1.0 and 1.1 from behind the usage-period check: the handler's processing, reply and
 * analytics report as handleRequest runs them, against the DMS stand-ins of ServiceInterfaceTest.
 */
class ServiceMessageHandlerTest {
	/**
	 * Comes from ServiceInterfaceTest.connector, so its event service records into the shared
	 * events list.
	 */
	static Connector connector;
	static ServiceMessageHandler handler;

	@BeforeAll
	static void start() throws Exception {
		ServiceInterfaceTest.start();
		connector = ServiceInterfaceTest.connector();
		// Created as an anonymous subclass with no overrides.
		handler = new ServiceMessageHandler(connector) {
		};
	}

	@AfterAll
	static void stop() {
		ServiceInterfaceTest.stop();
	}

	/** Parse, process, reply and report, as handleRequest does after the usage-period check. */
	static String process(String xml) throws Exception {
		// The lazy .*? takes the first version attribute, e.g. <x version="1.0"/> gives 1.0. Text
		// without any version attribute comes back unchanged, and that selects the 1.1 class.
		String version = xml.replaceAll("(?s).*?version=\"([^\"]*)\".*", "$1");
		// The context knows the base message class plus one commands-available response class, the
		// 1.0 one for version 1.0 and the 1.1 one otherwise.
		JAXBContext jaxb = JAXBContext.newInstance(ServiceMessageXml.class,
				"1.0".equals(version) ? CommandsAvailableResponseXml10.class : CommandsAvailableResponseXml11.class);
		ServiceCall call = new ServiceCall((ServiceMessageXml) jaxb.createUnmarshaller().unmarshal(new StringReader(xml)));
		// Because processRequest is called by reflection, anything it throws arrives wrapped in
		// InvocationTargetException; unwrap removes that wrapper.
		Method m = ServiceMessageHandler.class.getDeclaredMethod("processRequest", ServiceCall.class);
		m.setAccessible(true);
		ServiceMessageXml response = (ServiceMessageXml) m.invoke(handler, call);
		// The response is set on the call before report, so the reporter gets the finished call.
		call.setResponse(response);
		new AnalyticsReporter(connector).report(call);
		StringWriter out = new StringWriter();
		jaxb.createMarshaller().marshal(response, out);
		return out.toString();
	}

	static ServiceInterfaceEvent lastEvent() {
		synchronized (ServiceInterfaceTest.events) {
			// Throws if no event has been recorded yet; callers use it only after a command that
			// reports one.
			return ServiceInterfaceTest.events.get(ServiceInterfaceTest.events.size() - 1);
		}
	}

	/**
	 * Builds an order item with a fixed price of 12.5 EUR; only the id, article and units vary.
	 */
	static String item(String id, String article, int units) {
		return "<item><item-id>" + id + "</item-id><article-id>" + article + "</article-id><units>" + units
				+ "</units><price currency=\"EUR\">12.5</price></item>";
	}

	@Test
	void protocol11AnswersTheCommandsFromTheDms() throws Exception {
		String commands = process("<commands-available version=\"1.1\"><brand>VW</brand></commands-available>");
		assertTrue(commands.contains("order-create") && commands.contains("stock-information") && commands.contains("commands-available"), commands);
		// An unknown brand still gets commands-available itself in the reply, but no order
		// commands.
		String unknown = process("<commands-available version=\"1.1\"><brand>NoSuchBrand</brand></commands-available>");
		assertTrue(unknown.contains("<command>commands-available</command>") && !unknown.contains("order-create"), unknown);

		String stock = process("<stock-information version=\"1.1\"><dealer-id>D-4711</dealer-id><brand>VW</brand><item><item-id>1</item-id>"
				+ "<article-id>A-100</article-id><stock-requested>2</stock-requested></item></stock-information>");
		assertTrue(stock.contains("<item-id>1</item-id>") && stock.contains("<store id=\"S1\" type=\"local\">"), stock);
		// The stock request carries no country and no account, so the country-code and account
		// login in the event must come from the settings.
		assertEquals("STOCK_QUERY_DMS", lastEvent().getCommand());
		assertEquals("A-100", lastEvent().getArticles().get(0).getId());
		assertEquals("dealer-login", lastEvent().getDealerAccountLogin());
		assertEquals("DEU", lastEvent().getCountry());

		String created = process("<order-create version=\"1.1\"><dealer-id>D-4711</dealer-id><customer-number>C-1</customer-number>"
				+ "<customer-name>Muster</customer-name><brand>VW</brand></order-create>");
		assertTrue(created.contains("<order-accepted>true</order-accepted>"), created);
		assertEquals("ORDER_CREATE", lastEvent().getCommand());
		// Cuts the order id chosen by the DMS out of the reply and uses it for the append, list
		// and get that follow.
		String orderId = created.replaceAll("(?s).*<order-id>([^<]*)</order-id>.*", "$1");

		String appended = process("<order-append version=\"1.1\"><order-id>" + orderId + "</order-id><brand>VW</brand><dealer-id>D-4711</dealer-id>"
				+ item("1", "A-100", 3) + "</order-append>");
		assertTrue(appended.contains("<order-accepted>true</order-accepted>") && appended.contains("<item-id>1</item-id>"), appended);
		assertEquals("ORDER_APPEND", lastEvent().getCommand());
		assertEquals(Integer.valueOf(3), lastEvent().getArticles().get(0).getUnits());

		String list = process("<order-list version=\"1.1\"><dealer-id>D-4711</dealer-id><brand>VW</brand></order-list>");
		assertTrue(list.contains("<order-id>" + orderId + "</order-id>"), list);
		String got = process("<order-get version=\"1.1\"><order-id>" + orderId + "</order-id><brand>VW</brand></order-get>");
		assertTrue(got.contains("<article-id>A-100</article-id>") && got.contains("<units>3</units>"), got);
	}

	@Test
	void theDummyOrderIdBecomesAnOrderSubmit() throws Exception {
		// This reserved order id makes the append act as a submit of a new order; the reply
		// carries a real order id, which order-get then finds.
		String submitted = process("<order-append version=\"1.1\"><order-id>pl24connect_DUMMY_ORDER_ID</order-id><brand>Audi</brand>"
				+ "<dealer-id>D-4711</dealer-id><customer-number>C-9</customer-number>" + item("7", "B-200", 1) + "</order-append>");
		assertTrue(submitted.contains("<order-accepted>true</order-accepted>") && submitted.contains("<item-id>7</item-id>"), submitted);
		String orderId = submitted.replaceAll("(?s).*<order-id>([^<]*)</order-id>.*", "$1");
		String got = process("<order-get version=\"1.1\"><order-id>" + orderId + "</order-id><brand>Audi</brand></order-get>");
		assertTrue(got.contains("<article-id>B-200</article-id>"), got);
	}

	@Test
	void protocol10GetsOrderCommandsOnlyWhenAllBrandsShareOneDms() throws Exception {
		// A 1.0 commands-available names no brand; while the two brands use different DMS URLs,
		// the order and stock commands are left out and order-list is refused.
		String commands = process("<commands-available version=\"1.0\"/>");
		assertFalse(commands.contains("order-list") || commands.contains("stock-information"), commands);
		ServiceException refused = assertThrows(ServiceException.class,
				() -> unwrap(() -> process("<order-list version=\"1.0\"><dealer-id>D-4711</dealer-id><brand>Volkswagen</brand></order-list>")));
		assertEquals("Command not implemented", refused.getMessage());

		Setting<String> audiUrl = Setting.urlSetting("Audi", 0);
		String own = ServiceInterfaceTest.container.getValue(audiUrl);
		// Points the second brand's slot-0 URL at the first brand's DMS, so both brands share one
		// DMS; the finally block puts the old URL back for the other tests.
		ServiceInterfaceTest.container.applyValue(audiUrl, ServiceInterfaceTest.container.getValue(Setting.urlSetting("VW", 0)), false);
		try {
			commands = process("<commands-available version=\"1.0\"/>");
			assertTrue(commands.contains("<name>order-create</name>") && commands.contains("<name>stock-information</name>"), commands);
			String list = process("<order-list version=\"1.0\"><dealer-id>D-4711</dealer-id><brand>Volkswagen</brand></order-list>");
			assertTrue(list.startsWith("<?xml") && list.contains("<order-list-response"), list);
		} finally {
			ServiceInterfaceTest.container.applyValue(audiUrl, own, false);
		}
	}

	@Test
	void shippingDatesCarryTheTimeFrom11OnWhenTheDmsKnowsIt() throws Exception {
		String request = "<stock-information version=\"%s\"><dealer-id>D-4711</dealer-id><brand>%s</brand><item><item-id>1</item-id>"
				+ "<article-id>A-100</article-id><stock-requested>50</stock-requested></item></stock-information>";
		// With 50 units requested, the 1.1 reply carries one shipping date with a time of day,
		// while the same request in 1.0 gets dates only.
		String v11 = process(String.format(request, "1.1", "Audi"));
		assertTrue(v11.contains("<shipping-on>2026-12-22</shipping-on>") && v11.contains("<shipping-on>2026-12-21T08:00:00"), v11);
		String v10 = process(String.format(request, "1.0", "Audi"));
		assertTrue(v10.contains("<shipping-on>2026-12-21</shipping-on>") && !v10.contains("T08:00"), v10);
	}

	/**
	 * Like Callable but usable for any process call in a lambda, since run may throw any
	 * Exception.
	 */
	interface Call {
		Object run() throws Exception;
	}

	static Object unwrap(Call c) throws Throwable {
		try {
			return c.run();
		} catch (InvocationTargetException e) {
			// Rethrows the cause so that assertThrows sees the handler's own exception type.
			throw e.getCause();
		}
	}
}
