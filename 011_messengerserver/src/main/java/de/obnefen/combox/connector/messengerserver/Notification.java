package de.obnefen.combox.connector.messengerserver;

import de.obnefen.combox.connector.service.OrderInfo;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Notifikation für einen Auftrag, welche auch mehrmalig gesendet werden kann.
 * 
 * Hauptsächlich als Strukturklasse genutzt.
 */
public class Notification {
   
   /**
    * Tracking-ID, um bereits bestätigte oder neue Nachrichten zu erkennen.
    * 
    * Bei neuen Nachrichten <code>null</code>.
    */
   public String trackingId;

   /**
    * Erstellungsdatum.
    */
   public Date created;
   
   /**
    * Datum der letzten versuchten Übertragung, für Wiederholungen.
    */
   public Date lastSent;
   
   /**
    * Auftragsinformationen.
    */
   public OrderInfo order;
   
   /**
    * Schon benachrichtigte E-Mail-Adressen (Subscriber).
    */
   public Set<String> emailsSent = Collections.synchronizedSet(new HashSet<String>());
   
  
   /**
    * Fields that are null are left out of the text, so a new notification without a tracking ID
    * prints no trackingId entry.
    */
   @Override
   public String toString() {
      return "Notification [" + (trackingId != null ? "trackingId=" + trackingId + ", " : "")
            + (created != null ? "created=" + created + ", " : "") + (lastSent != null ? "lastSent=" + lastSent + ", " : "")
            + (order != null ? "order=" + order + ", " : "") + (emailsSent != null ? "emailsSent=" + emailsSent : "") + "]";
   }

   
   
}
