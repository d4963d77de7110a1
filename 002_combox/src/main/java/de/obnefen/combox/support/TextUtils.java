package de.obnefen.combox.support;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public abstract class TextUtils {

	private static final String[] emptyArray = new String[] {};

	/**
	 * Returns the trimmed string, or null for null, empty or whitespace-only input.
	 */
	public static String trimToNull(String s) {
		if (s == null || s.trim().length() == 0) {
			return null;
		} else {
			return s.trim();
		}
	}

	/** A field value as the service interface keeps it: trimmed, and null when blank. */
	public static String normalize(String s) {
		return trimToNull(s);
	}

	/**
	 * Joins an array of Strings with commas and escapes any commas, semicolons or
	 * backslashes in the individual elements with a backslash.
	 * 
	 * @param a the array to join
	 * @return the joined string
	 */
	public static String joinEscaped(String[] a) {
		// A null array gives null and an empty array gives "". Null elements become empty fields.
		// The space after each comma is dropped again because splitList trims tokens.
		if (a == null) {
			return null;
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.length; i++) {
			if (i >= 1) {
				s.append(", ");
			}
			appendEscaped(s, a[i]);
		}
		return s.toString();
	}

	private static void appendEscaped(StringBuilder s, String element) {
		if (element == null) {
			return;
		}
		for (int i = 0; i < element.length(); i++) {
			char c = element.charAt(i);
			if (c == '\\') {
				s.append("\\\\");
			} else if (c == ',' || c == ';') {
				s.append('\\').append(c);
			} else {
				s.append(c);
			}
		}
	}

	/**
	 * Splits a string into an array where commas and semicolons are treated as
	 * element separators. A backslash in the string means that the following
	 * character should be escaped and therefore be included without checking
	 * whether it's a separator character.
	 * 
	 * @param s the string to split
	 * @return the corresponding string array
	 */
	public static String[] splitList(String s) {
		if (s == null) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		StringBuilder token = new StringBuilder();
		boolean nextCharacterEscaped = false;
		// Example: "a\,b; c" splits to ["a,b", "c"]. Empty tokens and surrounding whitespace are
		// dropped, so "a,,b" gives two elements. A trailing lone backslash is ignored.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (nextCharacterEscaped) {
				token.append(c);
				nextCharacterEscaped = false;
			} else if (c == '\\') {
				nextCharacterEscaped = true;
			} else if (c == ',' || c == ';') {
				String tokenString = token.toString().trim();
				if (tokenString.length() > 0) {
					result.add(tokenString);
				}
				token.setLength(0);
			} else {
				token.append(c);
			}
		}
		String tokenString = token.toString().trim();
		if (tokenString.length() > 0) {
			result.add(tokenString);
		}
		return result.toArray(emptyArray);
	}

	/**
	 * Null becomes an empty string, not null, unlike most helpers in this package.
	 */
	public static String escapeHtml(Object o) {
		if (o != null) {
			return StringEscapeUtils.escapeHtml4(o.toString());
		} else {
			return "";
		}
	}

	public static String escapeJs(String s) {
		if (s != null) {
			return StringEscapeUtils.escapeEcmaScript(s);
		} else {
			return "";
		}
	}
	
	/**
	 * Null or malformed input yields null, since Integer.parseInt throws NumberFormatException for
	 * null too.
	 */
	public static Integer parseIntOrNull(String s) {
	    try {
	        return Integer.parseInt(s);
	    } catch (NumberFormatException e) {
	        return null;
	    }
	}
}
