package de.obnefen.combox.connector.dms;

import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.VehicleRequest;

/** 
 * Interne Schnittstelle für die Anbindung der DMS-Schnittstellen (High-Level-Implementierung).
 */
public interface LegacyConnector {

	/**
	 * Interface fields are implicitly public static final, and this constant is inlined into every
	 * class that reads it at compile time. If the value changes, those classes must be recompiled
	 * or they keep the old key. Every operation below takes the ConnectCheckInfo settings as a
	 * parameter instead of holding them in state.
	 */
	public final static String connectorKey = "dmsbb";

	/**
	 * Vorbereiten der Schnittstelle für die Verwendung. 
	 * 
	 * @param dmsConfig
	 * 		Generische Einstellungen.
	 */
	public void prepare(ConnectCheckInfo dmsConfig);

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
	public StockResponse stockInformation(StockRequest stockReq, ConnectCheckInfo dmsConfig);
	
	/**
	 * Gibt die verfügbaren Aufträge zu einem Fahrzeug zurück.
	 * @param vReq
	 * 	Zu prüfendes Fahrzeug.
	 * @param dmsConfig
	 * 		Generische Einstellungen.
	 * @return
	 * 	Liste der verfügbaren Aufträge
	 */
	public OrderListResponse listOrders(VehicleRequest vReq, ConnectCheckInfo dmsConfig);
	
	/**
	 * Import von Daten in einen Service Auftrag.
	 * 
	 * @param orderReq
	 * 	Request für den Auftrag.
	 * @param dmsConfig
	 * 		Generische Einstellungen.
	 * @return
	 * 	Daten der Order.
	 */
	public OrderResponse appendOrder(OrderRequest orderReq, ConnectCheckInfo dmsConfig);
	
	/**
	 * Abfrage der Daten (Details) zu einem Auftrag.
	 * 
	 * @param orderRef
	 * 	Order Information.
	 * @param dmsConfig
	 * 		Generische Einstellungen.
	 * @return
	 * 	Daten des Auftrags
	 */
	public OrderDetail getOrder(OrderDetailRequest orderRef, ConnectCheckInfo dmsConfig);
	
	
}
