package de.obnefen.combox.connector.service;

import java.util.List;

import de.obnefen.combox.connector.Result2;

/**
 * Service through which plugins notify the desktop messenger clients (implemented by the messenger server plugin).
 */
public interface MessengerService {

	/** Sends a one-off notification for an order (without tracking id). */
	void sendNotification(OrderInfo order);

	/** Sends a notification that is kept under the tracking id and repeated until it is removed. */
	void sendRepetitiveNotification(String trackingId, OrderInfo order);

	/** Removes the notification with the tracking id and tells the clients the order is finished. */
	void removeNotification(String trackingId);

	/** Sends again the kept notifications that are due. */
	void sendRepetitiveNotifications();

	/** Pushes the server status to the clients when the most severe of the statuses has changed. */
	void checkStatuses(List<Result2> statuses);

	/** The number of connected clients. */
	int getNotificationCount();
}
