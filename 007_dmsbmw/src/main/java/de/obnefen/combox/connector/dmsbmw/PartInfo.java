package de.obnefen.combox.connector.dmsbmw;

/**
 * Collects info for one part.
 * 
 */
public class PartInfo {

	/**
	 * Stays null until an availability entry with known status arrives.
	 */
	public Integer	units;
	public Float	pricePerUnitNet;
	public String	currency;
	/**
	 * Holds an availability status. Null if the response had no availability entry for the part.
	 */
	public Integer status;
	public String referenceUnit;
}
