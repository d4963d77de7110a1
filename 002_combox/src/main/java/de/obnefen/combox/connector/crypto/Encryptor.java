/*
 * Turns setting values into "v6_"-prefixed text and back through one DebugPasswordEncrypter. That
 * encrypter is built once in the constructor, logs only at trace level, and is used with the fixed
 * key from Constants. Both directions pass null through unchanged, and any failure comes out as a
 * ContainerException carrying the cause.
 */
package de.obnefen.combox.connector.crypto;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.obnefen.combox.connector.Constants;
import de.obnefen.combox.connector.exception.ContainerException;

/**
 * Encrypts secret settings as "v6_" + Base64 through DebugPasswordEncrypter; decrypt also takes
 * the older "v5_" form. Null stays null.
 */
public class Encryptor {
	private static final Logger log = LoggerFactory.getLogger(Encryptor.class);
	private static final String PREFIX = "v6_";

	private final DebugPasswordEncrypter encrypter;

	public Encryptor() {
		try {
			// A DmsException while building the encrypter is rethrown unchecked, so the
			// constructor itself fails.
			encrypter = new DebugPasswordEncrypter((text, params) -> log.trace(text));
		} catch (DmsException e) {
			throw new ContainerException("Cannot set up the settings encryption", e);
		}
	}

	public String encrypt(String value) {
		if (value == null) {
			return null;
		}
		try {
			return PREFIX + encrypter.encrypt(value.getBytes(StandardCharsets.UTF_8), Constants.ENCODED_KEY_BYTES_PRIMARY);
		} catch (Exception e) {
			throw new ContainerException("Cannot encrypt value", e);
		}
	}

	public String decrypt(String value) {
		if (value == null) {
			return null;
		}
		// Both prefixes are three characters long, so substring(3) strips either one; "v5_abc"
		// becomes "abc". A value with neither prefix is decrypted as it stands.
		String text = value.startsWith(PREFIX) || value.startsWith("v5_") ? value.substring(3) : value;
		try {
			return encrypter.decrypt(text, Constants.ENCODED_KEY_BYTES_PRIMARY);
		} catch (Exception e) {
			throw new ContainerException("Cannot decrypt value", e);
		}
	}
}
