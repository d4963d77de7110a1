/*
 * Body item with the prices and status of one part number.
 */
package de.obnefen.combox.connector.dmsbmw.message;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Preis eines Artikels
 * 
 */
@XmlRootElement(name = "PartPriceMdl")
public class PartPriceMdlType extends BodyItem {

	/**
	 * Same codes as for availability. A price item with unknown or inactive status supplies no
	 * price.
	 */
	public class Status {
		public final static int active = 1;
		public final static int inactive= 2;
		public final static int unknown = 3;
	}

	@XmlElement(name = "PartNumber", required = true)
	public String partNumber;

	@XmlElement(name = "DealerPrice", required = true)
	public Float dealerPrice;

	@XmlElement(name = "DealerPurchasePrice", required = true)
	public Float dealerPurchasePrice;

	@XmlElement(name = "AverageDealerPurchasePrice", required = true)
	public Float averageDealerPurchasePrice;

	/**
	 * collectPartInfo reads only this one of the four prices. It serves as the fallback when no
	 * customer-specific price matches.
	 */
	@XmlElement(name = "RecommendedRetailPrice", required = true)
	public Float recommendedRetailPrice;

	@XmlElement(name = "MarketSpecificCodingLevel")
	public String marketSpecificCodingLevel;

	/**
	 * The code UKL is mapped to GBP when collected.
	 */
	@XmlElement(name = "CurrencyISOCode")
	public String currencyISOCode;

	@XmlElement(name = "Status", required = true)
	public int status;

	/**
	 * May hold entries for several customers. The last one matching the query's customer number
	 * wins.
	 */
	@XmlElement(name = "CustomerSpecificPartPriceMdl")
	public List<CustomerSpecificPartPriceMdlType> customerSpecificPartPriceMdl = new ArrayList<>();
}
