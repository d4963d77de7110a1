/*
 * Body item reporting the stock of one part number.
 */
package de.obnefen.combox.connector.dmsbmw.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Verfügbarkeitsinformation
 * 
 */
@XmlRootElement(name = "PartAvailabilityMdl")
public class PartAvailabilityMdlType extends BodyItem {

	/**
	 * Status codes. collectPartInfo ignores inventory and reference unit when the status is
	 * unknown.
	 */
	public class Status {
		public final static int active = 1;
		public final static int inactive= 2;
		public final static int unknown = 3;
	}

	@XmlElement(name = "PartNumber", required = true)
	public String	partNumber;
	@XmlElement(name = "ReferenceUnit")
	public String	referenceUnit;
	/**
	 * A float, truncated to whole units when collected.
	 */
	@XmlElement(name = "AvailabilityInventory", required = true)
	public Float	availabilityInventory;
	@XmlElement(name = "Status", required = true)
	public int		status;
}
