/*
 * Checks the admin page's validation rules directly, without a server. EmailValidator gives null
 * when there is nothing to complain about, otherwise the offending address exactly as written. The
 * Connector checks put messages into fieldMessages, keyed by the field name within the chosen
 * type's specific object, for empty required fields and for header values that are not plain.
 */
package de.obnefen.combox.connector.configuration;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import de.obnefen.combox.connector.configuration.message.Connector;
import de.obnefen.combox.connector.configuration.message.SpecificObnefen;
import de.obnefen.combox.connector.configuration.message.SpecificPass22;
import de.obnefen.combox.support.ConnectorType;

/** The rules the admin page's settings are checked by before they are saved. */
class ValidationRulesTest {

	@Test
	void emailListsAreCheckedAddressByAddress() {
		// Null, and below a blank string, counts as no address and passes.
		assertNull(EmailValidator.validate(null), "no address at all is fine");
		assertNull(EmailValidator.validate(" "));
		// Both ';' and ',' separate addresses, with spaces around them allowed.
		assertNull(EmailValidator.validate("a@example.org; b.c@mail.example.org,d@x.de"));
		assertEquals("b@example", EmailValidator.validate("a@example.org, b@example"));
		// An address with an inner space is returned whole.
		assertEquals("a b@example.org", EmailValidator.validate("a b@example.org"));
		assertEquals("@example.org", EmailValidator.validate("@example.org"));
	}

	@Test
	void connectorFieldsOfTheChosenTypeMustBeFilledAndHeadersPlain() {
		Connector c = new Connector();
		c.type = ConnectorType.OBNEFEN;
		c.obnefen = new SpecificObnefen();
		c.obnefen.url = "http://127.0.0.1:1/dms";
		c.obnefen.dealer = "1";
		c.obnefen.password = "pw";
		// With a password but no user, only user is flagged, because the two are required
		// together.
		c.checkFieldsEmpty();
		assertEquals(java.util.Set.of("user"), c.fieldMessages.keySet(), "user and password come as a pair");

		// Cleared so that the next check's messages are the only ones left.
		c.fieldMessages.clear();
		c.obnefen.header1 = "X-Plain value 1";
		c.obnefen.header2 = "Grüße";
		c.obnefen.header3 = "line\nbreak";
		c.checkFieldsValid();
		// The plain ASCII header passes; the one with non-ASCII letters and the one with a line
		// break are flagged.
		assertEquals(java.util.Set.of("header2", "header3"), c.fieldMessages.keySet());

		Connector pass = new Connector();
		pass.type = ConnectorType.PASS22;
		pass.pass22 = new SpecificPass22();
		pass.pass22.url = "u";
		pass.pass22.dealer = "d";
		pass.pass22.market = "m";
		pass.pass22.language = "de";
		pass.pass22.userId = "x";
		pass.checkFieldsEmpty();
		// For PASS22 the printout field is required and is the only empty one here.
		assertEquals(java.util.Set.of("printout"), pass.fieldMessages.keySet());
	}
}
