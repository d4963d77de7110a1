package de.obnefen.combox.connector.messengerserver;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.service.MessengerService;
import de.obnefen.combox.connector.service.OrderInfo;
import de.obnefen.combox.connector.messengerserver.message.MessengerMessage;
import de.obnefen.combox.log.ConnMessCommLogger;
import de.obnefen.combox.log.StatusChangeLogger;

import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plugin für den Messenger-Server.
 */
@PluginPriority(priority = 1)
public class MessengerServerPlugin implements Plugin, MessengerService
{

   /** Message logger. */
   private static final Logger logger = LoggerFactory.getLogger(MessengerServerPlugin.class);

   /** Context. */
   private ConnectorContext context;

   /** State. */
   private MessengerState state;

   /** Broadcast server. */
   private UdpServer broadcastResponder;

   /** Notification sender. */
   TcpServer notificationSender;

   /** Update server. */
   private UpdateServer updateServer;

   /**
    * Initialisiert das Objekt.
    *
    * @param context Komponentenkontext
    * @return Registrierungsinformationen
    */
   public Set<ServiceRegistration> init(ConnectorContext context) {
      // Order matters here: the state needs the JAXB context, and all three servers receive that
      // state, so it must exist before any of them is built.
      this.context = context;
      JAXBContext jaxbContext = null;
      try {
         // JAXB-Context, zum Senden von XML
         jaxbContext = JAXBContext.newInstance(MessengerMessage.class);
      } catch (JAXBException ex) {
         // A creation failure is only logged. The state is then built with a null JAXB context,
         // and initialization goes on.
         MessengerServerPlugin.logger.error("Error creating JAXBContext", ex);
      }

      // Internen Status des Plugins erstellen
      state = new MessengerState(context, context.findPluginBundle(this), jaxbContext);

      // Broadcast-Server
      broadcastResponder = new UdpServer(state);

      // Server zum Senden von Nachrichten
      notificationSender = new TcpServer(state);

      // Update-Server
      updateServer = new UpdateServer(state);

      // Merken, ob ein Update verfügbar ist
      state.setUpdateAvailable(updateServer.hasUpdateFile());

      // The plugin registers itself as the only implementation of MessengerService.
      ServiceRegistration registration = new ServiceRegistration();
      registration.serviceInterface = MessengerService.class;
      registration.service = this;

      return Collections.singleton(registration);
   }

   /**
    * Startet die notwendigen Prozesse für den Messenger-Server: Broadcast-Responder, Notifikation-Sender und Update-Server.
    */
   public void afterInitialization() {

      // Broadcast-Server starten
      broadcastResponder.open();

      // Notifikation-Sender starten
      notificationSender.open();

      // Update-Server starten
      updateServer.start();

      // Only the notification sender is retried in the background. The broadcast responder and the
      // update server get no retry here.
      if (!notificationSender.isOpen()) {
         new CommunicationStarterThread(this, "CommunicationHandlerExtraStarter").start();
      }

      // Nochmal überprüfen, ob der Status der Plugins defekt ist
      // (könnte vielleicht sein, wenn vorher ein Serverstart fehlgeschlagen war)
      statusChanged();

      MessengerServerPlugin.logger.debug("MessengerServer started");

   }

   /**
    * Stopt den Server.
    */
   public void shutdown(boolean restart) {
      broadcastResponder.close();
      notificationSender.close();
      updateServer.stop();

      MessengerServerPlugin.logger.debug("stopped service");
   }

   /**
    * Übernimmt geänderte Einstellungen in die Server.
    */
   public void settingsChanged() {
      broadcastResponder.onSettingsChanged();
      notificationSender.onSettingsChanged();
      updateServer.restart();
   }

   /**
    * Aktualisiert den Status anhand der Plugins. Hat sich der Status geändert, werden die Clients über den Notifier über den
    * aktuellen Zustand informiert.
    */
   public void statusChanged() {
      if (updateStatusFromPlugins()) {
         notificationSender.resetClients();
      }
   }

   /**
    * Liefert den Messenger-Server-Status.
    *
    * @return Messenger-Server-Status
    */
   @Override
   public Result2 getStatus() {
      // The checks run in priority order, so only the first problem found is reported:
      // notification sender, then broadcast responder, then update server. A missing update server
      // is only a warning.
      StatusCode statusCode = null;
      String statusMessage = null;
      Locale locale = context.getSetting(Setting.connectorLocale);
      if (notificationSender == null || !notificationSender.isOpen()) {
         statusCode = StatusCode.ERROR;
         statusMessage = context.getMessage(locale, "component.status.COMP_NOT_AVAILABLE_CHECK_PORT", new Object[] { "Messenger Server",
               context.getSetting(Setting.messengerPort) });
      } else if (broadcastResponder == null || !broadcastResponder.isOpen()) {
         statusCode = StatusCode.ERROR;
         statusMessage = "Messenger Broadcast Responder not available";
      } else if (updateServer == null || !updateServer.isReady()) {
         statusCode = StatusCode.WARNING;
         statusMessage = context.getMessage(locale, "component.status.COMP_NOT_AVAILABLE_CHECK_PORT", new Object[] { "Messenger Updater",
               context.getSetting(Setting.messengerUpdatePort) });
      }
      // When there is no problem, the shared OK instance is returned.
      return statusCode != null ? new Result2(statusCode, statusMessage) : Result2.okResult;
   }

   /**
    * Sendet eine neue Notification für einen Auftrag (ohne Tracking-ID).
    *
    * @param order Auftrag
    */
   public void sendNotification(OrderInfo order) {
      sendRepetitiveNotification(null, order);
   }

