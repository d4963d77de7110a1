package de.obnefen.combox.connector.messengerserver;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Verwaltet den Inhalt einer Queue mit Notifikationen. Old jobs (with no tracking ID) are removed after a configurable time-delta.
 * 
 * Arbeitet nach dem FIFO-Prinzip.
 */
public class NotificationQueue {

   /** Kontext, um Einstellungen auzufrufen. */
   private ConnectorContext context;

   /** Liste mit Notifikationen. */
   private List<Notification> notifications;

   /** Zeitrame, in dem untracked messages nicht geloescht werden. */
   private int untrackedTimeoutSeconds;

   /** Abstand in Sekunden, nach dem Notifikationen relativ zur letzten Übertragung erneut gesendet werden. */
   private Integer resendIntervalSeconds;

   /** Neue Instanz. */
   public NotificationQueue(ConnectorContext context) {
      // Settings are read here and afterwards only on reload, so changed settings take effect only
      // after reload is called.
      this.context = context;
      notifications = new ArrayList<Notification>();
      reload();
   }

   /** Reload settings. */
   public void reload() {
      // The timeout setting is unboxed into an int and must be present. The resend interval may be
      // missing, which turns resending off.
      untrackedTimeoutSeconds = context.getSetting(Setting.messengerEventTimeout);
      resendIntervalSeconds = context.getSetting(Setting.messengerReminderInterval);
   }

   /**
    * Fuegt eine neue Notification hinzu.
    * 
    * @param notification Neue Notification
    */
   public synchronized void add(Notification notification) {
      notifications.add(notification);
   }

   /**
    * Entfernt alle Notifikationen mit entsprechender tracking ID.
    * 
    * @param trackingId Tracking-ID der Notification
    */
   public synchronized void removeByTrackingId(String trackingId) {
      for (Iterator<Notification> i = notifications.iterator(); i.hasNext();) {
         Notification entry = i.next();
         // trackingId must not be null here. Untracked entries never match, so they leave the
         // queue only by expiry or clear.
         if (trackingId.equals(entry.trackingId)) {
            i.remove();
         }
      }
   }

   /**
    * Liefert die aktuelle Liste aller Notifikationen.
    */
   public synchronized List<Notification> getAll() {
      // Expired untracked entries are dropped before copying. The caller gets a snapshot that
      // later changes to the queue do not affect.
      removeExpiredUntracked();
      return new ArrayList<Notification>(notifications);
   }

   /**
    * Entfernt eventuelle alte Notifikationen (ohne Tracking ID) aus der Liste.
    */
   private void removeExpiredUntracked() {
      // Zeitpunkt, bis wohin Nachrichten behalten werden sollen
      Calendar calc = Calendar.getInstance();
      // Example: with a timeout of 300 s, an untracked notification created 301 s ago is removed
      // and one created 299 s ago stays. Tracked entries are never expired here.
      calc.add(Calendar.SECOND, -untrackedTimeoutSeconds);
      Date expiryDate = calc.getTime();
      // Ablaufdatum von untracked-Eintraegen prüfen
      for (Iterator<Notification> i = notifications.iterator(); i.hasNext();) {
         Notification entry = i.next();
         if (entry.trackingId == null && entry.created.before(expiryDate)) {
            i.remove();
         }
      }
   }

   /**
    * Liefert alle Notifikationen, deren letzte Übertragung mehr als <code>resendIntervalSeconds</code> Sekunden zurückliegt, und
    * setzt deren Übertragungsdatum auf jetzt.
    * 
    * @return Nachrichten, welche erneut gesendet werden müssen
    */
   public synchronized List<Notification> getDueForResend() {
      if (resendIntervalSeconds == null) {
         return Collections.emptyList();
      }
      // Zeitpunkt, vor dem die letzte Übertragung liegen muss
      Calendar calc = Calendar.getInstance();
      calc.add(Calendar.SECOND, -resendIntervalSeconds.intValue());
      Date expiryDate = calc.getTime();
      // Prüfen, ob das Ablaufdatum überschritten wurde
      Date currentDate = new Date();
      List<Notification> resultList = new ArrayList<Notification>();
      for (Notification aNotification : notifications) {
         // Example: with an interval of 60 s, a notification last sent 61 s ago is returned and
         // its lastSent is set to now, so it is not due again for another 60 s. All entries
         // returned in one call share the same timestamp. Unlike getAll, this does not remove
         // expired untracked entries first.
         if (aNotification.lastSent.before(expiryDate)) {
            resultList.add(aNotification);
            aNotification.lastSent = currentDate;
         }
      }

      return resultList;
   }

   /**
    * Entfernt alle Elemente.
    */
   public synchronized void clear() {
      notifications.clear();
   }

}
