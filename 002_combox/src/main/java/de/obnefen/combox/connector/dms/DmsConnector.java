package de.obnefen.combox.connector.dms;

import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.DmsCommands;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.VehicleRequest;

/**
 * Interne Schnittstelle für die Anbindung der DMS-Schnittstellen (High-Level-Implementierung).
 *
 */
public interface DmsConnector {

	/**
	 * Interface constant, inlined into every compiled caller, so a change needs those callers
	 * recompiled. Every operation receives the DmsObnefenConfig of the target server. Instances of
	 * that class come only from DmsConfigFactory or copy(), because its constructor is
	 * package-private. Unlike LegacyConnector, getOrder here takes the order reference as a plain
	 * String.
	 */
	public final static String vendorName = "obnefen";

	/**
	 * Checks general availability for the brand system.
	 *
	 * @param dmsConfig Dealer config.
	 */
	public void checkAvailability(DmsObnefenConfig dmsConfig);

	/**
	 * Returns the commands (features) available for the specified server config.
	 *
	 * @param dmsConfig the server config
	 * @return information about available commands
	 */
	public DmsCommands commandsAvailable(DmsObnefenConfig dmsConfig);

	/**
	 * Verfügbarkeit eines Fahrzeugs in den gewünschten Farben und Ausstattungen abfragen.
	 *
	 * @param stockReq Request für Verfügbarkeitsabfrage.
	 * @param dmsConfig Generische Einstellungen.
	 * @return Verfügbarkeitsauskunft.
	 */
	public StockResponse stockInformation(StockRequest stockReq, DmsObnefenConfig dmsConfig);

	/**
	 * Gibt die verfügbaren Aufträge zu einem Fahrzeug zurück.
	 *
	 * @param vReq Zu prüfendes Fahrzeug.
	 * @param dmsConfig Generische Einstellungen.
	 * @return Liste der verfügbaren Aufträge
	 */
	public OrderListResponse listOrders(VehicleRequest vReq, DmsObnefenConfig dmsConfig);

	/**
	 * Import von Daten in einen Service Auftrag.
	 *
	 * @param orderReq Request für den Auftrag.
	 * @param dmsConfig Generische Einstellungen.
	 * @return Daten der Order.
	 */
	public OrderResponse appendOrder(OrderRequest orderReq, DmsObnefenConfig dmsConfig);

	/**
	 * Abfrage der Daten (Details) zu einem Auftrag.
	 *
	 * @param orderRef Order Information.
	 * @param dmsConfig Generische Einstellungen.
	 * @return Daten des Auftrags
	 */
	public OrderDetail getOrder(String orderRef, DmsObnefenConfig dmsConfig);

	/**
	 * Erzeugt einen neuen Auftrag für einen Kunden.
	 *
	 * @param vReq Kundenanfrage.
	 * @param dmsConfig Generische Einstellungen.
	 * @return ein {@link OrderResult}
	 */
	public OrderResult createOrder(CustomerLookup vReq, DmsObnefenConfig dmsConfig);

	/**
	 * Finalisiert einen bestehenden Service-Auftrag.
	 *
	 * @param orderReq Request für den Auftrag.
	 * @param dmsConfig Generische Einstellungen.
	 * @return Daten der Order.
	 */
	public OrderUpdateResponse submitOrder(OrderEditRequest orderReq, DmsObnefenConfig dmsConfig);
}
