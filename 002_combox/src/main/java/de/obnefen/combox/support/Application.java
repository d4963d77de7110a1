/*
 * Enumerates client applications, each with a fixed partslink24 application string;
 * getDisplayNameKey prefixes the constant's name, so PET2 gives "orderclient.PET2" while its
 * partslink24 string is "PET".
 */
package de.obnefen.combox.support;

public enum Application
{
	ASA("ASA"),
	DMS("DMS"),
	ETKA("ETKA"),
	MANTIS("MANTIS"),
	PET2("PET"),
	PL24CONNECT("pl24connect");
	
	private String partslink24Application;
	
	private Application(String partslink24Application)
	{
		this.partslink24Application = partslink24Application;
	}
	
	public String getDisplayNameKey()
	{
		return "orderclient." + name();
	}
	
	public String getPartslink24Application()
	{
		return partslink24Application;
	}

}
