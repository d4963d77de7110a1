package de.obnefen.combox.connector.messengerserver;

import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Result2;

import javax.xml.bind.JAXBContext;

/**
 * Interner Status des Messenger-Server-Plugins.
 */
public class MessengerState {

   /** Kontext. */
   private ConnectorContext context;
   
   /** Kommunikationshandler. */
   private ComponentInfo commHandler;
   
   /** Vom Update-Server gesetzte Version der Update-Datei. */
   private String address = "0.0.0.0";

   /** Gibt an, ob ein Update verfügbar ist. */
   private boolean updateAvailable;
   
   /** JAXB-Contxt. */
   private JAXBContext jaxbContext;

   /** Aktueller Status. */
   private Result2 status;
   
   /**
    * Konstruktor.
    * 
    * @param context Komponentenkontext
    */
   public MessengerState(ConnectorContext context, ComponentInfo commHandler, JAXBContext jaxbContext) {
      // jaxbContext is null when the plugin failed to create it.
      this.context = context;
      this.commHandler = commHandler;
      this.jaxbContext = jaxbContext;
      
      // The status starts as OK, so the first status comparison always has a previous value.
      status = Result2.okResult;
   }

   /**
    * Liefert den Komponentenkontext, welcher alle Komponenten enthält.
    * 
    * @return Komponentenkontext
    */
   public ConnectorContext getContext() {
      return context;
   }
   
   /**
    * Liefert den Kommunikationshandler.
    * 
    * @return Kommunikationshandler
    */
   public ComponentInfo getCommHandler() {
      return commHandler;
   }
   
   /**
    * Liefert den JAXBContext.
    * 
    * @return JAXBContext
    */
   public JAXBContext getJaxbContext() {
      return jaxbContext;
   }
   
   /**
    * Setzt den Status des Servers.
    * 
    * @param status Status
    */
   public void setStatus(Result2 status) {
      this.status = status;
   }
   
   /**
    * Liefert den Status des Servers.
    * 
    * @return Server-Status
    */
   public Result2 getStatus() {
      return status;
   }

   /**
    * Setzt, ob ein Update verfügbar ist.
    * 
    * @param updateAvailable <code>true</code>, wenn ein Update verfügbar ist
    */
   public void setUpdateAvailable(boolean updateAvailable) {
      this.updateAvailable = updateAvailable;
   }
   
   /**
    * Liefert einen Wert, der angibt, ob ein Update verfügbar ist.
    *
    * @return <code>true</code>, wenn ein Update verfügbar ist
    */
   public boolean isUpdateAvailable() {
      return updateAvailable;
   }

   /**
    * Liefert die Version der Update-Datei.
    * 
    * @return Version der Update-Datei
    */
   public String getAddress() {
      return address;
   }
   
   /**
    * Setzt die Version der Update-Datei.
    * 
    * @param address Version der Update-Datei
    */
   public void setAddress(String address) {
      this.address = address;
   }
   
}