   /**
    * Sendet eine Notification für einen Auftrag, mit spezieller ID (für wiederholte Notifikationen).
    *
    * @param trackingId Tracking Id (null, für neue Nachricht)
    * @param order Auftrag
    */
   public void sendRepetitiveNotification(String trackingId, OrderInfo order) {
      ConnMessCommLogger.debug("MessengerServer.sendRepetitiveNotification() - ID = " + trackingId);
      Notification notification = new Notification();
      notification.trackingId = trackingId;
      // The creation time comes from the order date. lastSent starts equal to it rather than to
      // the send time, so anything measured from lastSent starts at the order time.
      notification.created = parseOrderDate(order.orderDate);
      notification.lastSent = notification.created;
      notification.order = order;
      notificationSender.sendNotification(notification);
   }

   /**
    * Entfernt die Notification mit einer bestimmten Tracking-ID.
    *
    * @param trackingId Id der Notification, die entfernt werden soll
    */
   public void removeNotification(String trackingId) {
      notificationSender.removeNotification(trackingId);
   }

   /**
    * Entfernt alle gespeicherten Notifikationen.
    */
   public void clearNotifications() {
      notificationSender.clearNotifications();
   }

   /**
    * Überprüft den Status des Servers mit Hilfe einer Liste an Stati. Informiert die Clients über den Notifier, wenn sich der Status
    * des Servers durch die höchste Einstufung aus der Liste ändert. Eine leere Liste ist gültig.
    *
    * @param statuses Liste an Stati, die man überprüfen muss
    */
   public void checkStatuses(List<Result2> statuses) {
      boolean statusChanged = updateStatusFromList(statuses);
      if (statusChanged) {
         notificationSender.resetClients();
      }
   }

   /**
    * Liefert die Anzahl der verbundenen Clients.
    *
    * @return Anzahl der Clients
    */
   public int getNotificationCount() {
      return notificationSender.getClientCount();
   }

   /**
    * Sendet die gespeicherten Notifikationen erneut, deren letzte Übertragung länger als das Intervall zurückliegt.
    */
   public void sendRepetitiveNotifications() {
      notificationSender.triggerRepetitiveNotifications();
   }

   /**
    * Parst ein <code>String</code>-<code>Date</code> (Millisekunden) aus der XML-Datei.
    *
    * @param orderDate Auftragsdatum in der XML-Datei
    * @return Daraus resultierendes Datum oder das aktuelle Datum, falls kein Auftragsdatum angegeben ist
    */
   private Date parseOrderDate(String orderDate) {
      // orderDate holds epoch milliseconds as text; for example, "1000" gives one second after the
      // epoch. Null falls back to now, and a non-numeric value throws NumberFormatException.
      return Optional.ofNullable(orderDate).map(Long::parseLong).map(Instant::ofEpochMilli).map(Date::from).orElse(new Date());
   }

   /**
    * Aktualisiert den Status des Plugins ausschliesslich mit den Status der einzelnen Kommunkationsplugins.
    *
    * @return Gibt an, ob der Status sich gändert hat
    */
   private boolean updateStatusFromPlugins() {
      // Starting from OK, the status with the strictly highest severity wins. Among equal
      // severities the first one found is kept, so its message is the one reported.
      Result2 status = Result2.okResult;
      for (Plugin plugin : context.getPlugins()) {
         Result2 pluginStatus = plugin.getStatus();
         if (pluginStatus.getStatus().getSeverity() > status.getStatus().getSeverity()) {
            status = pluginStatus;
         }
      }

      return changeStatus(status);
   }

   /**
    * Aktualisiert den Status des Plugins mit Hilfe einer Liste an Stati.
    *
    * @param statuses Stati von Plugins oder anderen Systemkomponenten
    * @return Gibt an, ob der Status sich gändert hat
    */
   private boolean updateStatusFromList(List<Result2> statuses) {
      // A null or empty list resets the status to OK. This also notifies the clients when the
      // previous status was not OK.
      if (statuses == null || statuses.size() == 0) {
         return changeStatus(Result2.okResult);
      }

      Result2 status = Result2.okResult;
      for (Result2 currentStatus : statuses) {
         if (currentStatus.getStatus().getSeverity() > status.getStatus().getSeverity()) {
            status = currentStatus;
         }
      }

      return changeStatus(status);
   }

   /**
    * Ändert den Status auf den gegebenenen Wert.
    *
    * @param status Neuer Status
    * @return Gibt an, ob der Status sich gändert hat
    */
   private boolean changeStatus(Result2 status) {
      Result2 oldStatus = state.getStatus();
      // This is logged on every call, even when nothing changes.
      StatusChangeLogger.debug("MessengerServer.changeStatus() - New status: " + status.getStatus().name() + " (" + status.getStatus().getSeverity()
            + "), old status: " + oldStatus.getStatus().name() + " ("
            + oldStatus.getStatus().getSeverity() + ")");
      // A change of message alone also counts, so the same code with a new text still refreshes
      // the clients. notEqual treats two null messages as equal.
      if (oldStatus.getStatus() != status.getStatus() || ObjectUtils.notEqual(oldStatus.getMessage(), status.getMessage())) {
         state.setStatus(status);
         StatusChangeLogger.debug("-> Resetting status: " + status.getStatus().name()
               + (status.getMessage() != null ? " - " + status.getMessage() : ""));
         return true;
      }

      return false;
   }

   /**
    * Liefert den internen Status des Plugins.
    *
    * @return Interner Status
    */
   MessengerState getState() {
      return state;
   }

   /**
    * Benachrichtigt alle Notifier, so dass die aktuelle Konfiguration neu gelesen wird.
    */
   void resetNotifier() {
      notificationSender.onSettingsChanged();
   }

}
