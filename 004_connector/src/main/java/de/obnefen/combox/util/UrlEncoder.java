package de.obnefen.combox.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes a value for a URL query parameter (UTF-8, form encoding).
 */
public abstract class UrlEncoder {

	public static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
