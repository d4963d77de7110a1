package de.obnefen.combox.connector.messengerserver;

/**
 * Thread welcher zyklisch versucht die Kommunikation wiederherzustellen.
 */
class CommunicationStarterThread extends Thread {

   /** Verweis auf das Kommunikationshandlerobjekt. */
   final MessengerServerPlugin plugin;

   /** Versuche, die Kommunikation wiederherzustellen. */
   int attempts = 0;
   
   /**
    * Konstruktor.
    * 
    * @param plugin Kommunikationshandlerobjekt
    */
   CommunicationStarterThread(MessengerServerPlugin plugin, String name) {
      super(name);
      this.plugin = plugin;
   }
   
   /**
    * Versucht bis zu 3 mal, alle 5 Sekunden den Notifikation-Sender wiederherzustellen.
    */
   @Override
   public void run() {
      
      // There are at most three attempts, each after a 5 s pause, so the thread ends within about
      // 15 s. An interrupt only shortens a pause and does not stop the loop. The status check
      // after the loop runs even when all attempts failed.
      while (!plugin.notificationSender.isOpen() && attempts < 3) {
         try {
            sleep(5000);
         } catch (InterruptedException ex) {
            // Trotzdem weitermachen
         }
         plugin.notificationSender.open();
         attempts++;
      }

      // Nochmal überprüfen, ob der Status der Plugins defekt ist
      // (könnte vielleicht sein, wenn vorher ein Serverstart fehlgeschlagen war)
      plugin.statusChanged();
   }

}
