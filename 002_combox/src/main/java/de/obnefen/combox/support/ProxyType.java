package de.obnefen.combox.support;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ProxyType
{
	DIRECT("direct"),
	WPAD("wpad"),
	PAC("pac"),
	MANUAL("manual");
	
	private String value;

	private ProxyType(String value)
	{
		this.value = value;
	}
	
	/**
	 * Maps stored integer codes to constants. 2 and every other unlisted number return null, so
	 * callers must handle null.
	 */
	public ProxyType fromInt(int i)
	{
		switch (i)
		{
		case 0: return DIRECT;
		case 1: return WPAD;
		case 3: return PAC;
		case 4: return MANUAL;
		default: return null;
		}
	}

	/**
	 * Returns the String value of this ProxyType, also used for JSON serialization.
	 * 
	 * @return the value of this ProxyType
	 */
	@JsonValue
	@Override
	public String toString()
	{
		return value;
	}
}
