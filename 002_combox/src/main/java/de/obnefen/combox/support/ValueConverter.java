/*
 * Converts between strings and Integer, Long, Float, Boolean and Severity values; each format
 * method maps null to null. Float and Boolean go through javax.xml.bind DatatypeConverter, which
 * follows XML Schema lexical rules.
 */
package de.obnefen.combox.support;

import javax.xml.bind.DatatypeConverter;

import de.obnefen.combox.connector.crypto.types.Severity;

public class ValueConverter
{
	public static Integer parseInteger(String s)
	{
		// Blank input counts as null, but the untrimmed text goes to the constructor, so " 5"
		// throws NumberFormatException.
		if (s == null || s.trim().length() == 0)
		{
			return null;
		}
		else
		{
			return new Integer(s);
		}
	}
	
	public static String formatInteger(Integer value)
	{
		return (value == null) ? null : value.toString();
	}
	
	public static Long parseLong(String s)
	{
		if (s == null || s.trim().length() == 0)
		{
			return null;
		}
		else
		{
			return new Long(s);
		}
	}
	
	public static String formatLong(Long value)
	{
		return (value == null) ? null : value.toString();
	}

	public static Float parseFloat(String s)
	{
		return DatatypeConverter.parseFloat(s);
	}
	
	public static String formatFloat(Float value)
	{
		return (value == null) ? null : DatatypeConverter.printFloat(value);
	}

	public static Boolean parseBoolean(String s)
	{
		return DatatypeConverter.parseBoolean(s);
	}
	
	public static String formatBoolean(Boolean value)
	{
		return (value == null) ? null : DatatypeConverter.printBoolean(value);
	}
	
	public static Severity parseDisplayName(String s)
	{
		// Only null is handled here; any other string, blank included, goes to
		// Severity.fromString.
		if (s == null) {
			return null;
		}
		else {
			return Severity.fromString(s);
		}
	}
	
	public static String formatDisplayName(Severity severity)
	{
		if (severity == null) {
			return null;
		}
		else {
			return severity.getDisplayName();
		}
	}

}
