package de.obnefen.combox.connector.dms;

import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;

/**
 * Interne Schnittstelle für die Anbindung der PASS-Schnittstellen (High-Level-Implementierung).
 */
public interface PassConnector {

	/**
	 * Interface constants, inlined into compiled callers, so a changed value needs those callers
	 * recompiled. Every operation takes the OrderInfo settings as a parameter.
	 */
	public final static String pass20Key = "pass20";
	public final static String pass22Key = "pass22";

	/**
	 * Vorbereiten der Schnittstelle für die Verwendung. 
	 * 
	 * @param dmsConfig
	 * 		Generische Einstellungen.
	 */
	public void prepare(OrderInfo dmsConfig);

	/**
	 * Verfügbarkeit eines Fahrzeugs in den gewünschten Farben und Ausstattungen abfragen.
	 * 
	 * @param stockReq
	 * 	Request für Verfügbarkeitsabfrage.
	 * @param dmsConfig
	 * 		Generische Einstellungen.
	 * @return
	 * 	Verfügbarkeitsauskunft.
	 */
	public StockResponse stockInformation(StockRequest stockReq, OrderInfo dmsConfig);
	
	/**
	 * Erzeugt einen neuen Auftrag für einen Kunden.
	 * 
	 * @param vReq
	 * 	Generiere Auftrag für Customer 
	 * @param dmsConfig
	 * 		Generische Einstellungen.
	 * @return
	 * 	the result record
	 */
	public OrderResult createOrder(CustomerLookup vReq, OrderInfo dmsConfig);
	
	/**
	 * Beauftragt einen bestehenden Auftrag.
	 * 
	 * @param orderReq
	 * 	Request für den Auftrag.
	 * @param dmsConfig
	 * 		Generische Einstellungen.
	 * @return
	 * 	Daten des Auftrags.
	 */
	public OrderResponse appendOrder(OrderRequest orderReq, OrderInfo dmsConfig);
	
}
